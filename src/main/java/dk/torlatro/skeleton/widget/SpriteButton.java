/*
 * A widget drawn from one sprite index, sized by the image and positioned so that its local point
 * is the sprite's anchor. Width and height follow the absolute scale, and tick turns hits on the
 * sprite into one of two stored colors.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.util.FixedPoint;

public final class SpriteButton extends Widget {

    private int spriteId;
    private boolean fixedPosition;

    public SpriteButton(int spriteIndex, int x, int y, boolean fixed) {
        super(x, y, Draw.getImageWidth(spriteIndex), Draw.getImageHeight(spriteIndex));
        this.spriteId = spriteIndex;
        // With fixed false, update adds the sprite offset back when drawing.
        this.fixedPosition = fixed;
    }

    public SpriteButton(int spriteIndex, int x, int y) {
        super(x, y, Draw.getImageWidth(spriteIndex), Draw.getImageHeight(spriteIndex));
        this.spriteId = spriteIndex;
        this.fixedPosition = true;
    }

    /**
     * The parent's absolute x plus the local x, minus the sprite anchor, so localX marks where the
     * anchor lies; 0 stands in for a missing parent.
     */
    @Override
    public final int getAbsoluteX() {
        final Widget parent;
        int absX = ((parent = this.parent) != null ? parent.getAbsoluteX() : 0) + this.localX;
        absX -= Draw.getAnchorX(this.spriteId);
        return absX;
    }

    @Override
    public final int getAbsoluteY() {
        final Widget parent;
        int absY = ((parent = this.parent) != null ? parent.getAbsoluteY() : 0) + this.localY;
        absY -= Draw.getAnchorY(this.spriteId);
        return absY;
    }

    /**
     * The stored width times the absolute scale, in 16.16.
     */
    @Override
    public final int getWidth() {
        return FixedPoint.fixedMul(this.width, this.getAbsoluteScaleX());
    }

    @Override
    public final int getHeight() {
        return FixedPoint.fixedMul(this.height, this.getAbsoluteScaleY());
    }

    /**
     * Changes only the drawn image and its anchor; width and height keep the values set at
     * construction.
     */
    public final void setSpriteId(final int spriteIndex) {
        this.spriteId = spriteIndex;
    }

    /**
     * Checks the sprite only when the base result is 16777214 or 16777215. A hitTestFrame hit
     * returns colors[0]; otherwise a hitTest with MenuRenderer.PADDING returns colors[1]. Each
     * case first calls SoundPlayer.stop on its index unless that index is -1.
     */
    @Override
    public final int tick() {
        final int tick;
        if ((tick = super.tick()) == 16777214 || tick == 16777215) {
            if (hitTestFrame(this.spriteId, 0)) {
                if (this.indices[0] != -1) {
                    SoundPlayer.stop(this.indices[0]);
                }
                return this.colors[0];
            }
            if (hitTest(this.spriteId, MenuRenderer.PADDING)) {
                if (this.indices[1] != -1) {
                    SoundPlayer.stop(this.indices[1]);
                }
                return this.colors[1];
            }
        }
        return tick;
    }

    /**
     * Draws the scaled sprite first and then runs the base update, so anything the base draws
     * comes after the sprite.
     */
    @Override
    public final void update() {
        int ax = this.getAbsoluteX();
        int ay = this.getAbsoluteY();
        if (!this.fixedPosition) {
            ax += Draw.getAnchorX(this.spriteId);
            ay += Draw.getAnchorY(this.spriteId);
        }
        Draw.drawImageScaled(this.spriteId, ax, ay, this.getAbsoluteScaleX(), this.getAbsoluteScaleY());
        super.update();
    }

    @Override
    public final int getAnchorX() {
        return Draw.getAnchorX(this.spriteId);
    }

    @Override
    public final int getAnchorY() {
        return Draw.getAnchorY(this.spriteId);
    }
}
