/*
 * Holds a six-float array for matrix values, zero-filled at construction.
 */
package dk.torlatro.engine.scene;

public final class AffineMatrix {
    public float[] values = new float[6];
}
