/*
 * Sells an item by numeric id through the server and settles the AsyncTask2 handler: a failed
 * transport fails it, and a received reply goes through the client's error check before
 * completion.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

public final class SellJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public String itemName = null;
    public int itemId = 0;

    public SellJob(ThemeParkSoap client, String itemName, int itemId) {
        this.client = client;
        this.itemName = itemName;
        this.itemId = itemId;
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // itemId 21 gives "sell/21/worldinstance/", and the trailing segment carries no instance
        // id.
        String path = "sell/" + this.itemId + "/worldinstance/";
        String body = "";
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        if (!response.isSuccessful()) {
            task.fail(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            // Both outcomes of the error check lead to complete; only whether result is assigned
            // differs.
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            task.complete();
        }

    }
}
