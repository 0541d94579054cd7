/*
 * Scene node that draws one part of a model. init records the model index, part index and slot,
 * and adds the part's box from MeshData to the group's bounds. render copies the renderer's
 * current matrix; unless initialized is set, it also adds the transformed box to each group on the
 * stack whose bounds are marked changed. update draws the part with the material on top of the
 * material stack, and flush writes the matrix back to MeshData.
 */
package dk.torlatro.engine.scene;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.graphics.mesh.MeshData;
import dk.torlatro.engine.graphics.mesh.MeshRenderer;
import dk.torlatro.engine.graphics.mesh.MeshSlots;
import dk.torlatro.engine.math.Matrix;

public final class MeshNode extends ParentNode
{
	private static int typeId = DataReader.idOf("FFMeshNode");
	
    private int meshIndex;
    private int index;
    private boolean visible;
    private boolean initialized;
    private int slot;
    AnimTrack path;
    Matrix matrix;
		
	private void setMatrix(Matrix m) {
        matrix.set(m);
    }

    public MeshNode(ParentNode p) {
        super(p);
        index = -1;
        path = new AnimTrack();
        matrix = new Matrix();
    }

    public final void setSlot(int slotIdx) {
        slot = slotIdx;
    }

    /**
     * loop is stored in visible and deferred in initialized; a true deferred makes render skip
     * bounds gathering.
     */
    public final void init(int meshIdx, int idx, int slotIdx, boolean loop, boolean deferred, GroupNode g) {
        index = idx;
        meshIndex = meshIdx;
        visible = loop;
        initialized = deferred;
        slot = slotIdx;
        matrix = new Matrix();
        path.setBounds(MeshData.getBoundsMin(meshIdx, idx), MeshData.getBoundsMax(meshIdx, idx));
        path.transform(matrix);
        g.bounds.include(path.current());
    }

    @Override
    public final void applyTransform(Matrix m)
    {
        setMatrix(m);
    }

    @Override
    public final void dispose() {
        super.dispose();
        path = null;
    }

    @Override
    public final void render(boolean flag) {
        setMatrix(Renderer.currentMatrix());
        if(!initialized) {
            if(Renderer.groupStack.size() > 1) {
                initialized = false;
            }
            for(int j = 0; j < Renderer.groupStack.size(); j++) {
                GroupNode g = (GroupNode)Renderer.groupStack.get(j);
                if(g != null && g.bounds.isChanged()) {
                    path.transform(matrix);
                    g.bounds.include(path.current());
                }
            }
        }
        super.render(flag);
    }

    @Override
    public final int getTypeId() {
        return typeId;
    }

    @Override
    public final void update() {
    	int j = -1;
        float f = 0.0F;
        float f1 = 0.0F;
        boolean flag = false;
        Matrix m;
        // With an empty material stack, colour index -1, a zero offset and flag 0 go to the draw
        // call.
        if(Renderer.materialStack.size() != 0) {
            MaterialNode m2 = (MaterialNode)Renderer.materialStack.peek();
            j = m2.getColorIndex();
            f = m2.getTransform().get(3, 0);
            f1 = m2.getTransform().get(3, 1);
            if(m2.flag) {
                flag = true;
            }
        }
        MeshRenderer.draw(meshIndex, index, slot, matrix, Renderer.getViewMatrix(), j, f, f1, ((flag ? 1 : 0)));
        // The outline multiplies a copy by the view matrix, so the stored matrix is left as it
        // was.
        if(Renderer.drawMeshBounds) {
            m = new Matrix();
            m.set(matrix);
            m.multiply(Renderer.getViewMatrix());
            path.draw(0xff00ffff, m);
        }
        super.update();
    }

    @Override
    public final void flush() {
        MeshData.setTransform(meshIndex, index, matrix);
        super.flush();
    }

    public final void activateSlot()
    {
        int j = slot;
        // slot must be a valid index into MeshSlots.slots.
        MeshSlots.slots[j].state = 1;
    }
}
