/*
 * Holds a group of markers that are drawn together. Renderer computes an origin for each
 * repetition of the layer and passes it to draw, which shifts every marker by its own position
 * plus offset counted in steps.
 */
package dk.torlatro.android.wallpaper.scene;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Layer {
    public boolean tiled;
    public PointF start;
    public PointF step;
    public PointF parallax;
    /**
     * start, step, parallax and offset start null and must be set before draw is called.
     */
    public PointF offset;
    private List items = new ArrayList();

    public final void draw(Canvas canvas, Paint paint, PointF origin) {
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Marker marker = (Marker) iterator.next();
            // With step (200, 0) and offset (1, 0), a marker at (10, 5) drawn from origin (0, 0)
            // lands at (210, 5).
            marker.draw(canvas, paint, origin.x + marker.getPosition().x + this.offset.x * this.step.x, origin.y + marker.getPosition().y + this.offset.y * this.step.y);
        }
    }

    public final void add(Marker marker) {
        this.items.add(marker);
    }
}
