package dk.torlatro.engine.scene;

/**
 * A node of the pick tree: the hitboxes that lie inside its rectangle.
 */
public final class HitboxGroup {

    public HitboxGroup parent;
    public final ObjectList hitboxes = new ObjectList();
    private final int x, y, width, height;

    public HitboxGroup(HitboxGroup parent, int x, int y, int w, int h) {
        this.parent = parent;
        this.x = x;
        this.y = y;
        width = w;
        height = h;
    }

    public final void insert(Hitbox h) {
        hitboxes.add(h);
        h.group = this;
    }

    public final void remove(Hitbox h) {
        int i = hitboxes.indexOf(h);
        if (i >= 0) {
            hitboxes.removeAt(i);
        }
        h.group = null;
    }

    /** Whether h lies wholly inside this group's rectangle. */
    public final boolean contains(Hitbox h) {
        return h.x >= x && h.y >= y && (long) h.x + h.width <= (long) x + width && (long) h.y + h.height <= (long) y + height;
    }
}
