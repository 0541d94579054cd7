/*
 * Removes a staff member by numeric id on the server and records the outcome on the AsyncTask2
 * handler: fail on transport error, otherwise the error check, then complete.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

public final class RemoveStaffMemberJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public String name = null;
    public int staffMemberId;

    public RemoveStaffMemberJob(ThemeParkSoap client, String name, int staffMemberId) {
        this.client = client;
        this.name = name;
        this.staffMemberId = staffMemberId;
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // staffMemberId 14 yields "remove/14/staffmember/"; the body sent is empty.
        String path = "remove/" + this.staffMemberId + "/staffmember/";
        String body = "";
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        if (!response.isSuccessful()) {
            task.fail(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            // The raw reply string becomes the result only if applyErrorWithIgnores returns false.
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            task.complete();
        }

    }
}
