/*
 * Posts an xp-progress step for a numeric id and records the outcome on the AsyncTask2 handler
 * that run receives.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

/**
 * Posts an xp-progress request with an empty body; execute() holds the calling thread until the
 * reply arrives.
 */
public final class XpProgressJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public int xpProgressId;

    public XpProgressJob(ThemeParkSoap client, int xpProgressId) {
        this.client = client;
        this.xpProgressId = xpProgressId;
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // xpProgressId 3 gives "xpprogress/3/themeuser/", appended to the client's base URL and
        // sent with the client's params.
        String path = "xpprogress/" + this.xpProgressId + "/themeuser/";
        String body = "";
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        // A failed request is reported through fail with the reply's code and message and never
        // reaches complete; a received reply always reaches complete, with result set only when
        // applyErrorWithIgnores returns false.
        if (!response.isSuccessful()) {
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
