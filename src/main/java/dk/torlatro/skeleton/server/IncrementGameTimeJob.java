/*
 * Asks the server to advance game time by a number of seconds and reports the outcome through the
 * handler, which must be an AsyncTask2 or the cast in run throws ClassCastException.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

public final class IncrementGameTimeJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public int seconds;

    public IncrementGameTimeJob(ThemeParkSoap client, int seconds) {
        this.client = client;
        this.seconds = seconds;
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // With seconds = 60 the path is "incrementgametime/60/themeuser/", appended to the
        // client's base URL; the body stays empty.
        String path = "incrementgametime/" + this.seconds + "/themeuser/";
        String body = "";
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        if (!response.isSuccessful()) {
            task.fail(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            // The reply text is kept as the task result only when applyErrorWithIgnores returns
            // false; complete runs in both cases.
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            task.complete();
        }

    }
}
