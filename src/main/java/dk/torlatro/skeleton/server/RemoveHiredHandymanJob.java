package dk.torlatro.skeleton.server;

import dk.torlatro.core.async.AsyncJob;
import dk.torlatro.core.async.AsyncTask2;
import dk.torlatro.core.async.EventHandler;
import dk.torlatro.core.net.HttpRequests;
import dk.torlatro.core.net.RequestMethod;
import dk.torlatro.skeleton.quest.HandymanManager;

/**
 * Removes one hired handyman identified by handymanId and localId with an empty-body POST.
 */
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
    public final void execute(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // handymanId "7" and localId "2" give
        // "removehiredhandyman/7/localid/2/userhiredhandyman/".
        String path = "removehiredhandyman/" + this.handymanId + "/localid/" + this.localId + "/userhiredhandyman/";
        String body = "";
        AsyncTask2 response;
        (response = HttpRequests.create(this.client.mayhemUrl + path, body, RequestMethod.POST, this.client.params)).runBlocking();
        if (!response.isSuccessful()) {
            task.setError(response.getErrorCode(), response.getErrorMessage());
            // The handyman session is stopped only when the request itself fails, not when the
            // reply carries an error.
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
