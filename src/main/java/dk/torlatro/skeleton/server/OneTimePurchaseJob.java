package dk.torlatro.skeleton.server;

import dk.torlatro.core.async.AsyncJob;
import dk.torlatro.core.async.AsyncTask2;
import dk.torlatro.core.async.EventHandler;
import dk.torlatro.core.net.HttpRequests;
import dk.torlatro.core.net.RequestMethod;

/**
 * Posts a one-time purchase for itemId with an empty body and reports through the AsyncTask2
 * handler.
 */
public final class OneTimePurchaseJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public String itemId = null;

    public OneTimePurchaseJob(ThemeParkSoap client, String itemId) {
        this.client = client;
        this.itemId = itemId;
    }

    @Override
    public final void execute(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // itemId goes into the path as given; "abc" yields "onetimepurchase/abc/", and null yields
        // "onetimepurchase/null/".
        String path = "onetimepurchase/" + this.itemId + "/";
        String body = "";
        AsyncTask2 response;
        (response = HttpRequests.create(this.client.mayhemUrl + path, body, RequestMethod.POST, this.client.params)).runBlocking();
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
