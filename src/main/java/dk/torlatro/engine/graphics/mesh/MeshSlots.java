package dk.torlatro.engine.graphics.mesh;

/**
 * Texture slots that mesh parts draw with; state 1 = active.
 */
public final class MeshSlots {

    public static final class Slot {
        public int state;
    }

    public static final Slot[] slots = new Slot[256];

    static {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot();
        }
    }
}
