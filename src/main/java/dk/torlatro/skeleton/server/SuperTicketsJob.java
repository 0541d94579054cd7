/*
 * Posts a super-ticket request for a numeric ticket id and settles the AsyncTask2 handler: a
 * transport error fails it, and a received reply passes the client's error check and completes it.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

public final class SuperTicketsJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public String label = null;
    public int superTicketId = 0;

    public SuperTicketsJob(ThemeParkSoap client, String label, int superTicketId) {
        this.client = client;
        this.label = label;
        this.superTicketId = superTicketId;
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // superTicketId 2 gives "supertickets/2/themeuser/" with an empty body.
        String path = "supertickets/" + this.superTicketId + "/themeuser/";
        String body = "";
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        if (!response.isSuccessful()) {
            task.fail(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            // When applyErrorWithIgnores returns true the result field is not assigned here, and
            // the task is still completed.
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            task.complete();
        }

    }
}
