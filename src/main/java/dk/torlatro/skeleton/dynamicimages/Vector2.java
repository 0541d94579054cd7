/*
 * A mutable pair of floats. set, add and the instance subtract change this vector in place; the
 * static subtract instead returns a new vector and leaves both inputs unchanged.
 */
package dk.torlatro.skeleton.dynamicimages;

/**
 * A screen or map position in two floats.
 */
public final class Vector2 {

    public float x;
    public float y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        set(x, y);
    }

    public Vector2(Vector2 v) {
        set(v);
    }

    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void set(Vector2 v) {
        set(v.x, v.y);
    }

    public final void add(Vector2 v) {
        set(x + v.x, y + v.y);
    }

    /** this -= v. */
    public final void subtract(Vector2 v) {
        set(x - v.x, y - v.y);
    }

    /** a - b as a new vector. */
    public static Vector2 subtract(Vector2 a, Vector2 b) {
        return new Vector2(a.x - b.x, a.y - b.y);
    }

    public final float length() {
        // Euclidean length, for example (3, 4) gives 5.
        return (float) Math.sqrt(x * x + y * y);
    }
}
