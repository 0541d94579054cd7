/*
 * Actor whose first load becomes the base, with a MeshLayer put above its transform. While that
 * layer exists, each later load builds the model in a temporary Actor, wraps its transform, hangs
 * it under the layer and then disposes the temporary group. play and playAnim both route here, so
 * every load takes this path.
 */
package dk.torlatro.engine.scene;

public class MultiActor extends Actor
{

    MeshLayer secondary = null;

    @Override
    public void dispose() {
        super.dispose();
        secondary = null;
    }

    @Override
    public final void play(int i) {
        playAnimScaled(i, false, 0.0F);
    }

    @Override
    public final void playAnim(int i, boolean loop) {
        playAnimScaled(i, loop, 0.0F);
    }

    @Override
    public final void playAnimScaled(int i, boolean loop, float scale) {
        if(secondary != null) {
            Actor actor = new Actor();
            actor.playAnimScaled(i, loop, scale);
            ParentNode wrapper = new ParentNode(null);
            wrapper.insertAbove(actor.transform);
            wrapper.setParent(secondary);
            actor.transform.invalidate();
            actor.group.dispose();
            return;
        }
        super.playAnimScaled(i, loop, scale);
        ParentNode wrapper = new ParentNode(null);
        secondary = new MeshLayer(null);
        wrapper.insertAbove(transform);
        secondary.insertAbove(transform);
        secondary.setMesh(0);
    }

    /**
     * Needs a prior load, since only playAnimScaled sets secondary.
     */
    public final void playSecondary(int i, boolean loop) {
        secondary.play(i, loop);
    }
}
