/*
 * Renders a parallax scene by drawing layers in the order they were added, each placed through the
 * Camera from the current scroll fraction. draw first sets the camera offsets from scroll. It then
 * computes each layer's origin and, for tiled layers, how many copies span the camera width.
 * setCameraSize must run before draw, because camera width and halfWidth start at zero.
 */
package dk.torlatro.android.wallpaper.scene;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Renderer {
    public PointF scroll = new PointF();
    Camera camera;
    private float viewWidth = 1024.0f;
    private float viewHeight = 1024.0f;
    private List layers = new ArrayList();

    public Renderer(float width, float height) {
        this.camera = new Camera(this);
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public final int addLayer(Layer layer) {
        this.layers.add(layer);
        // Returns the new layer's index. Adding the same layer twice gives it two slots, and it is
        // drawn twice.
        return this.layers.size() - 1;
    }

    public final Point getCameraSize() {
        return new Point((int) this.camera.cameraWidth, (int) this.camera.cameraHeight);
    }

    public final void setCameraSize(float width, float height) {
        Camera camera = this.camera;
        // Goes through the owner back-reference, which points to this renderer's own camera.
        camera.owner.camera.cameraWidth = width;
        camera.owner.camera.cameraHeight = height;
        camera.owner.camera.halfWidth = width / 2.0f;
        camera.owner.camera.baseY = 0.0f;
    }

    public final void draw(Canvas canvas, Paint paint) {
        // Scroll 0.5 centers the view. With viewWidth 1024 and camera width 480, scroll 0 gives
        // offsetX -272 and scroll 1 gives 272.
        this.camera.offsetX = (this.scroll.x - 0.5f) * (this.viewWidth - this.camera.cameraWidth);
        this.camera.offsetY = (this.scroll.y - 0.5f) * this.viewHeight;
        Iterator iterator = this.layers.iterator();
        while (iterator.hasNext()) {
            Layer layer = (Layer) iterator.next();
            // start.x is the base position and parallax.x the parallax factor; parallax.y plays
            // the same role vertically.
            float startX = this.camera.toScreenX(layer.start.x, layer.parallax.x);
            int count = 1;
            if (layer.tiled) {
                // Repeat the layer so that it covers the whole visible width.
                float left = this.camera.toScreenX(this.camera.offsetX - this.camera.cameraWidth / 2.0f, 1.0f);
                float right = this.camera.toScreenX(this.camera.offsetX + this.camera.cameraWidth / 2.0f, 1.0f);
                // Moves startX back by whole steps to at or before the left edge: startX 500, left
                // 0 and step 200 give ceil(2.5)=3 steps, so startX becomes -100.
                startX -= (float) Math.ceil(((startX - left) / layer.step.x)) * layer.step.x;
                // Copies needed to reach the right edge; with right 480 that is ceil(580/200)=3.
                // Tiled layers need a nonzero step.x.
                count = (int) Math.ceil(((right - startX) / layer.step.x));
            }
            int col = 0;
            while (col < count) {
                float x = startX + col * layer.step.x;
                // Every copy shares this y: start.y shifted by parallax.y times (baseY - offsetY).
                float y = layer.start.y + (layer.parallax.y * (this.camera.baseY - this.camera.offsetY));
                layer.draw(canvas, paint, new PointF(x, y));
                col += 1;
            }
        }
    }
}
