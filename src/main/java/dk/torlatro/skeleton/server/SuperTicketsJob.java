package dk.torlatro.skeleton.server;

import dk.torlatro.core.async.AsyncJob;
import dk.torlatro.core.async.AsyncTask2;
import dk.torlatro.core.async.EventHandler;
import dk.torlatro.core.net.HttpRequests;
import dk.torlatro.core.net.RequestMethod;

/**
 * Posts one super-ticket request with an empty body and reports the outcome on the AsyncTask2
 * handed in as handler.
 */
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
    public final void execute(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // For superTicketId 7 the URL ends in "supertickets/7/themeuser/".
        String path = "supertickets/" + this.superTicketId + "/themeuser/";
        String body = "";
        AsyncTask2 response;
        (response = HttpRequests.create(this.client.mayhemUrl + path, body, RequestMethod.POST, this.client.params)).runBlocking();
        // A transport failure only sets the error; complete() is called only on the branch below.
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
