package dk.torlatro.skeleton.server;

import dk.torlatro.core.async.AsyncJob;
import dk.torlatro.core.async.AsyncTask2;
import dk.torlatro.core.async.EventHandler;
import dk.torlatro.core.net.HttpRequests;
import dk.torlatro.core.net.RequestMethod;

/**
 * Stores music and sound-effect volume on the server through an empty-body POST.
 */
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
    public final void execute(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // Shorts print in decimal: music 80 and sfx 100 give
        // "musicvolume/80/sfxvolume/100/themeuser/". No range is enforced here.
        String path = "musicvolume/" + this.musicVolume + "/sfxvolume/" + this.sfxVolume + "/themeuser/";
        String body = "";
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
