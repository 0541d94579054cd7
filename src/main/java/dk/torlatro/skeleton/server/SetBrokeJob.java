/*
 * Sets or clears a broken state on a world instance through the server and reports the reply on
 * the AsyncTask2 handler.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

public final class SetBrokeJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public String token = null;
    public int worldInstanceId;
    public boolean broke = false;

    public SetBrokeJob(ThemeParkSoap client, String token, int worldInstanceId, boolean broke) {
        this.client = client;
        this.token = token;
        this.worldInstanceId = worldInstanceId;
        this.broke = broke;
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // The flag is written as literal text: broke true with instance 7 gives
        // "setbroke/true/worldinstance/7", false gives "setbroke/false/worldinstance/7", with no
        // trailing slash.
        String path = "setbroke/" + (this.broke ? "true" : "false") + "/worldinstance/" + this.worldInstanceId;
        String body = "";
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        if (!response.isSuccessful()) {
            task.fail(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            // A null ignore list is passed, so no codes are listed for applyErrorWithIgnores to
            // skip; result is stored only on a false return.
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            task.complete();
        }

    }
}
