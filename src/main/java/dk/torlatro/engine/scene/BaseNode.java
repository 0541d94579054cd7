package dk.torlatro.engine.scene;

import dk.torlatro.engine.math.Matrix;

/**
 * A node with a place in the world: a local matrix, and the world matrix the update pass makes from
 * it and the parent's (local times parent).
 */
public class BaseNode extends ParentNode {

    /** The model part id, for findChild. */
    int id;
    public Matrix localMatrix = new Matrix();
    public Matrix worldMatrix = new Matrix();

    public BaseNode(ParentNode parent) {
        super(parent);
    }

    public BaseNode(ParentNode parent, int id) {
        super(parent);
        this.id = id;
    }

    public final void setWorldMatrix(Matrix m) {
        worldMatrix.set(m);
    }

    public final Matrix getLocalTransform() {
        return localMatrix;
    }

    public final Matrix getMatrix() {
        return worldMatrix;
    }

    /** The world matrix is made again on the next update. */
    public final void invalidate() {
        dirty = true;
    }

    @Override
    public void render(boolean flag) {
        Renderer.pushMatrix(worldMatrix);
        super.render(flag);
        Renderer.popMatrix();
    }
}
