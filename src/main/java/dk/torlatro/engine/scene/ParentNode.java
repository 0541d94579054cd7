package dk.torlatro.engine.scene;

import dk.torlatro.engine.math.Matrix;

/**
 * Base of every scene node: a parent, children and the passes over them. The render pass runs
 * first (bounds, actor queue; BaseNode pushes its world matrix for the children), then the update
 * pass (world matrices, animation, drawing), in which each child gets its parent's world matrix
 * through applyTransform before it updates.
 */
public class ParentNode {

    public ParentNode parent;
    public boolean dirty;
    public NodeList children = new NodeList();

    public ParentNode(ParentNode parent) {
        setParent(parent);
    }

    public ParentNode getParent() {
        return parent;
    }

    /** Moves this node under p (null detaches it). */
    public final void setParent(ParentNode p) {
        if (parent != null) {
            NodeList siblings = parent.children;
            for (int i = 0; i < siblings.size(); i++) {
                if (siblings.get(i) == this) {
                    siblings.removeAt(i);
                    break;
                }
            }
        }
        parent = p;
        if (p != null) {
            p.children.add(this);
        }
        dirty = true;
    }

    public final void addChild(ParentNode n) {
        n.setParent(this);
    }

    public final void detach() {
        setParent(null);
    }

    /** Puts this node between n and n's parent. */
    public final void insertAbove(ParentNode n) {
        ParentNode p = n.parent;
        n.setParent(this);
        setParent(p);
    }

    public final int getChildCount() {
        return children.size();
    }

    public final ParentNode getChildAt(int i) {
        return children.get(i);
    }

    /** The first node below this one whose part id is id, or null. */
    public final ParentNode findChild(int id) {
        for (int i = 0; i < children.size(); i++) {
            ParentNode c = children.get(i);
            if (c instanceof BaseNode && ((BaseNode) c).id == id) {
                return c;
            }
            ParentNode found = c.findChild(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public int getTypeId() {
        return 0;
    }

    /** The id of the animation this node plays; -1 for none. */
    public int getAnimId() {
        return -1;
    }

    /** Detaches this node and disposes of everything below it. */
    public void dispose() {
        detach();
        while (children.size() > 0) {
            children.get(children.size() - 1).dispose();
        }
    }

    /** The parent's world matrix, handed down before this node updates. */
    public void applyTransform(Matrix m) {
    }

    public void update() {
        update(dirty);
    }

    /** Updates the children; notifyWorld marks them dirty, as their parent's matrix moved. */
    public void update(boolean notifyWorld) {
        for (int i = 0; i < children.size(); i++) {
            ParentNode c = children.get(i);
            c.dirty |= notifyWorld;
            c.applyTransform(Renderer.currentMatrix());
            c.update();
        }
    }

    public void render(boolean flag) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).render(flag);
        }
    }

    public void flush() {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).flush();
        }
    }
}
