package dk.torlatro.engine.task;

/**
 * The work of a task. run is called on the task's thread and reports back through the handler:
 * complete() on success, fail(code, message) on failure.
 */
public interface AsyncJob {
    void run(EventHandler handler);
}
