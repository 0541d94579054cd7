package dk.torlatro.engine.graphics.mesh;

import android.graphics.Color;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.math.Vector3;

/**
 * Draws a mesh part as a placeholder: the screen rectangle that covers its box, filled in a colour
 * of the mesh's own.
 */
public final class MeshRenderer {

    public static void draw(int mesh, int part, int slot, Matrix world, Matrix view, int colorIndex, float u, float v, int flag) {
        Matrix m = new Matrix();
        m.set(world);
        m.multiply(view);
        float[] r = screenRect(MeshData.getBoundsMin(mesh, part), MeshData.getBoundsMax(mesh, part), m);
        if (r != null) {
            Canvas2.setColor(Color.HSVToColor(new float[] { (mesh * 67) % 360, 0.6f, 0.7f }) & 0xFFFFFF);
            Canvas2.fillRect((int) r[0], (int) r[1], (int) Math.ceil(r[2] - r[0]), (int) Math.ceil(r[3] - r[1]));
        }
    }

    /**
     * The pixel rectangle (left, top, right, bottom) that covers the box min..max transformed by m
     * (a view-projection), or null when part of it is behind the camera.
     */
    public static float[] screenRect(Vector3 min, Vector3 max, Matrix m) {
        float[] r = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
        for (int i = 0; i < 8; i++) {
            Vector3 c = new Vector3((i & 1) == 0 ? min.x : max.x, (i & 2) == 0 ? min.y : max.y, (i & 4) == 0 ? min.z : max.z);
            float[] mv = m.values;
            if (c.x * mv[3] + c.y * mv[7] + c.z * mv[11] + mv[15] <= 0.0F) {
                return null;
            }
            c.transform(m);
            float sx = (c.x + 1.0F) * Canvas2.width / 2;
            float sy = (1.0F - c.y) * Canvas2.height / 2;
            r[0] = Math.min(r[0], sx);
            r[1] = Math.min(r[1], sy);
            r[2] = Math.max(r[2], sx);
            r[3] = Math.max(r[3], sy);
        }
        return r;
    }
}
