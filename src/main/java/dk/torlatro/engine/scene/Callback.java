package dk.torlatro.engine.scene;

/**
 * The target of a keyframe: when the timeline crosses the keyframe, invoke() runs draw().
 */
public abstract class Callback {

    public Object handler;
    public Object userData;
    public Timeline timeline;

    public Callback(ParentNode node) {
        handler = node;
    }

    public void invoke() {
        draw();
    }

    public abstract void draw();
}
