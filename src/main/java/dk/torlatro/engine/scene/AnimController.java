/*
 * Scene node that plays one AnimTable animation by advancing an integer frame counter. While its
 * children update it sits on the Renderer's anim-controller stack, so descendant TransformNodes
 * can sample transforms from it. An animId of -1 means inactive. A non-looping animation's frame
 * is clamped at its length minus AnimTable.endOffset. It can own one AnimEventNode, which it
 * detaches and disposes when a new animation starts or another event node is set.
 */
package dk.torlatro.engine.scene;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.graphics.anim.AnimTable;
import dk.torlatro.timing.FrameClock;

public final class AnimController extends ParentNode {
    private boolean frozen;
    private boolean looping;
    private int animId;
    private int frame;
    /**
     * Holds the frame as of the last update or updateTime; hasChanged compares the current frame
     * against it.
     */
    private int lastFrame;
    private int length;
    private int initialFrame;
    private static int typeId = DataReader.idOf("FFAnimController");
    private AnimEventNode eventNode;

    public AnimController(ParentNode parent) {
        super(parent);
        this.animId = -1;
        this.frame = 0;
        this.lastFrame = 0;
        this.length = 0;
        this.frozen = false;
        this.looping = true;
    }

    @Override
    public final int getTypeId() {
        return typeId;
    }

    public final void start(int animId, int frame, boolean looping) {
        if (this.eventNode != null) {
            this.eventNode.detach();
            this.eventNode.dispose();
            this.eventNode = null;
        }
        this.animId = animId;
        this.frame = frame;
        this.initialFrame = frame;
        this.looping = looping;
        if (animId != -1) {
            // length changes only for a real animation, so start with -1 keeps the previous
            // length.
            this.length = AnimTable.getLength(animId);
        }
    }

    public final void stop() {
        this.animId = -1;
    }

    public final int advance(int framesToAdvance) {
        this.frame += framesToAdvance;
        // With length 100 and endOffset 2, a frame of 105 is clamped to 98. wrapFrame keeps that
        // value because it is not negative.
        if (!this.looping && this.frame > this.length - AnimTable.endOffset) {
            this.wrapFrame(this.length - AnimTable.endOffset);
        }
        return this.frame;
    }

    public final int getRemaining() {
        int remaining = 1;
        if (this.animId != -1) {
            int cutoff = AnimTable.getLength(this.animId) - AnimTable.endOffset;
            // Returns 0 before the cutoff and the frames past it afterwards, never less than 1.
            // With a cutoff of 98, frame 98 gives 1 and frame 103 gives 5. An inactive controller
            // gives 1.
            remaining = this.frame >= cutoff ? Math.max(this.frame - cutoff, 1) : 0;
        }
        return remaining;
    }

    /**
     * Adds whole lengths until the value is not negative: with length 100, -30 becomes 70. Only
     * negative values are changed.
     */
    public final int wrapFrame(int frame) {
        while (frame < 0) {
            frame += this.length;
        }
        this.frame = frame;
        return this.frame;
    }

    public final void freeze(boolean tick) {
        this.frozen = true;
    }

    public final void evaluate(int slot, Matrix matrix) {
        // A negative frame is sampled as frame 0.
        AnimTable.sampleTransform(this.animId, slot, Math.max(this.frame, 0), matrix);
    }

    public final boolean isActive() {
        return this.animId != -1;
    }

    @Override
    public final int getAnimId() {
        return this.animId;
    }

    public final int getLength() {
        return this.length;
    }

    public final int getFrame() {
        // Frame 250 with length 100 gives 50. The result is 0 while length is 0.
        return this.length == 0 ? 0 : this.frame % this.length;
    }

    public final boolean isLooping() {
        return this.looping;
    }

    public final void setEventNode(AnimEventNode eventNode) {
        if (this.eventNode != null) {
            this.eventNode.detach();
            this.eventNode.dispose();
            this.eventNode = null;
        }
        this.eventNode = eventNode;
    }

    public final boolean hasChanged() {
        return this.frame != this.lastFrame;
    }

    public final void updateTime() {
        this.lastFrame = this.frame;
        if (this.isActive() && AnimTable.isLoaded(this.animId) && !this.frozen && !Renderer.paused) {
            // Drops the low 16 bits of the clock speed and keeps whole frames, so 0x18000 gives 1.
            // A negative result is treated as 0.
            int delta = FrameClock.getSpeed() >> 16;
            this.frame = (delta < 0 ? 0 : delta) + this.frame;
            if (!this.looping && this.frame > this.length - AnimTable.endOffset) {
                this.frame = this.length - AnimTable.endOffset;
            }
        }
    }

    @Override
    public final void update(boolean notifyWorld) {
        this.lastFrame = this.frame;
        if (this.isActive()) {
            if (!AnimTable.isLoaded(this.animId)) {
                // While the animation is unloaded the frame does not advance, but children still
                // update with dirty set. A TransformNode child then asks AnimTable to load it.
                this.dirty = true;
                Renderer.pushAnimController(this);
                super.update(this.dirty);
                Renderer.popAnimController();
                return;
            }
            if (!this.frozen && !Renderer.paused) {
                // Uses the same 16-bit shift of the clock speed as updateTime.
                this.frame += FrameClock.getSpeed() >> 16;
                if (!this.looping && this.frame > this.length - AnimTable.endOffset) {
                    this.frame = this.length - AnimTable.endOffset;
                }
            }
            this.dirty = true;
            // The current model's skin is prepared only when its owner's flags are false.
            if (!Renderer.currentModel().getOwner().flags) {
                Renderer.currentModel().skin.prepare();
            }
        } else {
            this.dirty = notifyWorld;
        }
        // The push and pop bracket the children's update, so Renderer.currentAnimController
        // returns this controller inside it.
        Renderer.pushAnimController(this);
        super.update(this.dirty);
        Renderer.popAnimController();
        if (this.isActive()) {
            Renderer.currentModel().getOwner().finish();
        }
    }
}
