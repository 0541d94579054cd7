package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.skeleton.movement.TiledEntity;

public final class BlockTile extends TiledEntity {

    public BlockTile() {}

    /**
     * Places the tile at the given grid column and row.
     */
    public BlockTile(int col, int row) {
        super(col, row);
    }

    @Override
    public final boolean acceptsType(int candidate) {
        if (candidate == 0x19) return true;   // tile type 25 (0x19)
        return super.acceptsType(candidate);
    }

    @Override
    public final int getType() {
        // Must match the value acceptsType() checks.
        return 0x19;
    }

    // Draws the debug line for this tile and returns the y position below it.
    @Override
    public final int computeTileBase(int inBase) {
        Canvas2.drawString(2, inBase, "BlockTile:", 0);
        inBase += DebugFont.lineHeights[12];
        // One line is drawn, so the result is inBase plus one line height.
        return inBase;
    }
}
