package dk.torlatro.engine.task;

/**
 * A task whose result is an object its job builds (the loaded park, the migration itself).
 */
public class AsyncRequest extends EventHandler {
    public Object result;
}
