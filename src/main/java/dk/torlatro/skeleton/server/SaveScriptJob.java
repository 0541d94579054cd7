package dk.torlatro.skeleton.server;

import dk.torlatro.core.async.AsyncJob;
import dk.torlatro.core.async.AsyncTask2;
import dk.torlatro.core.async.EventHandler;
import dk.torlatro.core.net.HttpRequests;
import dk.torlatro.core.net.RequestMethod;
import dk.torlatro.skeleton.script.TutorialScript;

/**
 * Uploads a saved script as the POST body, with verifier sent as a query parameter.
 */
public final class SaveScriptJob implements AsyncJob {
    public TutorialScript[] scripts = null;
    public String scriptBody = null;
    private ThemeParkSoap client = null;
    public int verifier;

    public SaveScriptJob(ThemeParkSoap client, String scriptBody, int verifier) {
        this.scriptBody = scriptBody;
        this.client = client;
        this.verifier = verifier;
    }

    @Override
    public final void execute(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // verifier 1234 gives "savedscript/?verifier=1234"; negative values keep their minus sign.
        String path = "savedscript/?verifier=" + this.verifier;
        // Unlike the other jobs, the body is not empty; it is scriptBody exactly as given.
        String body = this.scriptBody;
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
