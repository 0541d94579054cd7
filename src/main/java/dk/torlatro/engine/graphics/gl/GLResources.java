package dk.torlatro.engine.graphics.gl;

/**
 * GPU textures and buffers to upload again after a pause. Draw keeps its images in memory, so
 * there is nothing to reload.
 */
public final class GLResources {

    public static void reload() {
    }
}
