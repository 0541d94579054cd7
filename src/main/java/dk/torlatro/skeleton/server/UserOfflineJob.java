/*
 * Tells the server that a user went offline and settles the AsyncTask2 handler; the constructor is
 * package-private, so only code in this package can create the job.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

public final class UserOfflineJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public String userId = null;
    public String payload = null;

    UserOfflineJob(ThemeParkSoap client, String userId, String payload) {
        this.client = client;
        this.userId = userId;
        this.payload = payload;
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // userId "u5" yields "userwentoffline/u5/themeuser/"; the request body is empty.
        String path = "userwentoffline/" + this.userId + "/themeuser/";
        String body = "";
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        if (!response.isSuccessful()) {
            task.fail(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            // A reply that passes the error check becomes the task result before complete.
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            task.complete();
        }

    }
}
