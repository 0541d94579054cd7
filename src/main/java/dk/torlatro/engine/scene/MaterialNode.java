/*
 * Node that carries a colour index and an offset matrix for the meshes below it. update keeps it
 * on the renderer's material stack while its children update, and MeshNode.update reads the top
 * entry. When a Mesh is attached as modifier, the getters report that mesh's slot and matrix
 * instead of this node's own values.
 */
package dk.torlatro.engine.scene;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.math.Matrix;

public final class MaterialNode extends ParentNode {
    private static int typeId = DataReader.idOf("FFMaterialModifier");
    public int colorIndex;
    public Matrix transform;
    public boolean flag;
    public float x;
    public float y;
    public Mesh modifier;
    
    public MaterialNode(ParentNode p) {
        super(p);
        colorIndex = -1;
        flag = false;
        transform = new Matrix();
        transform.setIdentity();
    }
    
    @Override
    public final void dispose() {
        transform = null;
        if (modifier != null) {
            modifier = null;
        }
        super.dispose();
    }

    public final int getColorIndex() {
        return modifier != null ? modifier.slot : colorIndex;
    }

    public final Matrix getTransform() {
        return modifier != null ? modifier.matrix : transform;
    }

    public final void setFlag(boolean f) {
        flag = f;
    }

    @Override
    public final void update() {
        Renderer.pushMaterial(this);
        super.update();
        Renderer.popMaterial();
    }

    @Override
    public final int getTypeId() {
        return typeId;
    }

    /**
     * Only this node's own matrix changes, so a node with a modifier keeps reporting the
     * modifier's matrix.
     */
    public final void setOffset(float f, float f2) {
        x = f;
        y = f2;
        transform.setTranslation(f, f2, 0.0F);
    }

    public final void setColorIndex(int i) {
        colorIndex = i;
    }
}
