package dk.torlatro.android.wallpaper.scene;

public final class Camera {
    final Renderer owner;
    public float offsetX;
    public float offsetY;
    public float cameraWidth;
    public float cameraHeight;
    public float halfWidth;
    public float baseY;

    public Camera(Renderer renderer) {
        this.owner = renderer;
    }

    // Parallax projection: the factor scales how far the camera offset shifts the base coordinate.
    public final float toScreenX(float base, float factor) {
        float center = this.halfWidth;
        // With halfWidth 240, offsetX 40 and factor 0.5, base 10 maps to 110; factor 0 leaves the
        // base unmoved.
        return (center - this.offsetX) * factor + base;
    }
}
