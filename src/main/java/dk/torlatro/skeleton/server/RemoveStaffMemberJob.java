package dk.torlatro.skeleton.server;

import dk.torlatro.core.async.AsyncJob;
import dk.torlatro.core.async.AsyncTask2;
import dk.torlatro.core.async.EventHandler;
import dk.torlatro.core.net.HttpRequests;
import dk.torlatro.core.net.RequestMethod;

/**
 * Removes a staff member by numeric id with an empty-body POST, reporting through the AsyncTask2
 * handler.
 */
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
    public final void execute(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // staffMemberId 14 gives "remove/14/staffmember/".
        String path = "remove/" + this.staffMemberId + "/staffmember/";
        String body = "";
        AsyncTask2 response;
        (response = HttpRequests.create(this.client.mayhemUrl + path, body, RequestMethod.POST, this.client.params)).runBlocking();
        if (!response.isSuccessful()) {
            task.setError(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            // An error in the reply leaves result unset, but complete() still runs.
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            task.complete();
        }

    }
}
