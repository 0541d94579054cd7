/*
 * Shows one looping animation actor for an entity at a given parent and position, replacing any
 * actor already shown, and tears it down on hide; loading saved object state does nothing here.
 */
package dk.torlatro.skeleton.gameplay;

import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.scene.ParentNode;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.skeleton.movement.Entity;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.server.GameObjectState;

public final class OverlayView extends Entity {
    public static int getDefaultLayer() {
        return 9;
    }

    @Override
    public final void loadState(GameObjectState data) {

    }

    public Actor sprite = null;
    public boolean active = true;
    public Quest owner;
    public int lastSlot = -1;
    public int slot = -1;

    public final void show(int animationSlot, ParentNode parent, Vector3 pos) {
        if (this.sprite != null) {
            // hide also clears owner, so showing again drops the owner link.
            this.hide();
        }
        this.sprite = new Actor();
        this.sprite.playAnim(animationSlot, true);
        this.sprite.attachTo(parent);
        this.sprite.setPositionVec(pos);
        // lastSlot keeps the last animation slot even after hide.
        this.lastSlot = animationSlot;
    }

    public final boolean isShowing() {
        return this.sprite != null;
    }

    public final void hide() {
        // Requires a shown actor; check isShowing first.
        this.sprite.detach();
        this.sprite.dispose();
        this.sprite = null;
        this.owner = null;
    }
}
