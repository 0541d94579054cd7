/*
 * Provides an actor whose visuals are split between a PeopleNode handle, which takes parenting,
 * colour and flushing, and a MeshLayer created on the first playAnimScaled. Later playAnimScaled
 * calls run the base animation on a temporary instance that shares both references and add its
 * mesh node to the same layer. The mesh-related methods assume the layer already exists.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.scene.MeshLayer;
import dk.torlatro.engine.scene.ParentNode;

public final class HandymanMeshNode extends Actor {
    PeopleNode nodeHandle;
    MeshLayer meshBinding;
    boolean isCopy;

    public HandymanMeshNode() {
        // The handle's world is this actor.
        this.nodeHandle = new PeopleNode(null);
        this.nodeHandle.setWorld(this);
        this.meshBinding = null;
        this.isCopy = false;
    }

    /**
     * Shares the handle and the mesh binding by reference; it is used only inside playAnimScaled.
     */
    private HandymanMeshNode(HandymanMeshNode bSource) {
        this.isCopy = true;
        this.nodeHandle = bSource.nodeHandle;
        this.meshBinding = bSource.meshBinding;
    }

    @Override
    public final void dispose() {
        super.dispose();
        this.nodeHandle.dispose();
        this.nodeHandle = null;
        // meshBinding is created only by playAnimScaled, so dispose, setVisible and setMeshIndex
        // expect that method to have run first.
        this.meshBinding.dispose();
        this.meshBinding = null;
    }

    @Override
    public final void playAnimScaled(int bAnimId, boolean bNoBlend, float bPriority) {
        int meshNodeId = DataReader.idOf("FFMeshNode");
        // The first call runs the base animation setup on this node, then builds the mesh layer
        // from the child with the FFMeshNode id and selects mesh 0.
        if (this.meshBinding == null) {
            super.playAnimScaled(bAnimId, bNoBlend, bPriority);
            ParentNode parentNode = new ParentNode(null);
            this.meshBinding = new MeshLayer(null);
            ParentNode root = this.group.findChild(meshNodeId);
            parentNode.addChild(root);
            this.meshBinding.addChild(root);
            this.meshBinding.setMesh(0);
            return;
        }
        // A copy sharing this node's mesh binding plays the animation and is then discarded
        HandymanMeshNode handymanMeshNode = new HandymanMeshNode(this);
        handymanMeshNode.playAnimScaledBase(bAnimId, bNoBlend, bPriority);
        ParentNode parentNode = new ParentNode(null);
        ParentNode root = handymanMeshNode.group.findChild(meshNodeId);
        parentNode.addChild(root);
        this.meshBinding.addChild(root);
        // The copy's group is updated before finish, after its mesh node has been added to this
        // node's binding.
        handymanMeshNode.group.update();
        handymanMeshNode.finish();
    }

    @Override
    public final void attachTo(ParentNode node) {
        // The animation source is set only while the node is detached.
        if (this.nodeHandle.getParent() == null) {
            this.nodeHandle.setWorld(this);
        }
        this.nodeHandle.setParent(node);
    }

    public final void setVisible(boolean flag) {
        this.meshBinding.setEnabled(flag);
    }

    @Override
    public final void setScale(float rx, float ry, float rz) {
        // The three values are passed to the handle's setColor.
        this.nodeHandle.setColor(rx, ry, rz);
    }

    @Override
    public final ParentNode getParentNode() {
        return this.nodeHandle.getParent();
    }

    public final void setMeshIndex(int meshRef) {
        this.meshBinding.setMesh(meshRef);
    }

    @Override
    public final void detach() {
        this.nodeHandle.setParent(null);
        super.detach();
    }

    @Override
    public final void update() {
        this.nodeHandle.flush();
    }

    /**
     * Returns null until the first playAnimScaled.
     */
    public final MeshLayer ensureLayer() {
        return this.meshBinding;
    }

    // Runs the base Actor animation setup on this instance, bypassing the override above
    private void playAnimScaledBase(int bAnimId, boolean bNoBlend, float bPriority) {
        super.playAnimScaled(bAnimId, bNoBlend, bPriority);
    }
}
