package dk.torlatro.engine.task;

/**
 * A task whose result is text: the reply body of a request, or the "NNN: reason" that
 * ThemeParkSoap.applyErrorWithIgnores writes for an error reply.
 */
public class AsyncTask2 extends EventHandler {
    public String result;
}
