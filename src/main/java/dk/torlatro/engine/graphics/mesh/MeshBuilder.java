package dk.torlatro.engine.graphics.mesh;

/**
 * Handles of dynamic meshes that the GL store bakes flushed parts into between begin and end. The
 * placeholder renderer draws each part where it stands, so a handle carries no geometry.
 */
public final class MeshBuilder {

    private static int nextHandle = 1;

    public static int create() {
        return nextHandle++;
    }

    public static void begin(int handle) {
    }

    public static void end() {
    }

    public static void release(int handle) {
    }
}
