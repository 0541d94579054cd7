package dk.torlatro.engine.scene;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.mesh.MeshRenderer;
import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.math.Vector3;

/**
 * An axis-aligned bounding box: values 0..2 the minimum x, y, z, 3..5 the maximum. current() is the
 * box as the last transform() placed it.
 */
public final class AnimTrack {

    private AffineMatrix bounds = new AffineMatrix();
    private AffineMatrix placed = new AffineMatrix();
    private boolean changed;

    public final void reset() {
        for (int i = 0; i < 3; i++) {
            bounds.values[i] = Float.MAX_VALUE;
            bounds.values[i + 3] = -Float.MAX_VALUE;
        }
        changed = true;
    }

    public final void release() {
        bounds = null;
        placed = null;
    }

    public final void setChanged(boolean b) {
        changed = b;
    }

    public final boolean isChanged() {
        return changed;
    }

    public final void setBounds(Vector3 min, Vector3 max) {
        float[] v = bounds.values;
        v[0] = min.x;
        v[1] = min.y;
        v[2] = min.z;
        v[3] = max.x;
        v[4] = max.y;
        v[5] = max.z;
    }

    /** Places the box by m: current() becomes the box around its eight transformed corners. */
    public final void transform(Matrix m) {
        float[] v = bounds.values;
        float[] p = placed.values;
        for (int i = 0; i < 8; i++) {
            Vector3 c = new Vector3(v[(i & 1) * 3], v[((i >> 1) & 1) * 3 + 1], v[((i >> 2) & 1) * 3 + 2]);
            c.transform(m);
            p[0] = i == 0 ? c.x : Math.min(p[0], c.x);
            p[1] = i == 0 ? c.y : Math.min(p[1], c.y);
            p[2] = i == 0 ? c.z : Math.min(p[2], c.z);
            p[3] = i == 0 ? c.x : Math.max(p[3], c.x);
            p[4] = i == 0 ? c.y : Math.max(p[4], c.y);
            p[5] = i == 0 ? c.z : Math.max(p[5], c.z);
        }
    }

    public final AffineMatrix current() {
        return placed;
    }

    /** Grows the box to cover b. */
    public final void include(AffineMatrix b) {
        for (int i = 0; i < 3; i++) {
            bounds.values[i] = Math.min(bounds.values[i], b.values[i]);
            bounds.values[i + 3] = Math.max(bounds.values[i + 3], b.values[i + 3]);
        }
    }

    public final AffineMatrix getBounds() {
        return bounds;
    }

    /** Outlines the box on the frame, m taking it to the screen. */
    public final void draw(int argb, Matrix m) {
        float[] v = bounds.values;
        float[] r = MeshRenderer.screenRect(new Vector3(v[0], v[1], v[2]), new Vector3(v[3], v[4], v[5]), m);
        if (r != null) {
            Canvas2.setColor(argb & 0xFFFFFF);
            Canvas2.drawRect((int) r[0], (int) r[1], (int) (r[2] - r[0]), (int) (r[3] - r[1]));
        }
    }
}
