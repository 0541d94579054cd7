/*
 * Posts a timer request for a timer id within a world instance, both given as strings, and reports
 * the reply on the AsyncTask2 handler.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

public final class TimersJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public String timerId = null;
    public String worldInstanceId = null;

    public TimersJob(ThemeParkSoap client, String timerId, String worldInstanceId) {
        this.client = client;
        this.timerId = timerId;
        this.worldInstanceId = worldInstanceId;
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // Both ids are inserted as is: timer "t1" and instance "8" give
        // "timers/t1/worldinstance/8/"; a null id becomes "null" in the path.
        String path = "timers/" + this.timerId + "/worldinstance/" + this.worldInstanceId + "/";
        String body = "";
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        if (!response.isSuccessful()) {
            // Only this branch skips complete; the reply's error code and message are forwarded
            // unchanged.
            task.fail(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            task.complete();
        }

    }
}
