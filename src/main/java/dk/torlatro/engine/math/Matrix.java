package dk.torlatro.engine.math;

/**
 * A 4x4 float matrix, row-major, for row vectors: a point is transformed as v * M, the translation
 * is row 3, and a.multiply(b) makes a transform that applies a and then b (a node's world matrix is
 * its local matrix times its parent's).
 */
public final class Matrix {

    public final float[] values = new float[16];

    /** A new matrix is the identity. */
    public Matrix() {
        setIdentity();
    }

    public final void setIdentity() {
        for (int i = 0; i < 16; i++) {
            values[i] = (i % 5 == 0) ? 1.0F : 0.0F;
        }
    }

    public final void set(Matrix m) {
        System.arraycopy(m.values, 0, values, 0, 16);
    }

    public final float get(int row, int col) {
        return values[row * 4 + col];
    }

    /** this = this * m. */
    public final void multiply(Matrix m) {
        product(values, m.values);
    }

    /** this = m * this. */
    public final void preMultiply(Matrix m) {
        product(m.values, values);
    }

    private void product(float[] a, float[] b) {
        float[] r = new float[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                r[i * 4 + j] = a[i * 4] * b[j] + a[i * 4 + 1] * b[4 + j] + a[i * 4 + 2] * b[8 + j] + a[i * 4 + 3] * b[12 + j];
            }
        }
        System.arraycopy(r, 0, values, 0, 16);
    }

    public final void setTranslation(float x, float y, float z) {
        values[12] = x;
        values[13] = y;
        values[14] = z;
    }

    public final Vector3 getTranslation() {
        return new Vector3(values[12], values[13], values[14]);
    }

    /** Rotation about x, then y, then z, in degrees. */
    public final Matrix toRotation(float rx, float ry, float rz) {
        setIdentity();
        rotate(rx, 1, 2);
        rotate(ry, 2, 0);
        rotate(rz, 0, 1);
        return this;
    }

    /** this = this * (rotation by deg turning axis a towards axis b). */
    private void rotate(float deg, int a, int b) {
        if (deg == 0.0F) {
            return;
        }
        Matrix r = new Matrix();
        float c = (float) Math.cos(Math.toRadians(deg));
        float s = (float) Math.sin(Math.toRadians(deg));
        r.values[a * 5] = c;
        r.values[a * 4 + b] = s;
        r.values[b * 4 + a] = -s;
        r.values[b * 5] = c;
        multiply(r);
    }

    public final Matrix toScale(float sx, float sy, float sz) {
        setIdentity();
        values[0] = sx;
        values[5] = sy;
        values[10] = sz;
        return this;
    }

    public final Matrix toTranslation(float x, float y, float z) {
        setIdentity();
        setTranslation(x, y, z);
        return this;
    }

    /** Inverts this matrix in place. */
    public final Matrix invert() {
        android.opengl.Matrix.invertM(values, 0, values.clone(), 0);
        return this;
    }

    public static Matrix translation(Vector3 v) {
        return new Matrix().toTranslation(v.x, v.y, v.z);
    }

    /** Rotation about z by deg degrees. */
    public static Matrix rotation(float deg) {
        return new Matrix().toRotation(0.0F, 0.0F, deg);
    }
}
