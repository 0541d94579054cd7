package dk.torlatro.skeleton.sound;

import dk.torlatro.engine.audio.AudioManager;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.TransformNode;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.quest.LevelManager;

/**
 * The game's sound effects, played through AudioManager's mixer at the player's sound setting
 * (LevelManager.soundVolume, 0 to 255). A sound placed in the world is heard only while its
 * position is on screen.
 */
public final class SoundPlayer {
    /** Set when the app loses focus; no new sound starts until the next update. */
    private static boolean paused;

    public static void init() {
        paused = false;
    }

    /** Runs each frame while the game is active. */
    public static void update() {
        paused = false;
    }

    /** Stops every effect when the app loses focus. */
    public static void pause() {
        paused = true;
        AudioManager.stopAll();
    }

    /** Plays a sound once; returns its channel, or -1. */
    public static int play(int soundId) {
        if (paused || soundId < 0) {
            return -1;
        }
        return atVolume(AudioManager.play(soundId, 0));
    }

    /** Gives a started sound the sound setting; the mixer's volume runs from 0 to 256. */
    private static int atVolume(int channel) {
        if (channel != -1) {
            AudioManager.setVolume(channel, LevelManager.soundVolume);
        }
        return channel;
    }

    public static boolean isPlaying(int soundId) {
        return AudioManager.isPlayingAnyOf(soundId);
    }

    /** Stops every channel playing the sound. */
    public static boolean stop(int soundId) {
        return AudioManager.stopAllOf(soundId);
    }

    /** True when the world position projects onto the screen. */
    public static boolean isInRange(Vector3 position) {
        Vector2 screen = GameUtils.projectToScreen(position);
        return screen.x >= 0 && screen.y >= 0 && screen.x < Canvas2.width && screen.y < Canvas2.height;
    }

    /**
     * Plays a sound at a world position when it is on screen: once, or looping until stopped
     * through the returned channel. Returns -1 when nothing plays.
     */
    public static int playAt(boolean once, int soundId, Vector3 position) {
        if (paused || soundId < 0 || !isInRange(position)) {
            return -1;
        }
        return atVolume(AudioManager.play(soundId, once ? 0 : -1));
    }

    public static int playAt(boolean once, int soundId, float x, float y, float z) {
        return playAt(once, soundId, new Vector3(x, y, z));
    }

    public static int playAt(boolean once, int soundId, TransformNode transform) {
        return playAt(once, soundId, transform.getPosition());
    }
}
