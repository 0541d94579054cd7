package dk.torlatro.skeleton.widget;

import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.ipsp.PMiPSP;

public final class LinkWidget extends TextWidget {
    /** Target URL opened when this label is activated. */
    public String url;

    public LinkWidget(int x, int y, int w, int h, int pad, String text, int fontId, String url) {
        // x, y and pad are ignored: the label starts at 0,0 with zero padding.
        super(0, 0, w, h, 0, text, fontId);
        this.url = url;
    }

    /** Opens the link once when the visible label is activated. */
    @Override
    public final int tick() {
        int n = super.tick();
        // paused is set after opening, so no further link opens until something clears it.
        if (!GameConfig.paused) {
            // Both results count as activation.
            if (n == 16777215 || n == 16777214) {
                if (this.isVisible() && this.isOnScreenScaled() && this.url != null) {
                    PMiPSP.openURL(this.url);
                    GameConfig.paused = true;
                }
            }
        }
        return n;
    }
}
