package dk.torlatro.skeleton.d.c.screens;

/**
 * Show/hide state machine. show() and hide() start a 250-unit timer, and subclasses count it down
 * in update() using Main.clampedDelta.
 */
public class TransitionState {

    /** Current state of the panel: 0 hidden, 1 animating in, 2 shown, 3 animating out. */
    protected int state = 0;

    /** Timer used for animating between states. */
    protected int timer = 0;

    /** Location to animate to. */
    protected int targetY = 0;

    /** Where the animation started from. */
    protected int startY = 0;

    protected int height = 0;

    protected boolean finished;

    public TransitionState() {
        timer = 0;
        state = 0;
        targetY = 0;
        startY = 0;
    }

    public void reset() {
        timer = 0;
        state = 0;
        targetY = 0;
        startY = 0;
        finished = false;
    }

    public void release() {
    }

    public int update() {
        // no button pressed
        return 16777214;
    }

    public void show() {
        // Calling this while animating out reverses direction with a full timer.
        if (state == 2 || state == 1) return;

        timer = 250;
        state = 1;
    }

    public void hide() {
        // Calling this while animating in reverses direction with a full timer.
        if (state == 0 || state == 3) return;

        timer = 250;
        state = 3;
    }

    public void refresh() {
    }

    public final boolean isAnimating() {
        return state == 1 || state == 3;
    }

    public final int getState() {
        return state;
    }

    public final void markFinished() {
        finished = true;
    }

}
