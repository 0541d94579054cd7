/*
 * Runs a timed fade of a full-canvas tint. A caller sets startAlpha, targetAlpha and duration,
 * resets elapsed, then calls advance each frame and draw afterwards. advance eases alpha toward
 * the target with smoothStep and sets targetAlpha back to -1 when elapsed reaches duration. draw
 * tiles image 1374 in 64-pixel steps only while alpha is non-zero.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;

public final class Fader {

    int alpha;
    int targetAlpha;
    int startAlpha;
    int elapsed;
    int duration;

    public Fader() {
        targetAlpha = -1;
        alpha = 0;
        elapsed = 0;
        duration = 0;
        startAlpha = 0;
    }
    public final void advance() {
        int startAlpha = this.startAlpha;
        int targetAlpha = this.targetAlpha;
        // A targetAlpha of -1 means no fade is running, so alpha stays where the last fade left
        // it.
        if (targetAlpha != -1) {
            elapsed += Main.clampedDelta;
            // Capping elapsed at duration holds t at 1, so a long frame cannot overshoot the
            // target.
            elapsed = Math.min(elapsed, duration);
            float t = (float) elapsed / (float) duration;
            alpha = (int) GameUtils.smoothStep(startAlpha, targetAlpha, t);
            alpha = GameUtils.clampInt(alpha, 0, 0xff);
            if (elapsed == duration) {
                this.targetAlpha = -1;
            }
        }
    }
    public final void draw() {
        if (alpha != 0) {
            for (int x = 0; x < Canvas2.width; x += 64) {
                for (int y = 0; y < Canvas2.height; y += 64) {
                    Draw.drawImage(1374, x, y, false, 0, alpha);
                }
            }
        }
    }
}
