/*
 * Time track that fires keyframe callbacks as its time passes them. advance moves time forward, or
 * backward when direction is nonzero, and invokes each keyframe whose time lies in the interval
 * just crossed. Past the end, mode 1 fires every keyframe, marks the timeline finished and
 * unregisters it; mode 3 reverses direction; any other mode wraps back to the start.
 */
package dk.torlatro.engine.scene;

public final class Timeline {
    public int mode;
    public int direction;
    public boolean finished;
    public float duration;
    public ObjectList keyframes;
    public float time = 0.0f;
    public float invDuration;
    public boolean registered;

    public Timeline(float duration, int type, boolean destroyOnComplete) {
        // The duration is stored times 1000, and invDuration holds its reciprocal.
        this.duration = duration * 1000.0f;
        this.invDuration = 1.0f / this.duration;
        this.keyframes = new ObjectList();
        this.mode = type;
        this.registered = false;
        this.direction = 0;
        this.finished = false;
    }

    public final void advance(float speed) {
        int index = 0;
        float prevTime = this.time;
        if (this.direction != 0) {
            speed = - speed;
        }
        this.time += speed;
        if (this.time < 0.0f) {
            // XOR with all bits set turns 0 into -1 and -1 into 0. Time below zero is clamped to 0
            // and the direction flips, so the next advance moves forward again.
            this.direction ^= 0xFFFFFFFF;
            this.time = 0.0f;
            prevTime = 0.0f;
        }
        if (this.time > this.duration) {
            if (this.mode == 1) {
                if (this.registered) {
                    TimelineRegistry.unregister(this);
                }
                this.finished = true;
                int i = 0;
                while (i < this.keyframes.size()) {
                    ((Keyframe)this.keyframes.get(i)).target.invoke();
                    ++i;
                }
                return;
            }
            if (this.mode == 3) {
                this.direction ^= 0xFFFFFFFF;
                this.time = this.duration;
                prevTime = this.duration;
            } else {
                // With duration 100 and time 130, time becomes 30 and prevTime 0, so keyframes in
                // [0, 30) fire.
                this.time -= this.duration;
                prevTime = 0.0f;
            }
        }
        while (index < this.keyframes.size()) {
            Keyframe keyframe = (Keyframe)this.keyframes.get(index);
            // Going forward the crossed interval is [prevTime, time). Going backward it is (time,
            // prevTime], so a keyframe on a boundary fires only once per pass.
            if (this.direction == 0) {
                if (keyframe.time >= prevTime && keyframe.time < this.time) {
                    keyframe.target.invoke();
                }
            } else if (keyframe.time > this.time && keyframe.time <= prevTime) {
                keyframe.target.invoke();
            }
            ++index;
        }
    }
}
