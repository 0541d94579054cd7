package dk.torlatro.engine.math;

/**
 * A point, direction, set of Euler angles or colour in three floats.
 */
public final class Vector3 {

    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public Vector3(Vector3 v) {
        set(v);
    }

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void set(Vector3 v) {
        set(v.x, v.y, v.z);
    }

    public final void add(Vector3 v) {
        set(x + v.x, y + v.y, z + v.z);
    }

    /** this -= v. */
    public final void subtract(Vector3 v) {
        set(x - v.x, y - v.y, z - v.z);
    }

    public final void scale(float s) {
        set(x * s, y * s, z * s);
    }

    public final float dot(Vector3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public final float lengthSquared() {
        return dot(this);
    }

    public final float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    public final void normalize() {
        scale(1.0F / length());
    }

    /** Transforms this point by m (row vector times matrix), dividing by w. */
    public final void transform(Matrix m) {
        float[] v = m.values;
        float tx = x * v[0] + y * v[4] + z * v[8] + v[12];
        float ty = x * v[1] + y * v[5] + z * v[9] + v[13];
        float tz = x * v[2] + y * v[6] + z * v[10] + v[14];
        float w = x * v[3] + y * v[7] + z * v[11] + v[15];
        set(tx / w, ty / w, tz / w);
    }

    /** a + (b - a) * t as a new vector. */
    public static Vector3 lerp(Vector3 a, Vector3 b, float t) {
        return new Vector3(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
    }
}
