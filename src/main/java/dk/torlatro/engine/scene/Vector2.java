/*
 * Holds a mutable pair of float coordinates, both starting at zero.
 */
package dk.torlatro.engine.scene;

public final class Vector2 {
    public float x = 0.0f;
    public float y = 0.0f;
}
