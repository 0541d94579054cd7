/*
 * Child of an AnimController that turns frame progress into Timeline time, so keyframe callbacks
 * fire as the animation passes them. The constructor registers this node with the controller,
 * which disposes any earlier event node, and builds a mode-2 timeline sized from the animation
 * length. Each update feeds the frame change since the last update into the timeline. dispose
 * clears every keyframe's callback, empties the list and unregisters the timeline if it was
 * registered.
 */
package dk.torlatro.engine.scene;

import dk.torlatro.engine.data.DataReader;

public final class AnimEventNode extends ParentNode {
    Timeline timeline;
    int lastTime;
    private static int typeId = DataReader.idOf("FFAnimEventNode");

    public AnimEventNode(AnimController animController) {
        super(animController);
        animController.setEventNode(this);
        // Timeline multiplies the duration by 1000, so a length of 100 becomes 0.1 here and 100.0
        // in the timeline.
        this.timeline = new Timeline(animController.getLength() / 1000.0f, 2, false);
        this.lastTime = 0;
    }

    @Override
    public final int getTypeId() {
        return typeId;
    }

    @Override
    public final void dispose() {
        int index = 0;
        Timeline tl = this.timeline;
        while (index < tl.keyframes.size()) {
            Keyframe k = (Keyframe)tl.keyframes.get(index);
            Callback callback = k.target;
            callback.handler = null;
            callback.userData = null;
            k.target = null;
            tl.keyframes.set(index, null);
            ++index;
        }
        tl.keyframes.clear();
        if (tl.registered) {
            TimelineRegistry.unregister(tl);
        }
        this.timeline = null;
        super.dispose();
    }

    public final Timeline getTimeline() {
        return this.timeline;
    }

    @Override
    public final void update(boolean notifyWorld) {
        AnimController anim = (AnimController)this.parent;
        float dt = (float)(anim.getFrame() - this.lastTime) / 1000.0f;
        this.timeline.advance(dt);
        // Stores the wrapped frame, so the next delta is measured from it.
        this.lastTime = anim.getFrame();
    }
}
