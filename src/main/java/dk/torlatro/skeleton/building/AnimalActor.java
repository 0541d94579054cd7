package dk.torlatro.skeleton.building;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.attractions.Coaster;
import dk.torlatro.skeleton.server.GameObjectState;
import dk.torlatro.skeleton.sound.SoundPlayer;

/**
 * {@link Generator} of type {@code 12} animated from a {@link Coaster}
 * definition. It switches between the {@code walkFrameSet} and {@code restFrameSet}
 * frame sets on random timers and shows {@code reactFrameSet} with a random sound
 * from {@link Coaster#idleSounds} when the point reported by
 * {@link GestureTracker} comes close.
 */
public final class AnimalActor extends Generator {
    /** The definition supplying frame sets, sounds and speed. */
    private Coaster entity = null;

    /**
     * {@code 0} = {@code walkFrameSet} frame set, {@code 1} = {@code restFrameSet},
     * {@code 2} = {@code reactFrameSet} after a nearby gesture.
     */
    private int phase = 0;

    /** Milliseconds left before phases 0 and 1 swap. */
    private int phaseTimer = 0;

    /** Frame changes counted in phase 2. */
    private int idleCount = 0;

    /**
     * Binds the definition, starts a random {@code 5..15} s timer and takes
     * the definition's moveSpeed.
     *
     * @param entity the definition to animate
     */
    public AnimalActor(Coaster entity) {
        this.entity = entity;
        // Start timer in milliseconds, from randomInt(5, 15) seconds.
        this.phaseTimer = 1000 * GameUtils.randomInt(5, 15);
        this.moveSpeed = entity.moveSpeed;
    }

    /**
     * Switches to the {@code walkFrameSet} frame set, then places the actor.
     */
    @Override
    public final void placeAt(int x, int y) {
        // The frame set changes before the base placement runs.
        this.setFrameSetIfDifferent(this.entity.walkFrameSet);
        super.placeAt(x, y);
    }

    /**
     * Restores saved state, switches to the rest frame set and attaches to
     * the renderer.
     */
    @Override
    public final void loadState(GameObjectState state) {
        super.loadState(state);
        // A loaded actor shows its rest frame set, not walkFrameSet.
        this.setFrameSetIfDifferent(this.entity.restFrameSet);
        this.setAnimation(StateInGame.renderer);
    }

    @Override
    public final boolean acceptsType(int type) {
        return type == 12 || super.acceptsType(type);
    }

    @Override
    public final int getType() {
        return 12;
    }

    /**
     * In phase 2, counts frame changes; after four of them for the
     * {@code sharkIdle} and {@code bearIdle} sets, or after one for any
     * other set, goes to phase 1 with {@code restFrameSet} and a {@code 2..5} s
     * timer. Otherwise shows the current frame.
     */
    @Override
    public final void setFrame(int newFrame) {
        super.setFrame(newFrame);
        // Counts only when, after the base call, frame differs from the requested value.
        if (this.frame != newFrame && this.phase == 2) {
            ++this.idleCount;
            // The rest frame sets sharkIdle and bearIdle need four counts; any other leaves phase 2
            // after one.
            if (this.idleCount >= 4 && (this.entity.restFrameSet == DataReader.idOf("sharkIdle") || this.entity.restFrameSet == DataReader.idOf("bearIdle")) || this.idleCount > 0 && this.entity.restFrameSet != DataReader.idOf("sharkIdle") && this.entity.restFrameSet != DataReader.idOf("bearIdle")) {
                this.idleCount = 0;
                // This range is 2..5 s, while the timer path below uses 2..6 s.
                this.phaseTimer = 1000 * GameUtils.randomInt(2, 5);
                this.phase = 1;
                this.setFrameSetIfDifferent(this.entity.restFrameSet);
                return;
            }
        }
        // Also reached in phase 2 until the count threshold is met.
        this.sprite.setVisible(true);
        this.sprite.setMeshIndex(this.frame);
    }

    /**
     * Per-frame update: counts down {@link #phaseTimer}, enters phase 2 when
     * the gesture point is within range, swaps phases 0 and 1 when the timer
     * runs out and advances the frame every 1/16 s.
     */
    @Override
    public final void update() {
        // Counts down in every phase, though phase 2 never reads it.
        this.phaseTimer = (int) (this.phaseTimer - Main.effectiveDelta);
        if (GestureTracker.isPinching()) {
            Vector3 vec = GestureTracker.getSecondaryPoint();
            vec.subtract(this.sprite.getPosition());
            // Squared distance under 1024, so closer than 32 units, with no square root. This
            // repeats on every close update, and each one can start a sound.
            if (vec.lengthSquared() < 1024.0f) {
                this.phase = 2;
                this.setFrameSetIfDifferent(this.entity.reactFrameSet);
                Coaster animal = this.entity;
                if (animal.idleSounds.length > 0) {
                    int index = GameUtils.randomInt(0, animal.idleSounds.length - 1);
                    // A -1 entry means no sound.
                    if (animal.idleSounds[index] != -1) {
                        SoundPlayer.play(animal.idleSounds[index]);
                    }
                }
            }
        }
        switch (this.phase) {
            case 0: {
                // The base update runs in phase 0 only.
                super.update();
                if (this.phaseTimer < 0) {
                    this.phaseTimer = 1000 * GameUtils.randomInt(2, 6);
                    this.setFrameSetIfDifferent(this.entity.restFrameSet);
                    this.phase = 1;
                }
                break;
            }
            case 1: {
                if (this.phaseTimer < 0) {
                    this.phaseTimer = 1000 * GameUtils.randomInt(5, 15);
                    this.setFrameSetIfDifferent(this.entity.walkFrameSet);
                    this.phase = 0;
                }
                break;
            }
            default:
                break;
        }
        // Reuses scale as seconds since the last frame step. With a layer the frame steps after
        // 1/16 s (0.0625). Without one it needs scale to equal exactly 1.0.
        this.scale += Main.effectiveDelta / 1000.0f;
        if ((this.getSprite().getLayer() == null && this.scale == 1.0f || this.getSprite().getLayer() != null) && this.scale > 0.0625f) {
            this.setFrame(this.frame + 1);
            this.scale = 0.0f;
        }
    }

    /**
     * Only phase 0 passes the reset on to the base class.
     */
    @Override
    public final void reset() {
        // Phases 1 and 2 ignore the reset.
        switch (this.phase) {
            case 0: {
                super.reset();
            }
        }
    }
}
