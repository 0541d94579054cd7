package dk.torlatro.skeleton.building;

import dk.torlatro.engine.scene.Actor;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.movement.TiledEntity;
import dk.torlatro.skeleton.attractions.Shop;
import dk.torlatro.skeleton.quest.GameMap;

/**
 * Entity of type {@code 2} covering the footprint of a {@link Shop} and
 * showing its animation.
 */
public final class MultiTileSprite extends TiledEntity {

    /** The shop definition set by {@link #init(Shop, int, int)}. */
    public Shop owner;

    /** Actor showing the shop's animation. */
    protected Actor animation;

    /** Animation id of the shop; {@code -1} after {@link #unlink()}. */
    public int colorIndex;

    /**
     * Detaches and disposes the actor before the base teardown.
     */
    @Override
    public final void unlink() {
        if (this.animation != null) {
            this.animation.detach();
            this.animation.dispose();
            this.animation = null;
            this.colorIndex = -1;
        }
        super.unlink();
    }

    /**
     * The actor given here is the one unlink later detaches and disposes. Any previous actor is
     * left as it was.
     */
    public final void setAnimation(Actor animation) {
        this.animation = animation;
    }

    /**
     * Sets the origin tile, creates an actor playing {@link Shop#typeId}
     * centred on the footprint and registers this entity on every tile of
     * the footprint in {@link GameMap}.
     */
    public final void init(Shop shop, int tileX, int tileY) {
        // Must run first, because the position and slot loops below read tileX and tileY.
        super.placeAt(tileX, tileY);
        this.owner = shop;
        this.animation = new Actor();
        this.animation.playAnim(shop.typeId, true);
        this.animation.attachTo(StateInGame.renderer);
        // Centre of the footprint with y negated. For example a 3×2 shop at tile (2, 5) gives
        // (112, -192).
        this.animation.setPosition(this.tileX * 32 + (shop.sizeX * 32 >> 1), -(this.tileY * 32 + (shop.sizeY * 32 >> 1)), 0.1F);
        this.colorIndex = shop.typeId;
        // Registers sizeX × sizeY slots. A zero width or height registers none.
        for (int dx = 0; dx < shop.sizeX; ++dx) {
            for (int dy = 0; dy < shop.sizeY; ++dy) {
                GameMap.placeSlot(this.tileX + dx, this.tileY + dy, this);
            }
        }
    }

    @Override
    public final boolean acceptsType(int type) {
        return type == 2 || super.acceptsType(type);
    }

    @Override
    public final int getType() {
        return 2;
    }

    public final Actor getAnimation() {
        return this.animation;
    }
}
