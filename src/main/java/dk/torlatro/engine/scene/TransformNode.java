/*
 * Scene node that keeps a position, rotation and scale and computes a world matrix for its subtree
 * during update. The local matrix is rebuilt from those values when bit 1 of dirtyFlags is set;
 * otherwise it keeps the matrix given to attachMatrix. Under an active AnimController it samples
 * the animated transform for its slot and multiplies in the local matrix, and then multiplies in
 * the parent matrix from the Renderer's stack. For billboard models the rotation is replaced by
 * the renderer's billboard matrix, and the result is pushed while the children update.
 */
package dk.torlatro.engine.scene;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.graphics.anim.AnimTable;

public final class TransformNode extends BaseNode {
    /**
     * 1 means the local matrix is built from position, rotation and scale; 2 means it was set by
     * attachMatrix.
     */
    private short dirtyFlags;
    /**
     * Holds the animation slot sampled for this node; it is -1 until attachMatrix sets it.
     */
    private short slot;
    private static int typeId;
    Vector3 position;
    Vector3 scale;
    Vector3 rotation;
    Matrix matrix;
    static Matrix tmpMatrix;
    /**
     * These static scratch matrices are shared by every instance in applyTo and update.
     */
    static Matrix scratchMatrix;

    public TransformNode(ParentNode parent) {
        super(parent);
        this.initDefaults();
    }

    public TransformNode(ParentNode parent, int shellID) {
        super(parent, shellID);
        this.initDefaults();
    }

    @Override
    public final int getTypeId() {
        return typeId;
    }

    private void initDefaults() {
        this.slot = -1;
        this.position = new Vector3();
        this.scale = new Vector3(1.0f, 1.0f, 1.0f);
        this.rotation = new Vector3();
        this.matrix = new Matrix();
        this.dirty = true;
    }

    public final void setPosition(float x, float y, float z) {
        this.position.set(x, y, z);
        this.dirty = true;
    }

    /**
     * Sets the local matrix to be rebuilt from position, rotation and scale on each recomputation.
     */
    public final void setMode(int flags) {
        this.dirtyFlags = 1;
    }

    public final void setRotationEuler(float x, float y, float z) {
        this.rotation.set(x, y, z);
        this.dirty = true;
    }

    public final void setTransform(Vector3 position, Vector3 rotation, Vector3 scale) {
        this.position.set(position);
        this.scale.set(scale);
        // setRotation does not mark the node dirty itself; the next line does it for this call.
        this.setRotation(rotation);
        this.dirtyFlags = 1;
        this.dirty = true;
    }

    public final void applyTo(Matrix tgt) {
        // Starts from the rotation, then multiplies in scale and then translation, both through
        // the shared scratchMatrix.
        tgt.toRotation(this.rotation.x, this.rotation.y, this.rotation.z);
        tgt.multiply(scratchMatrix.toScale(this.scale.x, this.scale.y, this.scale.z));
        tgt.multiply(scratchMatrix.toTranslation(this.position.x, this.position.y, this.position.z));
    }

    @Override
    public final void dispose() {
        this.matrix = null;
        super.dispose();
    }

    public final void attachMatrix(Matrix srcMatrix, int slot) {
        this.localMatrix.set(srcMatrix);
        this.slot = (short)slot;
        this.dirtyFlags = 2;
        this.dirty = true;
    }

    public final void setRotation(Vector3 rotation) {
        // Unlike the other setters, this does not set dirty, so callers must mark the node dirty
        // themselves.
        this.rotation.set(rotation);
    }

    public final void setScale(float x, float y, float z) {
        this.scale.set(x, y, z);
        this.dirty = true;
    }

    public final Vector3 getPosition() {
        return this.position;
    }

    @Override
    public final void update(boolean notifyWorld) {
        // The world matrix is recomputed only when the parent requests it or this node changed.
        if (notifyWorld || this.dirty) {
            Matrix parentMatrix = Renderer.currentMatrix();
            if ((this.dirtyFlags & 1) == 1) {
                this.applyTo(this.localMatrix);
            }
            AnimController anim = Renderer.currentAnimController();
            if (anim != null && anim.isActive()) {
                // Samples only when the frame moved. Otherwise, or while the animation is still
                // loading, it reuses the matrix from the last sample.
                if (anim.hasChanged() && AnimTable.isLoaded(anim.getAnimId())) {
                    anim.evaluate(this.slot, this.matrix);
                } else if (!AnimTable.isLoaded(anim.getAnimId())) {
                    AnimTable.load(anim.getAnimId());
                }
                setWorldMatrix(this.matrix);
                // The animated matrix comes first, then the local matrix, and the parent matrix is
                // multiplied in after the branch.
                this.worldMatrix.multiply(this.localMatrix);
            } else {
                setWorldMatrix(this.localMatrix);
            }
            this.worldMatrix.multiply(parentMatrix);
            this.dirty = true;
        }
        // Billboarded models keep the world position but take the rotation from the render context
        if (Renderer.nodeStack.size() != 0 && Renderer.currentModel().isBillboard()) {
            Matrix world = this.worldMatrix;
            // Reads the translation from row 3, columns 0 to 2, and reapplies it after the
            // billboard orientation.
            float x = world.get(3, 0);
            float y = world.get(3, 1);
            float z = world.get(3, 2);
            tmpMatrix.setTranslation(x, y, z);
            world.set(Renderer.billboardMatrix());
            world.multiply(tmpMatrix);
            // Pre-multiplying puts this node's scale and then its rotation ahead of the billboard
            // orientation.
            world.preMultiply(scratchMatrix.toScale(this.scale.x, this.scale.y, this.scale.z));
            world.preMultiply(scratchMatrix.toRotation(this.rotation.x, this.rotation.y, this.rotation.z));
        }
        // While the children update, Renderer.currentMatrix returns this world matrix.
        Renderer.pushMatrix(this.worldMatrix);
        super.update(notifyWorld);
        Renderer.popMatrix();
    }

    public final float getX() {
        return this.position.x;
    }

    public final float getY() {
        return this.position.y;
    }

    public final float getZ() {
        return this.position.z;
    }

    public final Vector3 getScale() {
        return this.scale;
    }

    public final Vector3 getRotation() {
        return this.rotation;
    }

    public final int getSlot() {
        return this.slot;
    }

    public final int getDirtyFlags() {
        return this.dirtyFlags;
    }

    static {
        tmpMatrix = new Matrix();
        typeId = DataReader.idOf("FFTransformNode");
        scratchMatrix = new Matrix();
    }
}
