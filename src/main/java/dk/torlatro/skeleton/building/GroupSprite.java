package dk.torlatro.skeleton.building;

import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.movement.TiledEntity;
import dk.torlatro.skeleton.quest.GameMap;

/**
 * Single-tile entity of type {@code 23} that keeps two lists of
 * {@link Handyman} entries and finishes the {@link SequenceController}
 * sequence once both lists are empty.
 */
public final class GroupSprite extends TiledEntity {

    /**
     * clearFlags reads both lists as Handyman entries. unlink sets them to null, so clearFlags
     * must not run after unlink.
     */
    ObjectList items = new ObjectList();

    /** {@code false} once {@link #clearFlags()} found both lists empty. */
    boolean active2 = true;

    ObjectList extraItems = new ObjectList();

    /**
     * Constructs an empty group sprite at tile (0, 0), flagged dirty.
     */
    public GroupSprite() {
        super(0, 0);
        this.dirty = true;
    }

    /**
     * Creates the entity at the given tile, shows animation {@code 669}
     * at the tile centre and registers the entity in {@link GameMap}.
     * The actor is not kept by this entity.
     *
     * @param col tile X
     * @param row tile Y
     */
    public GroupSprite(int col, int row) {
        super(col, row);
        this.dirty = true;
        Actor actor = new Actor();
        actor.playAnim(669, true);
        actor.attachTo(StateInGame.renderer);
        // Tile centre with y negated and depth 5. For example tile (3, 4) gives (112, -144).
        actor.setPosition(this.tileX * 32 + 16, -this.tileY * 32 - 16, 5.0F);
        // Registered on its own tile only.
        GameMap.placeSlot(col, row, this);
    }

    @Override
    public final void onAdded() {
        super.onAdded();
    }

    /**
     * Clears and drops both lists before the base teardown.
     */
    @Override
    public final void unlink() {
        // A second call finds both lists null and goes straight to the base teardown.
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
        if (this.extraItems != null) {
            this.extraItems.clear();
            this.extraItems = null;
        }
        super.unlink();
    }

    @Override
    public final boolean acceptsType(int type) {
        return type == 23 || super.acceptsType(type);
    }

    @Override
    public final int getType() {
        return 23;
    }

    /**
     * When both lists are empty, finishes the {@link SequenceController}
     * sequence and clears {@link #active2}. Otherwise sets {@link #active2}
     * and removes {@code Handyman.FLAG_ARRIVED} from every listed entry.
     */
    public final void clearFlags() {
        int i = 0;
        // Can fire on every call while both lists stay empty. Repeats are ignored by setState once
        // state 3 is set.
        if (this.items.size() == 0 && this.extraItems.size() == 0) {
            SequenceController.triggerFinish();
            this.active2 = false;
        } else {
            this.active2 = true;
            for (i = 0; i < this.items.size(); ++i) {
                ((Handyman) this.items.get(i)).flags2 &= ~Handyman.FLAG_ARRIVED;
            }
            for (i = 0; i < this.extraItems.size(); ++i) {
                ((Handyman) this.extraItems.get(i)).flags2 &= ~Handyman.FLAG_ARRIVED;
            }
        }
    }
}
