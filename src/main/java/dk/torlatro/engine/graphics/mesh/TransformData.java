package dk.torlatro.engine.graphics.mesh;

import dk.torlatro.engine.math.Matrix;

/**
 * A model part's rest transform as ten floats: translation x, y, z, rotation as a quaternion x, y,
 * z, w, then scale x, y, z.
 */
public final class TransformData {

    private final float[] f;

    public TransformData(float[] f) {
        this.f = f;
    }

    /** Scale, then rotation, then translation (row vectors). */
    public Matrix toMatrix() {
        float x = f[3], y = f[4], z = f[5], w = f[6];
        Matrix m = new Matrix();
        float[] v = m.values;
        v[0] = (1 - 2 * (y * y + z * z)) * f[7];
        v[1] = 2 * (x * y + z * w) * f[7];
        v[2] = 2 * (x * z - y * w) * f[7];
        v[4] = 2 * (x * y - z * w) * f[8];
        v[5] = (1 - 2 * (x * x + z * z)) * f[8];
        v[6] = 2 * (y * z + x * w) * f[8];
        v[8] = 2 * (x * z + y * w) * f[9];
        v[9] = 2 * (y * z - x * w) * f[9];
        v[10] = (1 - 2 * (x * x + y * y)) * f[9];
        m.setTranslation(f[0], f[1], f[2]);
        return m;
    }
}
