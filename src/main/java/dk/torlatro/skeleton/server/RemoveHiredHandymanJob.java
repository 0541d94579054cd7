/*
 * Asks the server to remove a hired handyman identified by handyman id and local id, settling the
 * AsyncTask2 handler and, on transport failure, also stopping the handyman session.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.skeleton.quest.HandymanManager;

public final class RemoveHiredHandymanJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public String userId = null;
    public String handymanId = null;
    public String localId = null;

    public RemoveHiredHandymanJob(ThemeParkSoap client, String userId, String handymanId, String localId) {
        this.client = client;
        this.userId = userId;
        this.handymanId = handymanId;
        this.localId = localId;
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // With handymanId "h7" and localId "3" the path is
        // "removehiredhandyman/h7/localid/3/userhiredhandyman/".
        String path = "removehiredhandyman/" + this.handymanId + "/localid/" + this.localId + "/userhiredhandyman/";
        String body = "";
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        if (!response.isSuccessful()) {
            task.fail(response.getErrorCode(), response.getErrorMessage());
            // stopSession runs only after a transport failure, once the task has been failed; an
            // error reply from the server takes the success branch and leaves the session alone.
            HandymanManager.stopSession();
        } else {
            String result = response.result;
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            task.complete();
        }

    }
}
