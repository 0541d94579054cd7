package dk.torlatro.engine.scene;

/**
 * A switch node: of its children only the selected one takes part in the passes, and none while
 * disabled.
 */
public final class MeshLayer extends ParentNode {

    private int selected = -1;
    private boolean enabled = true;

    public MeshLayer(ParentNode parent) {
        super(parent);
    }

    public final void setMesh(int i) {
        selected = i;
    }

    /** Shows child i; an animation of the overlay is one of its children. */
    public final void play(int i, boolean loop) {
        setMesh(i);
    }

    public final void setEnabled(boolean b) {
        enabled = b;
    }

    /** Bit i is set when child i shows. */
    public final int getFlags() {
        return enabled && selected >= 0 ? 1 << selected : 0;
    }

    private ParentNode shown() {
        return enabled && selected >= 0 && selected < children.size() ? children.get(selected) : null;
    }

    @Override
    public final void update(boolean notifyWorld) {
        ParentNode c = shown();
        if (c != null) {
            c.dirty |= notifyWorld;
            c.applyTransform(Renderer.currentMatrix());
            c.update();
        }
    }

    @Override
    public final void render(boolean flag) {
        ParentNode c = shown();
        if (c != null) {
            c.render(flag);
        }
    }
}
