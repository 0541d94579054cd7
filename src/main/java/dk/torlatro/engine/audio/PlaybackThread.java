/*
 * Worker thread that keeps calling AudioManager.fillBuffer until asked to stop. The volatile state
 * field and this object's monitor coordinate it with callers. Each caller requests a state change
 * and then waits on the monitor until the thread reports the matching state: pauseAndWait waits
 * for paused, resumeAndWait for running or stopped, and stopAndWait for stopped. The loop checks
 * for a pause request only after each buffer, so a pause takes effect between buffers.
 */
package dk.torlatro.engine.audio;

public final class PlaybackThread extends Thread {
    // 0 running, 1 stop requested, 2 stopped, 3 paused, 4 pause requested, 5 resume requested
    private volatile int state = 2;

    @Override
    public final void run() {
        markRunning();
        // This is checked once per filled buffer, so a stop request takes effect after the current
        // fillBuffer returns.
        while (state != 1) {
            AudioManager.fillBuffer();
            if (state == 4) {
                holdInLoop();
            }
        }
        markStopped();
    }

    private synchronized void holdInLoop() {
        state = 3;
        notifyAll();
        try {
            // A stop request also wakes the parked thread. state stays 1, so the run loop exits
            // and markStopped runs.
            while (state != 5 && state != 1) {
                wait();
            }
            if (state == 5) {
                state = 0;
                notifyAll();
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    private synchronized void markStopped() {
        state = 2;
        notifyAll();
    }

    private synchronized void markRunning() {
        state = 0;
    }

    public final synchronized void resumeAndWait() {
        if (state == 3) {
            state = 5;
            notifyAll();
            try {
                while (state != 0 && state != 2) {
                    wait();
                }
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
    }

    public final synchronized void pauseAndWait() {
        if (state == 0) {
            state = 4;
            try {
                while (state != 3) {
                    wait();
                }
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
    }

    public final synchronized void stopAndWait() {
        // state starts at 2, so a thread that was never started returns here at once.
        if (state != 2) {
            state = 1;
            notifyAll();
            try {
                while (state != 2) {
                    wait();
                }
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
    }
}
