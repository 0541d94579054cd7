package dk.torlatro.engine.graphics.camera;

import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.math.Vector3;

public final class Projection {

    /**
     * The world point under a screen point: nx, ny are fractions of the screen from the top-left,
     * depth 0 is the near plane and 1 the far plane, m is the inverse of the camera's
     * view-projection (RenderTarget.getTransform()).
     */
    public static Vector3 unproject(float nx, float ny, float depth, Matrix m) {
        Vector3 v = new Vector3(nx * 2.0F - 1.0F, 1.0F - ny * 2.0F, depth * 2.0F - 1.0F);
        v.transform(m);
        return v;
    }
}
