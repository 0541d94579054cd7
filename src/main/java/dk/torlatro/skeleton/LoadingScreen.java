/*
 * Draws the loading screen: a full-screen sprite and, once progress is above zero, a bar whose
 * fill grows with progress, overlaid by moving stripes clipped to the bar. Images 1386..1390 are
 * loaded on demand before drawing. update unloads them once they are loaded and one update has
 * passed since the last draw. Progress only grows until resetProgress, and the drawing flag keeps
 * draw from re-entering while it runs.
 */
package dk.torlatro.skeleton;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.input.KeyState;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.skeleton.dynamicimages.DynamicImage;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.GraphicsHelper;
import dk.torlatro.skeleton.dynamicimages.ImageManager;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class LoadingScreen {

    private static boolean drawing = false;

    private static float progress = 0.0f;

    private static int framesShown = 0;

    private static int stripeOffset = 0;

    public static void init() {
        ImageManager.add(new DynamicImage(1386, Logger.getLevel() >= 2 ? 1121721906 : -959159369, "loading"), false);
        drawing = false;
    }

    public static void setProgress(float percent) {
        // Stores a fraction and keeps the largest seen: 40 and then 25 leaves 0.4.
        progress = Math.max(progress, percent / 100.0f);
    }

    public static void draw(boolean force) {
        if (!drawing) {
            drawing = true;
            if (!isLoaded()) {
                load();
            }
            GraphicsHelper.drawSpriteFitted(1386, 16777215, 0, 131072);
            if (progress > 0.0f) {
                int barWidth = Dimens.loadingBarWidth;
                int barHeight = Dimens.loadingBarHeight;
                // Centers the bar horizontally and raises it four paddings above the bottom edge.
                int barX = (Canvas2.width - barWidth) >> 1;
                int barY = (Canvas2.height - barHeight) - (MenuRenderer.PADDING << 2);
                // Keeps the fill between 0.1% and 100% of the bar.
                progress = GameUtils.clampFloat(progress, 0.001f, 1.0f);
                // A 16.16 fixed-point x scale, barWidth/fillWidth times progress: a bar of 300, a
                // fill image of 100 and progress 0.5 give 1.5 (98304).
                int filledWidth = FixedPoint.fixedMul(FixedPoint.fixedDiv(65536 * barWidth, 65536 * Dimens.loadingFillWidth), (int) (65536.0f * progress));
                Draw.drawImageScaled(1389, barX, barY, filledWidth, 65536);
                int stripeOffsetY = ((barHeight - Dimens.loadingStripeHeight) >> 1) + 1;
                // Advances the stripes one pixel per draw and wraps them into 1..stripe width so
                // the pattern loops.
                stripeOffset++;
                while (stripeOffset > Dimens.loadingStripeWidth) {
                    stripeOffset -= Dimens.loadingStripeWidth;
                }
                // Animated stripes are clipped to the bar area.
                MenuRenderer.drawClipped(barX, barY, barWidth, barHeight);
                for (int i = 0; i < 4; i++) {
                    // Draws four stripe copies, starting one stripe width left of the offset, each
                    // stretched to 1.2 times its height.
                    Draw.drawImageScaled(1390, barX + stripeOffset + Dimens.loadingStripeWidth * (i - 1), barY + stripeOffsetY, 65536, (int) (1.2f * 65536.0f));
                }
                MenuRenderer.releaseClip();
                Draw.drawImage(1388, barX + ((Dimens.frameWidth * -5) / 352), barY + ((Dimens.loadingFrameHeight * -5) / 82));
            }
            // Drawing resets the frame count, so update waits another update before unloading.
            framesShown = 0;
            KeyState.reset();
            drawing = false;
        }
    }

    public static void ensureLoaded() {
        if (!isLoaded()) {
            load();
        }
    }

    public static void refresh() {
        DynamicImage image = ImageManager.findBySlot(1386);
        if (image != null && !image.isBusy()) {
            image.checkForUpdate();
        }
    }

    public static void resetProgress() {
        progress = 0.0f;
    }

    public static float getProgress() {
        return progress * 100.0f;
    }

    public static void update() {
        if (isLoaded()) {
            // Unloads on the second update after a draw or load; the first update only counts.
            if (framesShown > 0) {
                Draw.unloadImages(1386, 5);
            } else {
                framesShown++;
            }
        }
    }

    // The loading screen uses the five images 1386..1390; 1386 itself is not checked.
    private static boolean isLoaded() {
        for (int i = 1386; i < 1391; i++) {
            if (i != 1386 && !Draw.isImageLoaded(i)) {
                return false;
            }
        }
        return true;
    }

    private static void load() {
        // Does nothing when the images are already loaded.
        if (!isLoaded()) {
            Draw.loadImages(1386, 5);
            // init must have registered slot 1386 before the first load.
            ImageManager.findBySlot(1386).loadCached();
            framesShown = 0;
        }
    }
}
