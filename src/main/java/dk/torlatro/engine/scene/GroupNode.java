/*
 * Root node of an actor's subtree, carrying its gathered bounds and a byte of state bits. render
 * does nothing while paused, enqueues the owner when it is the outermost group, and keeps itself
 * on Renderer.groupStack while children render so that MeshNodes can grow its bounds. Afterwards
 * it runs any pending bounds refresh on the owner and marks the bounds unchanged. update likewise
 * pushes the group when the updating bit is set, optionally draws the bounds, and records the
 * renderer's frame.
 */
package dk.torlatro.engine.scene;

import dk.torlatro.engine.data.DataReader;

public final class GroupNode extends ParentNode {

	private static int typeId = DataReader.idOf("FFGroupContainer");

    public Actor owner;
    public AnimTrack bounds;
    private int index;
    // State bits: 1 refresh owner bounds, 2 always draw bounds, 4 dirty, 8 updating, 0x10 paused, 0x20 deferred
    private byte flags;
    private int frame;
    public Vector2 frontQueue;
    public Vector2 backQueue;
	
    @Override
    public final int getTypeId()
    {
        return typeId;
    }

	public GroupNode(ParentNode p) {
		super(p);
        bounds = new AnimTrack();
        bounds.reset();
        index = -1;
        // Starts with only the updating bit set, so update walks the children at once and nothing
        // is paused or selected.
        flags = 8;
        frame = -1;
        frontQueue = new Vector2();
        backQueue = new Vector2();
	}

	public final void init(int i, Actor actor) {
        index = i;
        owner = actor;
    }

    public final void setSelected(boolean b) {
        if (b) {
        	flags |= 1;
        } else {
        	flags &= ~1;
        }
    }

    @Override
    public final void dispose() {
        owner = null;
        if (bounds != null) {
            bounds.release();
            bounds = null;
        }
        super.dispose();
    }

    /**
     * pause and resume pass the owner to the renderer as well as flipping the paused bit, so init
     * should have set the owner.
     */
    public final void pause() {
        flags |= 0x10;
        Renderer.pauseActor(owner);
    }

    public final boolean isPaused() {
        return (flags & 0x10) != 0;
    }

    public final void resume() {
    	flags &= ~0x10;
        Renderer.resumeActor(owner);
    }

    @Override
    public final void render(boolean flag) {
        if ((flags & 0x10) != 0)
        {
            return;
        }
        if(Renderer.groupStack.size() == 0) {
            Renderer.actorQueue.add(owner);
        }
        Renderer.pushGroup(this);
        super.render(flag);
        Renderer.popGroup();
        // The refresh runs after the children rendered, so it uses the bounds gathered in this
        // pass. The bit is then cleared, so each request triggers one refresh.
        if((flags & 1) != 0) {
            owner.updateBounds();
            setSelected(false);
        }
        bounds.setChanged(false);
    }

    public final boolean isDirty() {
        return (flags & 4) != 0;
    }

    public final boolean isSelected() {
        return (flags & 1) != 0;
    }

    public final void markDirty(boolean b) {
    	flags |= 4;
    }

    @Override
    public final void update() {
        if ((flags & 8) != 0) {
            Renderer.pushGroup(this);
            if ((Renderer.drawGroupBounds) || ((flags & 2) != 0))
            {
                bounds.draw(-1, Renderer.getViewMatrix());
            }
            super.update();
            Renderer.popGroup();
            frame = Renderer.getFrame();
        }
    }

    public final void setDeferred() {
    	flags |= 0x20;
    }

    public final Actor getOwner() {
        return owner;
    }
}
