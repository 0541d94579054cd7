/*
 * Base class for image dialogs. initBase sets up ImageDialog with image 715 and keeps the caller's
 * front image. drawImage then draws 715 and the front image, both centred in the given box at one
 * fit scale.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.ImageDialog;
import dk.torlatro.skeleton.widget.MenuRenderer;

public class ImageBaseDialog extends ImageDialog {

    /**
     * Multiplying and then dividing by 228 yields the Dimens values themselves.
     */
    final static int width2 = (Dimens.menuHeightA * 228) / 228;
    final static int height2 = (Dimens.menuHeightB * 228) / 228;
    int imageId2;

    @Override
    public final void drawImage(int imageId, int xpos, int ypos, int x, int h) {
        // x and h are the box width and height, and the scale fits width2 by height2 into that
        // box.
        int scale = Carousel.fitScale(width2, height2, x, h);
        MenuRenderer.drawScaled(715, xpos + (x >> 1), ypos + (h >> 1), scale, 0.5f, 0.5f);
        MenuRenderer.drawScaled(imageId2, xpos + (x >> 1), ypos + (h >> 1), scale, 0.5f, 0.5f);
    }

    protected final void initBase(int imageIdFront, String title, String stringName, String titleAction, Object parent, int x, int y, boolean isRemovable, int style) {
        super.init(715, false, title, stringName, titleAction, parent, x, y, isRemovable, style, false);
        // The front image id is stored only after init returns.
        this.imageId2 = imageIdFront;

    }
}
