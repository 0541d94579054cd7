package dk.torlatro.engine.scene;

import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.math.Vector3;

/**
 * A camera: the eye looks at center with up as the top of the screen. origin is the eye, where
 * picking rays start.
 */
public final class RenderTarget {

    public final Vector3 eye = new Vector3();
    public final Vector3 center = new Vector3();
    public final Vector3 origin = eye;
    private final Vector3 up = new Vector3(0.0F, 0.0F, 1.0F);
    private final ParentNode parent;

    public RenderTarget(ParentNode parent) {
        this.parent = parent;
    }

    public final void lookAt(Vector3 eye, Vector3 center, Vector3 up) {
        this.eye.set(eye);
        this.center.set(center);
        this.up.set(up);
    }

    public final void setPosition(Vector3 v) {
        eye.set(v);
    }

    public final void setTarget(Vector3 v) {
        center.set(v);
    }

    public final Viewport getParent() {
        return (Viewport) parent;
    }

    /** The view matrix: world to camera space, the camera looking down its -z. */
    final Matrix getView() {
        Vector3 back = new Vector3(eye);
        back.subtract(center);
        back.normalize();
        Vector3 right = cross(up, back);
        right.normalize();
        Vector3 top = cross(back, right);
        Matrix m = new Matrix();
        float[] v = m.values;
        v[0] = right.x; v[4] = right.y; v[8] = right.z;
        v[1] = top.x; v[5] = top.y; v[9] = top.z;
        v[2] = back.x; v[6] = back.y; v[10] = back.z;
        m.setTranslation(-right.dot(eye), -top.dot(eye), -back.dot(eye));
        return m;
    }

    private static Vector3 cross(Vector3 a, Vector3 b) {
        return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    /** View times projection: world to clip space. */
    public final Matrix getMatrix() {
        Matrix m = getView();
        Viewport viewport = Renderer.getDefault();
        if (viewport != null) {
            m.multiply(viewport.projection);
        }
        return m;
    }

    /** The inverse of getMatrix(): clip space back to world, for unprojecting. */
    public final Matrix getTransform() {
        return getMatrix().invert();
    }

    /** Stops being the active camera. */
    public final void unbind() {
        Viewport viewport = Renderer.getDefault();
        if (viewport != null) {
            viewport.removeTarget(this);
        }
    }

    public final void dispose() {
        unbind();
    }
}
