package dk.torlatro.engine.task;

/**
 * Runs one job and keeps how it ended. start() runs it on a thread of its own, to be polled with
 * isFinished() or waited for with join(); execute() runs it on the calling thread. A task may be
 * started again, which runs the job anew.
 */
public class EventHandler {
    private AsyncJob job;
    private volatile boolean started;
    private volatile boolean finished;
    private volatile boolean successful;
    private volatile int errorCode;
    private volatile String errorMessage;

    public final void setJob(AsyncJob job) {
        this.job = job;
    }

    public final void start() {
        started = true;
        finished = false;
        new Thread(new Runnable() {
            public void run() {
                runJob();
            }
        }, "task").start();
    }

    /** Runs the job on the calling thread and returns when it is done. */
    public final void execute() {
        started = true;
        finished = false;
        runJob();
    }

    private void runJob() {
        try {
            job.run(this);
        } catch (Throwable e) {
            fail(-1, String.valueOf(e));
        }
    }

    public final synchronized void join() {
        while (!finished) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public final synchronized void complete() {
        successful = true;
        finished = true;
        notifyAll();
    }

    /** Ends the task as failed; the job does not call complete() after it. */
    public final synchronized void fail(int code, String message) {
        errorCode = code;
        errorMessage = message;
        successful = false;
        finished = true;
        notifyAll();
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final boolean isSuccessful() {
        return successful;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }
}
