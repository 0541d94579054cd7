/*
 * Marker that fills a rectangle of its own width, height and color, with the drawing position as
 * its top-left corner.
 */
package dk.torlatro.android.wallpaper.scene;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public final class RectMarker extends Marker {
    int color;
    float width;
    float height;

    public RectMarker(PointF position, float width, float height, int color) {
        super(position);
        this.width = width;
        this.height = height;
        this.color = color;
    }

    @Override
    public final void draw(Canvas canvas, Paint paint, float posX, float posY) {
        // The color stays set on the shared paint, so later draws with the same paint start from
        // it.
        paint.setColor(this.color);
        canvas.drawRect(new RectF(posX, posY, this.width + posX, this.height + posY), paint);
    }
}
