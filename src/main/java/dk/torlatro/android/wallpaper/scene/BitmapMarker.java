/*
 * Draws a bitmap as a scene marker, placed relative to the drawing position by an anchor given as
 * fractions of the bitmap's width and height.
 */
package dk.torlatro.android.wallpaper.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public final class BitmapMarker extends Marker {
    private Bitmap bitmap;
    private PointF anchor;

    public BitmapMarker(Bitmap bitmap, PointF anchor, PointF position) {
        super(position);
        this.bitmap = bitmap;
        this.anchor = anchor;
    }

    @Override
    public final void draw(Canvas canvas, Paint paint, float posX, float posY) {
        // Anchor (0.5, 1) on a 40x20 bitmap drawn at (100, 50) puts its top-left corner at (80,
        // 30).
        canvas.drawBitmap(this.bitmap, posX - this.anchor.x * this.bitmap.getWidth(), posY - this.anchor.y * this.bitmap.getHeight(), paint);
    }
}
