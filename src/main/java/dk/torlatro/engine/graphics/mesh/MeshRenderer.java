package dk.torlatro.engine.graphics.mesh;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.math.Vector3;

/**
 * Draws a mesh part as a placeholder: the screen rectangle that covers its box, filled in a colour
 * of the mesh's own. The GL device sorted parts by depth; the placeholders of a scene pass are kept
 * and filled farthest first when the pass ends, so nearer parts cover farther ones.
 */
public final class MeshRenderer {

    /** The pass's parts: left, top, right, bottom, depth, colour. */
    private static final ArrayList<float[]> parts = new ArrayList<float[]>();

    public static void draw(int mesh, int part, int slot, Matrix world, Matrix view, int colorIndex, float u, float v, int flag) {
        Matrix m = new Matrix();
        m.set(world);
        m.multiply(view);
        float[] r = screenRect(MeshData.getBoundsMin(mesh, part), MeshData.getBoundsMax(mesh, part), m);
        if (r != null) {
            parts.add(new float[] { r[0], r[1], r[2], r[3], r[4], Color.HSVToColor(new float[] { (mesh * 67) % 360, 0.6f, 0.7f }) & 0xFFFFFF });
        }
    }

    /** A scene pass begins: parts drawn outside one are dropped. */
    public static void begin() {
        parts.clear();
    }

    /** The pass ends: its parts are filled, farthest first. */
    public static void flush() {
        Collections.sort(parts, (a, b) -> Float.compare(b[4], a[4]));
        for (float[] r : parts) {
            Canvas2.setColor((int) r[5]);
            Canvas2.fillRect((int) r[0], (int) r[1], (int) Math.ceil(r[2] - r[0]), (int) Math.ceil(r[3] - r[1]));
        }
        parts.clear();
    }

    /**
     * The pixel rectangle (left, top, right, bottom, then the depth of its farthest point) that
     * covers the box min..max transformed by m (a view-projection), cut at the camera's plane: a
     * corner behind it gives way to the points where the box's edges from it cross that plane.
     * Null when the whole box is behind the camera.
     */
    public static float[] screenRect(Vector3 min, Vector3 max, Matrix m) {
        float[] r = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, 0.0F };
        float[][] c = new float[8][];
        for (int i = 0; i < 8; i++) {
            c[i] = clip((i & 1) == 0 ? min.x : max.x, (i & 2) == 0 ? min.y : max.y, (i & 4) == 0 ? min.z : max.z, m);
        }
        for (int i = 0; i < 8; i++) {
            if (c[i][3] >= NEAR) {
                cover(r, c[i]);
            }
            for (int bit = 1; bit < 8; bit <<= 1) {
                float[] a = c[i], b = c[i ^ bit];
                if (a[3] < NEAR && b[3] >= NEAR) {
                    float t = (NEAR - a[3]) / (b[3] - a[3]);
                    cover(r, new float[] { a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, 0.0F, NEAR });
                }
            }
        }
        return r[0] == Float.MAX_VALUE ? null : r;
    }

    /** The smallest w kept: points nearer the camera's plane than this are cut away. */
    private static final float NEAR = 1.0F;

    /** x, y, z, w of the point transformed by m, before the divide by w. */
    private static float[] clip(float x, float y, float z, Matrix m) {
        float[] v = m.values;
        return new float[] { x * v[0] + y * v[4] + z * v[8] + v[12], x * v[1] + y * v[5] + z * v[9] + v[13], 0.0F, x * v[3] + y * v[7] + z * v[11] + v[15] };
    }

    /** Widens r to cover the clip-space point p on the screen. */
    private static void cover(float[] r, float[] p) {
        float sx = (p[0] / p[3] + 1.0F) * Canvas2.width / 2;
        float sy = (1.0F - p[1] / p[3]) * Canvas2.height / 2;
        r[0] = Math.min(r[0], sx);
        r[1] = Math.min(r[1], sy);
        r[2] = Math.max(r[2], sx);
        r[3] = Math.max(r[3], sy);
        r[4] = Math.max(r[4], p[3]);
    }
}
