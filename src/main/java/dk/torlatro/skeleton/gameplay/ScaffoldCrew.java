/*
 * Drives the construction overlay of a Building: a progress label plus worker actors laid out on
 * the building's plot. The constructor enters phase 1, which counts remainingTime down from
 * durationSeconds times 1000 at the game speed and raises one more worker every
 * duration/workerCount ms with a 1000 ms fade. When the time runs out, or setTime gets 0 or less,
 * phase 2 updates the label and all workers are lifted. update must run each frame for timing,
 * animation frames and walkers; syncVisual draws the label and release disposes every actor.
 */
package dk.torlatro.skeleton.gameplay;

import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.building.Obstacle;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.movement.Building;
import dk.torlatro.skeleton.movement.FrameLoader;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.HandymanMeshNode;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.widget.ArrowIndicator;
import dk.torlatro.skeleton.widget.PulsingLabel;
import dk.torlatro.util.StringTable;

public final class ScaffoldCrew {

    /**
     * Frame lists shared by all instances and reloaded by every constructor; only their lengths
     * are used, to wrap each worker's frame index.
     */
    private static int[] brushAnim = null;
    private static int[] hammerAnim = null;
    private static int[] walkAnim = null;

    public PulsingLabel visual;

    /**
     * 1 while building, 2 once finished; set only by setPhase.
     */
    protected int state;
    protected HandymanMeshNode[] animations;
    protected int[] workerKinds;
    protected int[] workerFrames;
    protected Actor[] bodySprites;
    protected Actor baseSprite;

    /**
     * Milliseconds left until the next worker is raised.
     */
    private int stepInterval;
    private int remainingTime;
    /**
     * Highest worker index the fade loop in update moves.
     */
    private int activeCount;
    private int pendingIndex;
    /**
     * Accumulates frame time; worker frames advance every 150 ms.
     */
    private int frameTimer;
    /**
     * Runs 0 to 3000 ms and drives the walkers' position along the current edge.
     */
    private int phaseTime;
    /**
     * -1 means no fade runs; otherwise the ms left of a 1000 ms fade.
     */
    private int fadeTimer = -1;

    private Building host;

    public ScaffoldCrew(Building b) {
        this.host = b;

        this.frameTimer = 0;

        // The label starts at the building's screen position, with the full duration in ms and the
        // skip cost.
        this.visual = new PulsingLabel(StringTable.lookup(b.config.nameId), 0, 0);

        this.visual.setPosition(this.host.getScreenPosition());
        this.visual.setScale((float) (this.host.config.durationSeconds * 1000));
        this.visual.setValue(this.host.config.buildSkipCost);

        // Reassigning the statics here means the lookups of the most recently built crew are the
        // ones every instance uses.
        brushAnim = FrameLoader.getFramesByName("scaffBrushAnim");
        hammerAnim = FrameLoader.getFramesByName("scaffHammerAnim");
        walkAnim = FrameLoader.getFramesByName("scaffWalkAnim");

        this.setPhase(1);
    }

    private void setPhase(int newPhase) {
        switch (newPhase) {
            case 1: {
                int cnt = this.host.config.workerCount;

                this.activeCount = 0;

                this.remainingTime = this.host.config.durationSeconds * 1000;

                this.bodySprites = new Actor[this.host.config.workerCount];
                this.animations = new HandymanMeshNode[this.host.config.workerCount];
                this.workerKinds = new int[this.host.config.workerCount];
                this.workerFrames = new int[this.host.config.workerCount];
                this.baseSprite = new Actor();
                // workerCount must be above 0 or this divides by zero; e.g. 60 s with 3 workers
                // gives 20000 ms per worker.
                this.stepInterval = this.remainingTime / cnt;
                this.pendingIndex = -1;
                this.fadeTimer = 1000;

                Obstacle slot = GameMap.findRideSlotById(this.host.queuePos);

                Vector2 slotCenter = slot.getCenterCell();

                // Worker i starts at z = -32 * (i + 1) and is moved from there by the fade in
                // update.
                float baseZ = -32;

                for (int i = 0; i < this.host.config.workerCount; ++i) {
                    this.bodySprites[i] = new Actor();

                    if (i == 0) {
                        // The clip depends on the plot width (4, 6 or 16 cells, else -1); worker 0
                        // uses a different clip from the others.
                        this.bodySprites[i].play(
                                switch (GameMap.findRideSlotById(this.host.queuePos).getSizeX()) {
                                    case 4 -> 673;
                                    case 6 -> 676;
                                    case 16 -> 679;
                                    default -> -1;
                                }
                        );
                    } else {
                        this.bodySprites[i].play(
                                switch (GameMap.findRideSlotById(this.host.queuePos).getSizeX()) {
                                    case 4 -> 674;
                                    case 6 -> 677;
                                    case 16 -> 680;
                                    default -> -1;
                                }
                        );
                    }

                    this.bodySprites[i].attachTo(StateInGame.renderer);
                    // Cell coordinates become world units at 32 per cell, with y negated.
                    this.bodySprites[i].setPosition((int)slotCenter.x * 32, -(int)slotCenter.y * 32, baseZ);

                    // kind picks the animation: 0 hammer, 1 brush, 2 walk; walkers start at
                    // rotation 0, which the edge walk in update expects.
                    int kind = GameUtils.randomInt(0, 2);

                    this.workerKinds[i] = kind;
                    this.workerFrames[i] = 0;

                    switch (kind) {
                        case 0 -> {
                            this.animations[i] = FrameLoader.createSprite(DataReader.idOf("scaffHammerAnim"), StateInGame.renderer, false);
                            this.animations[i].setRotation(0.0f, 0.0f, GameUtils.randomInt(0, 359));
                        }
                        case 1 -> {
                            this.animations[i] = FrameLoader.createSprite(DataReader.idOf("scaffBrushAnim"), StateInGame.renderer, false);
                            this.animations[i].setRotation(0.0f, 0.0f, GameUtils.randomInt(0, 359));
                        }
                        case 2 -> {
                            this.animations[i] = FrameLoader.createSprite(DataReader.idOf("scaffWalkAnim"), StateInGame.renderer, false);
                            this.animations[i].setRotation(0, 0, 0);
                        }
                    }

                    // Hidden until the first 150 ms tick in update makes it visible.
                    this.animations[i].setVisible(false);
                    this.animations[i].setMeshIndex(0);

                    // These are the centres of the first and last cells: bounds_width is the far x
                    // and bounds_height the far (more negative) y, e.g. gridX 2, sizeX 4 gives x
                    // from 80 to 176.
                    float bounds_x = (slot.getGridX() * 32) + 16;
                    float bounds_width = (bounds_x + (slot.getSizeX() * 32)) - 32;
                    float bounds_y = -(slot.getGridY() * 32) - 16;
                    float bounds_height = bounds_y - (slot.getSizeY() * 32) + 32;

                    // Place the worker at a random spot on either the bottom or the right edge of the plot
                    if (GameUtils.randomInt(0, 1) == 1) {
                        float x = GameUtils.randomInt((int) bounds_x, (int) bounds_width);
                        float y = bounds_height;
                        animations[i].setPosition(x, y, baseZ);
                    } else {
                        float y = GameUtils.randomInt((int) bounds_height, (int) bounds_y);
                        float x = bounds_width;
                        animations[i].setPosition(x, y, baseZ);
                    }

                    baseZ -= 32;
                }

                this.baseSprite = new Actor();

                this.baseSprite.play(
                        switch (GameMap.findRideSlotById(this.host.queuePos).getSizeX()) {
                            case 4 -> 672;
                            case 6 -> 675;
                            case 16 -> 678;
                            default -> -1;
                        }
                );
                this.baseSprite.attachTo(StateInGame.renderer);
                // The base sits at z 0, while workers start at -32 and lower.
                this.baseSprite.setPosition((int)slotCenter.x * 32, -(int)slotCenter.y * 32, 0);

                this.visual.setSlot(1, 1, 122);
            } break;

            case 2: {
                ScriptManager.stop(964531238);
                this.visual.setSlot(1, 2, 122);
                this.visual.setFillRatio(this.visual.updateAnimation());
                this.visual.setState(221);
            } break;
        }

        // state is assigned after the phase work, so the setPhase bodies still see the old value.
        this.state = newPhase;
    }

    public final void release() {
        if (this.visual != null) {
            this.visual.dispose();
            this.visual = null;
        }

        // Uses host.config.workerCount for the array bounds and needs the arrays present, so
        // release must run only once.
        for (int i = 0; i < this.host.config.workerCount; ++i) {
            if (this.bodySprites[i] != null) {
                this.bodySprites[i].detach();
                this.bodySprites[i].dispose();
                this.bodySprites[i] = null;
            }
            if (this.animations[i] != null) {
                this.animations[i].detach();
                this.animations[i].dispose();
                this.animations[i] = null;
            }

        }

        this.bodySprites = null;
        this.animations = null;

        if (this.baseSprite != null) {
            this.baseSprite.detach();
            this.baseSprite.dispose();
            this.baseSprite = null;
        }

        // Stops the fade branch in update; update still needs the arrays, so it must not run after
        // release.
        this.fadeTimer = -1;
    }

    public final void moveTo(float x, float y, float z) {
        // Every worker and its animation take the same x, y while keeping their own z; only the
        // base gets the given z.
        for (int i = 0; i < this.bodySprites.length; ++i) {
            Vector3 ep = this.bodySprites[i].getPosition();
            this.bodySprites[i].setPosition(x, y, ep.z);
            this.animations[i].setPosition(x, y, ep.z);
        }
        this.baseSprite.setPosition(x, y, z);
    }

    public final void setTime(int t) {
        this.remainingTime = t;

        // Zero or less ends the build at once through restart.
        if (t <= 0) {
            this.restart();
        }
    }

    public final int getRemainingTime() {
        return this.remainingTime;
    }
    public final void restart() {
        this.setPhase(2);
        this.fadeTimer = 1000;
        // Setting activeCount to the last index makes the fade in update lift every worker
        // together.
        this.activeCount = this.host.config.workerCount - 1;
    }

    public final int update() {
        if (this.fadeTimer >= 0) {
            // Clamped at 0 so the last fade frame lands at full progress, and the loop keeps
            // holding that end position while fadeTimer stays 0.
            this.fadeTimer = Math.max(this.fadeTimer - (int)Main.effectiveDelta, 0);

            // Walks from the newest raised worker down; j grows by 32 per present worker, so
            // worker activeCount gets the range -32 to 0, the next one 0 to 32, and so on.
            // Progress is (1000 - fadeTimer)/1000, e.g. 0.75 with 250 ms left.
            for (int k = this.activeCount, j = -32; k >= 0; --k) {
                if (this.bodySprites[k] != null) {
                    j += 32;
                }

                int offset = j - 32;

                if (this.bodySprites[k] != null) {
                    float t = GameUtils.smoothStep(offset, j, (1000 - this.fadeTimer) / 1000.0f);

                    Vector3 ep = this.bodySprites[k].getPosition();
                    this.bodySprites[k].setPosition(ep.x, ep.y, t);

                    ep = this.animations[k].getPosition();
                    this.animations[k].setPosition(ep.x, ep.y, t);
                }
            }
        }

        this.frameTimer += Main.effectiveDelta;
        this.phaseTime += Main.effectiveDelta;

        if (this.frameTimer >= 150) {
            this.frameTimer = 0;
            for (int i = 0; i < this.animations.length; ++i) {
                this.animations[i].setVisible(true);
                // The mesh shows the current frame before the index moves on, wrapping within 0 to
                // the clip's last frame.
                this.animations[i].setMeshIndex(this.workerFrames[i]);
                switch (this.workerKinds[i]) {
                    case 0:
                        this.workerFrames[i] = GameUtils.wrapToRangeInclusive(this.workerFrames[i] + 1, 0, hammerAnim.length - 1);
                    break;
                    case 1:
                        this.workerFrames[i] = GameUtils.wrapToRangeInclusive(this.workerFrames[i] + 1, 0, brushAnim.length - 1);
                    break;
                    case 2:
                        this.workerFrames[i] = GameUtils.wrapToRangeInclusive(this.workerFrames[i] + 1, 0, walkAnim.length - 1);
                    break;
                }
            }
        }

        Obstacle slot = GameMap.findRideSlotById(this.host.queuePos);

        // Same plot bounds as in setPhase, recomputed each frame from the plot.
        float min_x = (slot.getGridX() * 32) + 16;
        float max_x = (min_x + (slot.getSizeX() * 32)) - 32;
        float min_y = -(slot.getGridY() * 32) - 16;
        float max_y = min_y - (slot.getSizeY() * 32) + 32;

        // Walking workers circle the plot edge, turning at each corner
        for (int i = 0; i < this.animations.length; ++i) {
            if (this.workerKinds[i] == 2) {
                Vector3 rotation = this.animations[i].getRotationVec();
                Vector3 position = this.animations[i].getPosition();
                // Walkers cycle through rotation 0, 270, 180 and 90 degrees; the exact float
                // compares hold because walker rotations are only ever set to these values. The
                // spot along an edge comes from phaseTime/3000, not from the previous position,
                // and the turn happens once the walker lies past the corner.
                if (rotation.z == 0) {
                    if (position.y < max_y) {
                        this.animations[i].setPosition(max_x, max_y, position.z);
                        this.animations[i].setRotation(0, 0, 0x10E);
                    } else {
                        float y = GameUtils.lerp(min_y, max_y, this.phaseTime / 3000.0f);
                        this.animations[i].setPosition(position.x, y, position.z);
                    }
                } else if (rotation.z == 0x10E) {
                    if (position.x < min_x) {
                        this.animations[i].setPosition(min_x, max_y, position.z);
                        this.animations[i].setRotation(0, 0, 0xB4);
                    } else {
                        float x = GameUtils.lerp(max_x, min_x, this.phaseTime / 3000.0f);
                        this.animations[i].setPosition(x, position.y, position.z);
                    }
                } else if (rotation.z == 0xB4) {
                    if (position.y > min_y) {
                        this.animations[i].setPosition(min_x, min_y, position.z);
                        this.animations[i].setRotation(0, 0, 0x5A);
                    } else {
                        float y = GameUtils.lerp(max_y, min_y, this.phaseTime / 3000.0f);
                        this.animations[i].setPosition(position.x, y, position.z);
                    }
                } else if (rotation.z == 0x5A) {
                    if (position.x > max_x) {
                        this.animations[i].setPosition(max_x, min_y, position.z);
                        this.animations[i].setRotation(0, 0, 0x00);
                    } else {
                        float x = GameUtils.lerp(min_x, max_x, this.phaseTime / 3000.0f);
                        this.animations[i].setPosition(x, position.y, position.z);
                    }
                }
            }
        }

        // Wrapped after the walkers moved, so they see the value before it drops back by 3000.
        if (this.phaseTime >= 3000) {
            this.phaseTime -= 3000;
        }

        if (this.state == 1) {
            // Countdown and worker timer are frozen while host.isFinished() returns true; both
            // scale by GameConfig.speed.
            if (!this.host.isFinished()) {
                this.remainingTime -= Main.lastFrameDelta * GameConfig.speed;
                this.stepInterval -= Main.lastFrameDelta * GameConfig.speed;
            }

            // Reaching 0 clamps the time, switches to phase 2 and plays a sound, once, since state
            // is then no longer 1.
            if (this.remainingTime <= 0) {
                this.remainingTime = 0;
                this.setPhase(2);
                SoundPlayer.play(92);
            } else {
                if (this.stepInterval <= 0) {
                    int cnt = this.host.config.workerCount;
                    // Adds one interval instead of resetting, so overshoot carries over: with
                    // 20000 ms per worker and -16 left, the next wait is 19984 ms.
                    this.stepInterval += (this.host.config.durationSeconds * 1000)/ cnt;

                    // Capped at the last worker index.
                    this.activeCount = Math.min(this.host.config.workerCount - 1, this.activeCount + 1);

                    this.fadeTimer = 1000;
                }
            }
        }

        int currentFrame = 0;

        if (this.visual != null) {
            // Returns 0 without a label, this value when the building is off screen, and the
            // label's tick result otherwise.
            currentFrame = 0xFFFFFF;

            Vector2 screenPos = this.host.getScreenPosition();
            if (Building.isInsideView(screenPos)) {
                currentFrame = this.visual.tick();
            }

            switch (this.state) {
                case 1: {
                    this.visual.setCount(this.remainingTime);
                    // Fill never drops below 0.
                    this.visual.setFillRatio(Math.max(0.0f, this.visual.updateAnimation() - this.remainingTime));
                } break;
            }
        }

        return currentFrame;
    }

    public final void syncVisual() {
        if (this.visual != null) {
            Vector2 screenPos = this.host.getScreenPosition();
            if (Building.isInsideView(screenPos)) {
                // Off-screen buildings neither move nor draw their label.
                this.visual.setPosition(screenPos);
                this.visual.render();
            }
        }
    }

    public final int getVisualId() {
        // Label icon id only after finishing, else -1; needs the label, so not after release.
        return this.state == 2 ? this.visual.getIconId() : -1;
    }

    public final boolean isWorking() {
        return this.state == 1;
    }

    public final void clearAnimation() {
        if (this.visual != null) {
            // Does nothing once release has dropped the label.
            this.visual.clearAnimation();
        }
    }
}
