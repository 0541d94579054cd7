package dk.torlatro.engine.graphics.mesh;

import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.math.Vector3;

/**
 * The mesh store. The pack holds no mesh geometry, so every part is a placeholder box one tile (32
 * units) wide and high, standing on its origin.
 */
public final class MeshData {

    public static Vector3 getBoundsMin(int mesh, int part) {
        return new Vector3(-16.0F, -16.0F, 0.0F);
    }

    public static Vector3 getBoundsMax(int mesh, int part) {
        return new Vector3(16.0F, 16.0F, 32.0F);
    }

    /** The GL store keeps a part's last world matrix; the placeholder draw takes it at draw time. */
    public static void setTransform(int mesh, int part, Matrix world) {
    }
}
