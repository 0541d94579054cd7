package dk.torlatro.skeleton.server;

import dk.torlatro.core.async.AsyncJob;
import dk.torlatro.core.async.AsyncTask2;
import dk.torlatro.core.async.EventHandler;
import dk.torlatro.core.net.HttpRequests;
import dk.torlatro.core.net.RequestMethod;

/**
 * Posts a move request with an empty body and reports through the handler, which must be an
 * AsyncTask2 or the cast throws.
 */
public final class MoveToJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public int worldInstanceId;
    public int targetId = 0;

    public MoveToJob(ThemeParkSoap client, int worldInstanceId, int targetId) {
        this.client = client;
        this.worldInstanceId = worldInstanceId;
        this.targetId = targetId;
    }

    @Override
    public final void execute(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // Target comes before world instance: targetId 5 in instance 9 gives
        // "moveto/5/worldinstance/9".
        String path = "moveto/" + this.targetId + "/worldinstance/" + this.worldInstanceId;
        String body = "";
        AsyncTask2 response;
        (response = HttpRequests.create(this.client.mayhemUrl + path, body, RequestMethod.POST, this.client.params)).runBlocking();
        // On transport failure only setError runs.
        if (!response.isSuccessful()) {
            task.setError(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            task.complete();
        }

    }
}
