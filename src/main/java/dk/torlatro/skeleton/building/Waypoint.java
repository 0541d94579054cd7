/*
 * Marks one node of a course as a moving unit. The full constructor builds its actor at grid*32
 * with y negated for world space, rotated -90° about z. Progress starts at 1 so the first advance
 * completes a segment at once and takes the next one. advance moves the unit between currentPos
 * and targetPos. On finishing it records that segment in startPos, endPos and phase for the node
 * behind it, then takes its own next segment from the node ahead, or resets when it has none.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.engine.graphics.anim.AnimTable;
import dk.torlatro.engine.scene.Actor;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.movement.MovingUnit;

public final class Waypoint extends MovingUnit {
    public Vector2 endPos;
    public Vector2 startPos;
    private Actor sprite2;
    /**
     * Direction held over from the last finished segment, which the following node copies.
     */
    private int phase;

    public Waypoint(int gridX, int gridY, int frameId, int variant) {
        this.sprite2 = null;
        AnimTable.load(variant, true);
        Actor actor = new Actor();
        actor.playAnimScaled(frameId, false, 64.0F);
        actor.attachTo(StateInGame.renderer);
        actor.setPosition(gridX * 32, -gridY * 32, 4.0F);
        actor.setRotation(0.0F, 0.0F, -90.0F);
        actor.playFrame(variant);
        actor.group.update();
        this.sprite2 = actor;
        this.currentPos.set(gridX * 32, gridY * 32);
        this.targetPos.set(gridX * 32, gridY * 32);
        this.anchor.set(gridX * 32, gridY * 32);
        this.progress = 1.0F;
    }

    /**
     * Leaves the actor unset until setSprite. dispose needs one to be set.
     */
    public Waypoint() {
        this.sprite2 = null;
    }

    @Override
    public final void dispose() {
        this.sprite2.detach();
        this.sprite2.dispose();
        this.sprite2 = null;
        super.dispose();
    }

    @Override
    public final void setSprite(Actor actor) {
        this.sprite2 = actor;
    }

    // Each node follows the path segment that the node ahead of it has just finished.
    public final void advance(Waypoint upstream) {
        if (this.sprite2 != null) {
            this.sprite2.group.update();
        }
        // The unscaled step is 0.05, so a segment takes 20 steps before time scaling.
        this.progress = this.progress + GameUtils.scaleByTimeStep(0.05F);
        this.progress = Math.min(this.progress, 1.0F);
        // currentPos stays fixed during a segment, so this is a straight lerp. For example,
        // progress 0.5 from (0,0) to (64,0) gives (32,0).
        moveToForced(
                this.currentPos.x + (this.targetPos.x - this.currentPos.x) * this.progress,
                this.currentPos.y + (this.targetPos.y - this.currentPos.y) * this.progress,
                true);
        if (this.progress >= 1.0F) {
            this.progress = 0.0F;
            // The finished segment is recorded before the next one replaces it. A follower
            // advanced later in the same tick therefore reads the segment that just ended.
            this.startPos = new Vector2(this.currentPos);
            this.endPos = new Vector2(this.targetPos);
            this.phase = this.direction;
            // The anchor moves only at segment ends. It is the tile that Course tests taps
            // against.
            this.anchor.set(this.targetPos);
            if (upstream == null) {
                reset();
            } else {
                this.currentPos = new Vector2(upstream.startPos);
                this.targetPos = new Vector2(upstream.endPos);
                setDirection(upstream.phase);
            }
        }
    }

    @Override
    public final boolean acceptsType(int type) {
        return type == 5 || super.acceptsType(type);
    }

    @Override
    public final int getType() {
        return 5;
    }

    @Override
    public final Actor getSprite() {
        return this.sprite2;
    }
}
