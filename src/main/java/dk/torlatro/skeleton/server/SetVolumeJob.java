/*
 * Sends the music and sound-effect volume levels to the server in the request path and settles the
 * AsyncTask2 handler with the outcome.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

public final class SetVolumeJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public short musicVolume;
    public short sfxVolume;

    public SetVolumeJob(ThemeParkSoap client, short musicVolume, short sfxVolume) {
        this.client = client;
        this.musicVolume = musicVolume;
        this.sfxVolume = sfxVolume;
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // Shorts print as signed decimals, so music 80 and sfx 50 give
        // "musicvolume/80/sfxvolume/50/themeuser/", and a value of -1 would appear as "-1"; no
        // range is checked here.
        String path = "musicvolume/" + this.musicVolume + "/sfxvolume/" + this.sfxVolume + "/themeuser/";
        String body = "";
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        // On transport failure the reply's error code and message are forwarded and complete is
        // not called.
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
