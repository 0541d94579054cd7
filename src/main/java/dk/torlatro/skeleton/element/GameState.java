/*
 * Process-wide static slots: a frame counter from zero, and the active scene.
 */
package dk.torlatro.skeleton.element;

public final class GameState {
    public static int frameCount = 0;
    public static MapView activeScene = null;
}
