/*
 * Extends Entity with a current tile position, an origin tile and a single parent and child link.
 * getRootTileX and getRootTileY follow parent links up to the top node and return its origin, so
 * every node in a chain reports the same anchor. attachChild sets the link in both directions,
 * while placeAt and unlink clear both links. Type 18 is accepted in addition to the base type.
 */
package dk.torlatro.skeleton.movement;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.skeleton.building.PathTile;

public class TiledEntity
extends Entity {
    public TiledEntity parent = null;
    public TiledEntity child = null;
    public int tileX;
    public int tileY;
    private int originX;
    private int originY;
    public boolean dirty;

    public TiledEntity() {
        // A value of -1 in both tile and origin marks an entity that has not been placed.
        this.tileY = -1;
        this.tileX = -1;
        this.originX = -1;
        this.originY = -1;
        this.dirty = false;
    }

    public TiledEntity(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.originX = tileX;
        this.originY = tileY;
        this.dirty = false;
    }

    public final TiledEntity getChild() {
        return this.child;
    }

    public void onAdded() {
    }

    public final int getRootTileX() {
        TiledEntity node;
        // The loop body is empty; the loop stops at the first node whose parent is null.
        for (node = this; node.parent != null; node = node.parent) {
        }
        return node.originX;
    }

    public final int getRootTileY() {
        TiledEntity node;
        for (node = this; node.parent != null; node = node.parent) {
        }
        return node.originY;
    }

    public void unlink() {
        this.child = null;
        this.parent = null;
    }

    public final void attachChild(TiledEntity child) {
        child.parent = this;
        this.child = child;
    }

    @Override
    public boolean acceptsType(int typeId) {
        return typeId == 18 || super.acceptsType(typeId);
    }

    public boolean canPlace(int maxNeighbours, int footprintWidth, int footprintHeight, int footprintMask, PathTile path) {
        return false;
    }

    @Override
    public int getType() {
        return 18;
    }

    public final void placeAt(int tileX, int tileY) {
        // Both links are cleared, so the entity no longer belongs to any chain and is its own
        // root.
        this.parent = null;
        this.child = null;
        this.tileX = tileX;
        this.tileY = tileY;
        this.originX = tileX;
        this.originY = tileY;
    }

    public void onTimeStep(int steps) {
    }

    public void onTick(int ticks) {
    }

    public final void setOriginX(int originX) {
        this.originX = originX;
    }

    public final void setOriginY(int originY) {
        this.originY = originY;
    }

    public int computeTileBase(int y) {
        // Draws three debug lines starting at y, each advanced by lineHeights[12], and returns the
        // y below the last one: with y 10 and height 12, lines go at 10, 22 and 34 and it returns
        // 46.
        Canvas2.drawString(2, y, "TILEBASE:", 0);
        y += DebugFont.lineHeights[12];
        Canvas2.drawString(2, y, "tileX -> " + this.tileX, 0);
        y += DebugFont.lineHeights[12];
        Canvas2.drawString(2, y, "tileY -> " + this.tileY, 0);
        return y += DebugFont.lineHeights[12];
    }
}
