package dk.torlatro.engine.graphics.gl;

/**
 * The GL context the surface attaches to. The frame is a Bitmap drawn by Canvas2 (see README), so
 * there is no device to attach, refresh or begin a frame on.
 */
public final class GLContext {

    public static void attach() {
    }

    public static void refresh() {
    }

    public static void beginFrame() {
    }
}
