/*
 * Uploads a saved script text to the server as the request body, tagged with a verifier number in
 * the query string, and settles the AsyncTask2 handler with the reply.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.skeleton.script.TutorialScript;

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
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // The verifier travels as a query parameter, so 42 gives "savedscript/?verifier=42"; the
        // script text goes in the body rather than the path.
        String path = "savedscript/?verifier=" + this.verifier;
        // The body is passed to HttpClient.create exactly as given, with no encoding applied here.
        String body = this.scriptBody;
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        if (!response.isSuccessful()) {
            task.fail(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            task.complete();
        }

    }
}
