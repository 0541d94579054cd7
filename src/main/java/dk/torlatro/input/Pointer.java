package dk.torlatro.input;

/**
 * Represents a single touch pointer with position, delta (movement accumulated
 * since the last snapshot), and a lifecycle state.
 *
 * <p>{@link TouchSlots} uses instances both for its live slots and for its
 * {@code snapshot} array.
 *
 * <p>All fields are public for direct access by {@link TouchDispatcher} and
 * {@link TouchSlots}.
 */
public final class Pointer {

    public int id;
    public int x;
    public int y;
    public int dx;
    public int dy;
    /**
     * A new Pointer starts at 0, which is TouchSlots.STATE_EMPTY, so fresh slots are free.
     */
    public int state = 0;
}
