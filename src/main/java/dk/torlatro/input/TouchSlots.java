package dk.torlatro.input;

/**
 * Core touch tracking engine — manages a pool of 5 touch pointers.
 *
 * <p>Each slot stores a pointer ID, screen coordinates, delta (accumulated
 * movement since last snapshot), and a lifecycle state:
 * <ul>
 *   <li>STATE_EMPTY  (0) — slot is free</li>
 *   <li>STATE_PRESS  (1) — finger just touched down</li>
 *   <li>STATE_MOVE   (2) — finger is held and moved</li>
 *   <li>STATE_RELEASE (3) — finger just lifted</li>
 *   <li>TAP          (4) — finger lifted while the slot was still in STATE_PRESS</li>
 * </ul>
 *
 * <p>{@link #advance()} transitions states (PRESS→MOVE, RELEASE/TAP→EMPTY)
 * and copies the live slots into {@link #snapshot}. It is called through
 * {@link TouchDispatcher#dispatch()}.
 */
public final class TouchSlots {
    // --- Slot state constants ---
    static final int STATE_EMPTY = 0;              // Slot is free / available
    static final int STATE_PRESS = 1;              // Finger just touched down
    static final int STATE_MOVE = 2;               // Finger is held and moved
    static final int STATE_RELEASE = 3;            // Finger just lifted
    static final int TAP = 4;                      // Lifted while still in STATE_PRESS

    private static final int MAX_SLOTS = 5;

    /**
     * Both arrays are filled only by init(); until it runs, every lookup dereferences null. Index
     * i of snapshot always mirrors slot i.
     */
    private static Pointer[] slots = new Pointer[MAX_SLOTS];
    public static Pointer[] snapshot = new Pointer[MAX_SLOTS];

    // Find the slot currently tracking a given pointer ID, or null
    private static Pointer findSlot(int pointerId) {
        // Only occupied slots match, so an emptied slot never captures a new finger with the same
        // id.
        for (int i = 0; i < MAX_SLOTS; i++)
            if (slots[i].state != STATE_EMPTY && slots[i].id == pointerId)
                return slots[i];
        return null;
    }

    // Initialise the slot pool and snapshot arrays
    public static void init() {
        for (int i = 0; i < slots.length; i++)
            slots[i] = new Pointer();

        for (int i = 0; i < snapshot.length; i++)
            snapshot[i] = new Pointer();
    }

    // Register a new touch-down event into the next empty slot
    public static void pressSlot(int pointerId, int x, int y) {
        Pointer slot = findSlot(pointerId);
        // A press for an id that is already tracked is ignored, keeping its original press point
        // and state.
        if (slot == null) {
            for (int i = 0; i < MAX_SLOTS; i++)
                if (slots[i].state == STATE_EMPTY) {
                    slot = slots[i];
                    break;
                }

            // With all five slots busy the extra finger is dropped, and its later moves and
            // release find no slot either.
            if (slot == null)
                return;

            slot.id = pointerId;
            slot.x = x;
            slot.y = y;
            slot.dx = 0;
            slot.dy = 0;
            slot.state = STATE_PRESS;
        }
    }

    // Transition slot lifecycle states and refresh the snapshot.
    // Called through TouchDispatcher.dispatch().
    public static void advance() {
        for (int i = 0; i < MAX_SLOTS; i++) {
            // Transitions key off the snapshot, so a state only advances after one dispatch has
            // seen it. The live-state check skips slots that changed since then, such as a PRESS
            // that became TAP.
            switch (snapshot[i].state) {
                case STATE_PRESS:
                    // PRESS  — the dispatcher has now seen this press.
                    // Advance to MOVE so subsequent moves are tracked.
                    if (slots[i].state == STATE_PRESS)
                        slots[i].state = STATE_MOVE;
                    break;
                case STATE_RELEASE:
                case TAP:
                    // RELEASE / TAP — the dispatcher has now seen this release.
                    // Clear the slot so it can be reused.
                    if (slots[i].state == STATE_RELEASE || slots[i].state == TAP)
                        slots[i].state = STATE_EMPTY;
                    break;
                default:
                    break;
            }

            snapshot[i].id = slots[i].id;
            snapshot[i].x = slots[i].x;
            snapshot[i].y = slots[i].y;
            snapshot[i].dx = slots[i].dx;
            snapshot[i].dy = slots[i].dy;
            snapshot[i].state = slots[i].state;

            // Deltas restart after each copy, so snapshot dx/dy hold the movement since the
            // previous advance.
            if (slots[i].state != STATE_EMPTY) {
                slots[i].dx = 0;
                slots[i].dy = 0;
            }
        }
    }

    // Update a slot's position as the finger drags across the screen
    public static void moveSlot(int pointerId, int x, int y) {
        Pointer slot = findSlot(pointerId);
        // Moves are ignored while in PRESS. x and y stay at the press point, so the first accepted
        // move's delta still includes that distance.
        if (slot != null && (slot.state != STATE_PRESS)) {
            slot.dx += x - slot.x;
            slot.dy += y - slot.y;
            slot.x = x;
            slot.y = y;
        }
    }

    // Mark a slot as released (or tap if it is still in the press state)
    public static void releaseSlot(int pointerId, int x, int y) {
        Pointer slot = findSlot(pointerId);
        if (slot != null) {
            slot.dx += x - slot.x;
            slot.dy += y - slot.y;
            slot.x = x;
            slot.y = y;
            // A finger lifted before an advance moved it out of PRESS becomes TAP instead of
            // RELEASE.
            if (slot.state == STATE_PRESS)
                slot.state = TAP;
            else
                slot.state = STATE_RELEASE;
        }
    }
}
