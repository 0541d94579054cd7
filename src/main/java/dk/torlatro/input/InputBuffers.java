package dk.torlatro.input;

/**
 * Scratch buffers for input processing.
 *
 * <p>Both arrays are empty and {@link #clear()} does nothing.
 */
public final class InputBuffers {

    /** Int scratch buffer. */
    private static int[] intBuffer = new int[0];
    /** Boolean scratch buffer. */
    private static boolean[] flagBuffer = new boolean[0];

    /** No-op. */
    public static void clear() {
    }
}
