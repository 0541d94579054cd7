package dk.torlatro.engine.graphics.anim;

import dk.torlatro.engine.math.Matrix;

/**
 * The animation cache. The pack holds no animation data, so no animation ever loads: controllers
 * keep their nodes at the rest pose and every length is 0.
 */
public final class AnimTable {

    /** Frames cut from the end of a non-looping animation. */
    public static int endOffset = 0;
    /** Memory held by loaded animations, and how many there are. */
    public static int totalBytes;
    public static int count;
    private static int limit;
    private static int quality;

    public static boolean isLoaded(int id) {
        return false;
    }

    public static void load(int id) {
        load(id, false);
    }

    public static void load(int id, boolean keep) {
    }

    public static int getLength(int id) {
        return 0;
    }

    /** The rest pose: identity. */
    public static void sampleTransform(int id, int slot, int frame, Matrix out) {
        out.setIdentity();
    }

    public static Matrix getLocatorTransform(int levelSlot, int locator, int frame) {
        return new Matrix();
    }

    public static void setLimit(int bytes) {
        limit = bytes;
    }

    public static void setQuality(int percent) {
        quality = percent;
    }
}
