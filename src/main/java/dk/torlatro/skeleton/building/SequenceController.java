package dk.torlatro.skeleton.building;

import dk.torlatro.engine.graphics.anim.AnimTable;
import dk.torlatro.engine.scene.Actor;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.HandymanSettings;
import dk.torlatro.skeleton.sound.SoundPlayer;

/**
 * Static state machine that plays a three-part animation at the bottom
 * centre of the map and spawns {@link Handyman} entries into
 * {@link StateInGame#guests}.
 * <ul>
 *   <li>state {@code -1} — not started; the next update creates the actor</li>
 *   <li>state {@code 0} — first animation; computes how many spawns remain</li>
 *   <li>state {@code 1} — looping second animation while entries are spawned</li>
 *   <li>state {@code 2} — spawning done; stops the map cursor</li>
 *   <li>state {@code 3} — third animation, then back to state {@code 0}</li>
 * </ul>
 */
public final class SequenceController {
    /** Actor playing the sequence animations; created on the first update. */
    private static Actor animation;

    /** Animation ids played by states 0, 1 and 3. */
    private static int[] soundIds = new int[]{14, 13, 15};

    /** Index into {@link #soundIds} used by state 0. */
    private static int firstSoundIndex = 0;

    /** Index into {@link #soundIds} used by state 1. */
    private static int secondSoundIndex = 1;

    /** Index into {@link #soundIds} used by state 3. */
    private static int thirdSoundIndex = 2;

    private static int maxItems = 64;

    private static int pendingSpawnCount = 0;

    /** Number of entries still to spawn, computed when state 0 starts. */
    private static int remainingSpawns = 0;

    /** Current state, {@code -1} before the actor exists. */
    private static int currentState = -1;

    private static float stateTimer = 0.0f;

    /** Milliseconds since the last spawn. */
    private static int elapsedTime = 0;

    /** Set when state 1 starts; cleared once sound 119 has been played. */
    private static boolean pendingReset = false;

    /**
     * Loads the three animation-table entries and resets the state machine.
     */
    public static void init() {
        for (int i1 = 0; i1 < soundIds.length; i1++) {
            AnimTable.load(soundIds[i1], true);
        }
        // Since currentState starts at -1, this changes nothing on a first run. After an earlier
        // run it only resets the field, because -1 has no case in setState.
        setState(-1);
    }

    /**
     * Does nothing when the state is unchanged, so a repeated call never restarts an animation.
     * States 0, 1 and 3 use the actor, so they need it to exist first.
     */
    private static void setState(int state) {
        if (state != currentState) {
            currentState = state;
            switch (state) {
                case 0:
                    animation.playFrameRange(soundIds[firstSoundIndex], 0, false);
                    HandymanSettings parkRef1 = StateInGame.park;
                    int working = HandymanSettings.workingHandymen;
                    HandymanSettings parkRef2 = StateInGame.park;
                    // Spawns still owed, kept within 0..20. For example 7 working and guestCount 3
                    // gives 4, while 2 working and guestCount 5 gives 0.
                    remainingSpawns = GameUtils.clampInt(working - HandymanSettings.guestCount, 0, 20);
                    break;

                case 1:
                    animation.playFrameRange(soundIds[secondSoundIndex], 0, true);
                    elapsedTime = 0;
                    // The flag is read only in state 0, so sound 119 plays during the next pass
                    // through the first animation.
                    pendingReset = true;
                    break;

                case 2:
                    // No branch in update leaves state 2. Only triggerFinish moves on, to state 3.
                    GameMap.mapCursor.clearFlags();
                    break;

                case 3:
                    animation.playFrameRange(soundIds[thirdSoundIndex], 0, false);
                    break;
            }
        }
    }

    /**
     * Disposes the running animation and returns to the not-started state.
     */
    public static void release() {
        if (animation != null) {
            animation.detach();
            animation.dispose();
            animation = null;
        }
        // Set directly rather than through setState, so no animation call runs on the now null
        // actor. The next update builds a new one.
        currentState = -1;
    }

    /**
     * Per-frame driver for the active state.
     */
    public static void update() {
        if (animation != null) {
            animation.group.update();
        }
        switch (currentState) {
            case -1:
                animation = new Actor();
                animation.play(332);
                animation.attachTo(StateInGame.renderer);
                // Centre of the middle column, and below the last row with a negated y. For
                // example width 21 and height 15 give (336, -512).
                animation.setPosition((GameMap.mapWidth >> 1) * 32 + 16, -((GameMap.mapHeight - 1) * 32 + 64), 0.0f);
                setState(0);
                break;

            case 0:
                if (pendingReset) {
                    int maxValue = animation.getLayer().getLength();
                    // sound 119 once the layer passes 80% of its frames
                    if (animation.getLayer().getFrame() > (int) ((float) maxValue * 0.8f)) {
                        animation.getPosition();
                        SoundPlayer.playAt(true, 119, animation.transform);
                        pendingReset = false;
                    }
                }
                // Moves on as soon as the frame index leaves 0.
                if (animation.getFrame() != 0) {
                    setState(1);
                }
                break;

            case 1:
                if (remainingSpawns > 0) {
                    elapsedTime = (int) ((float) elapsedTime + Main.effectiveDelta);
                    int length = StateInGame.guests.length;
                    HandymanSettings parkRef1 = StateInGame.park;
                    // Caps the loop so every index stays inside guests, and caps the remaining
                    // spawns to the same count.
                    int max = Math.min(length, HandymanSettings.maxGuests);
                    remainingSpawns = Math.min(remainingSpawns, max);
                    for (int i1 = 0; i1 < max; i1++) {
                        HandymanSettings parkRef2 = StateInGame.park;
                        // A spawn needs guestCount below max and more than 200 ms since the last
                        // one.
                        if (HandymanSettings.guestCount < max && elapsedTime > 200) {
                            // reuse the first empty or inactive slot, at most one per 200 ms
                            if (StateInGame.guests[i1] == null || !StateInGame.guests[i1].isReady()) {
                                if (StateInGame.guests[i1] == null) {
                                    StateInGame.guests[i1] = new Handyman();
                                }
                                int cellX = GameMap.mapWidth / 2;
                                int cellY = GameMap.mapHeight - 1;
                                // Tile corner, not tile centre. For example width 21 and height 15
                                // give (320, 448).
                                Vector2 target = new Vector2(cellX * 32, cellY * 32);
                                StateInGame.guests[i1].placeAt((int) target.x, (int) target.y);
                                elapsedTime = 0;
                                remainingSpawns--;
                                // At most one spawn per update.
                                break;
                            }
                        } else {
                            HandymanSettings parkRef3 = StateInGame.park;
                            if (HandymanSettings.guestCount >= max) {
                                // This can run for every index in one update, pushing
                                // remainingSpawns below zero. The > 0 test still ends spawning.
                                remainingSpawns--;
                            }
                        }
                    }
                    // State 1 holds while spawns remain; at zero or below it falls through to
                    // state 2.
                    break;
                }
                setState(2);
                break;

            case 3:
                if (animation.getFrame() != 0) {
                    setState(0);
                }
                break;
        }
    }

    /**
     * Switches to state 3. Called by {@link GroupSprite#clearFlags()} when
     * both of its lists are empty.
     */
    public static void triggerFinish() {
        // The actor must already exist, because state 3 plays on it. When already in state 3, the
        // call does nothing.
        setState(3);
    }
}
