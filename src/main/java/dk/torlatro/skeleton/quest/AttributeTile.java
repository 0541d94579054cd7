/*
 * A tile entity whose type code is 0x1a (26): it reports that code, accepts it on top of whatever
 * the parent accepts, and draws three debug text lines showing its boredom and bins counters.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.skeleton.movement.TiledEntity;

public final class AttributeTile extends TiledEntity {
    private int bins;
    private int boredom;

    @Override
    public final boolean acceptsType(int candidate) {
        if (candidate == 0x1a) return true;
        return super.acceptsType(candidate);
    }

    public static int defaultType() {
        return 26;  // 0x1a
    }

    @Override
    public final int getType() {
        return 0x1a;
    }

    // Draws the debug lines for this tile and returns the y position below them.
    @Override
    public final int computeTileBase(int inOffset) {
        int cursor = inOffset;
        Canvas2.drawString(2, cursor, "AttributeTile:", 0);
        // Each line advances by entry 12 of DebugFont.lineHeights, so with height h the result is
        // inOffset + 3h.
        cursor += DebugFont.lineHeights[12];
        Canvas2.drawString(2, cursor, "boredom -> " + boredom, 0);
        cursor += DebugFont.lineHeights[12];
        Canvas2.drawString(2, cursor, "bins -> " + bins, 0);
        return cursor + DebugFont.lineHeights[12];
    }
}
