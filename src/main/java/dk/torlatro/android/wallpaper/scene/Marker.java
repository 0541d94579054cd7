/*
 * Base scene marker holding a position. Subclasses override draw; the default draws a 10-pixel red
 * square at the given point.
 */
package dk.torlatro.android.wallpaper.scene;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class Marker {
    protected PointF position = new PointF();

    public final PointF getPosition() {
        return this.position;
    }

    public Marker(PointF position) {
        // Copies the coordinates, so later changes to the caller's point do not move the marker.
        this.position.set(position);
    }

    public void draw(Canvas canvas, Paint paint, float x, float y) {
        paint.setColor(Color.RED);
        canvas.drawRect(new RectF(x, y, x + 10.0f, 10.0f + y), paint);
    }
}
