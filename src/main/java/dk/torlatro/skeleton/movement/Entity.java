/*
 * Base game object whose id comes from a static counter; loadState replaces the id with the saved
 * one and moves the counter past it, so ids created later do not collide.
 */
package dk.torlatro.skeleton.movement;

import dk.torlatro.skeleton.server.GameObjectState;

public class Entity {
    protected static int nextId = 0;
    protected int id = nextId++;
    private boolean active = false;

    public final int getId() {
        return this.id;
    }

    public void loadState(GameObjectState saved) {
        this.id = saved.localId;
        Entity.nextId = Math.max(nextId, this.id + 1);
    }

    public boolean acceptsType(int typeId) {
        return typeId == 0;
    }

    public int getType() {
        return 0;
    }
}
