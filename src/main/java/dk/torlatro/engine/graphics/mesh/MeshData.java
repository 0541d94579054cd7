package dk.torlatro.engine.graphics.mesh;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.math.Vector3;

/**
 * The mesh store. The pack holds no mesh geometry, so every part is a placeholder box: the bounds
 * the pack's meshBounds table gives its mesh group, else one tile (32 units) wide and high,
 * standing on its origin.
 */
public final class MeshData {

    /** meshBounds: count, then (group, minX, minY, minZ, maxX, maxY, maxZ) records. */
    private static int[] bounds;

    private static Vector3 bound(int mesh, int offset, float x, float y, float z) {
        if (bounds == null) {
            bounds = DataReader.readIntArray("meshBounds");
        }
        for (int i = 1; bounds != null && i < bounds.length; i += 7) {
            if (bounds[i] == mesh) {
                return new Vector3(bounds[i + offset], bounds[i + offset + 1], bounds[i + offset + 2]);
            }
        }
        return new Vector3(x, y, z);
    }

    public static Vector3 getBoundsMin(int mesh, int part) {
        return bound(mesh, 1, -16.0F, -16.0F, 0.0F);
    }

    public static Vector3 getBoundsMax(int mesh, int part) {
        return bound(mesh, 4, 16.0F, 16.0F, 32.0F);
    }

    /** The GL store keeps a part's last world matrix; the placeholder draw takes it at draw time. */
    public static void setTransform(int mesh, int part, Matrix world) {
    }
}
