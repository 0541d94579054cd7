package dk.torlatro.engine.scene;

import dk.torlatro.engine.math.Matrix;

/**
 * The screen's perspective projection and the cameras that look through it; the last one added is
 * the active camera.
 */
public final class Viewport extends ParentNode {

    final Matrix projection = new Matrix();
    final ObjectList targets = new ObjectList();

    public Viewport(ParentNode parent) {
        super(parent);
    }

    /** A perspective projection for a w x h screen with a vertical field of view of fovDeg. */
    public final void setup(int w, int h, float near, float far, float fovDeg) {
        float f = (float) (1.0 / Math.tan(Math.toRadians(fovDeg) / 2));
        float[] v = projection.values;
        projection.setIdentity();
        v[0] = f * h / w;
        v[5] = f;
        v[10] = (far + near) / (near - far);
        v[11] = -1.0F;
        v[14] = 2 * far * near / (near - far);
        v[15] = 0.0F;
    }

    public final void removeTarget(RenderTarget t) {
        int i = targets.indexOf(t);
        if (i >= 0) {
            targets.removeAt(i);
        }
    }
}
