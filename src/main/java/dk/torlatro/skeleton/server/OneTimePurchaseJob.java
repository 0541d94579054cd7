/*
 * Posts a one-time purchase of an item id to the server with an empty body, and reports a
 * transport failure or the checked reply on the AsyncTask2 passed as handler.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

public final class OneTimePurchaseJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public String itemId = null;

    public OneTimePurchaseJob(ThemeParkSoap client, String itemId) {
        this.client = client;
        this.itemId = itemId;
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // itemId is inserted as is, so "gem" gives "onetimepurchase/gem/" and a null id gives
        // "onetimepurchase/null/".
        String path = "onetimepurchase/" + this.itemId + "/";
        String body = "";
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        if (!response.isSuccessful()) {
            task.fail(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            // Unlike the voucher and receipt jobs, no ignore list is passed here; when
            // applyErrorWithIgnores returns true the result field is left unassigned.
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            task.complete();
        }

    }
}
