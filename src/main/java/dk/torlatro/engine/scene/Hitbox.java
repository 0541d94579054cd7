package dk.torlatro.engine.scene;

/**
 * An actor's touch rectangle in world units, kept in a HitboxGroup.
 */
public final class Hitbox {

    public final Actor actor;
    public int x, y, width, height;
    public HitboxGroup group;

    public Hitbox(Actor actor, int x, int y, int w, int h) {
        this.actor = actor;
        setBounds(x, y, w, h);
    }

    public final void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
    }
}
