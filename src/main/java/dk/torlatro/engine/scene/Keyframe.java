/*
 * Links a callback to the timeline time at which it fires, plus an index.
 */
package dk.torlatro.engine.scene;

public final class Keyframe {
    public Callback target;
    public float time;
    public int index;

    public Keyframe(Callback target, float time, int index) {
        this.target = target;
        this.time = time;
        this.index = index;
    }
}
