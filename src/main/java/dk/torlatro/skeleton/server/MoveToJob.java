/*
 * Requests a move to a target within a world instance, posting to the client's base URL with the
 * client's params and settling the AsyncTask2 passed in as the handler.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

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
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // For targetId 5 and worldInstanceId 9 the path is "moveto/5/worldinstance/9", with no
        // trailing slash after the instance id.
        String path = "moveto/" + this.targetId + "/worldinstance/" + this.worldInstanceId;
        String body = "";
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        // A transport failure only calls fail with the reply's code and message; complete is
        // reached only on the success branch.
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
