package dk.torlatro.skeleton.server;

import dk.torlatro.core.async.AsyncJob;
import dk.torlatro.core.async.AsyncTask2;
import dk.torlatro.core.async.EventHandler;
import dk.torlatro.core.net.HttpRequests;
import dk.torlatro.core.net.RequestMethod;

/**
 * Posts an xp-progress request with an empty body; runBlocking holds the calling thread until the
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
    public final void execute(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // For xpProgressId 3 the path is "xpprogress/3/themeuser/".
        String path = "xpprogress/" + this.xpProgressId + "/themeuser/";
        String body = "";
        AsyncTask2 response;
        (response = HttpRequests.create(this.client.mayhemUrl + path, body, RequestMethod.POST, this.client.params)).runBlocking();
        if (!response.isSuccessful()) {
            task.setError(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            // When the reply carries an error, result stays unset but the task is still completed.
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            task.complete();
        }

    }
}
