/*
 * Loads a given park by fetching its theme user record and its full resource list in parallel,
 * then passes both bodies to ParkData.load. Both requests are started before the calling thread
 * polls them in a loop. Each request advances the loading bar once when it finishes, and
 * Main.onIdle is called periodically while waiting. The first failed request fails the task and
 * opens an error dialog. Otherwise the task completes with the loaded ParkData, which may be null.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncRequest;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LoadingScreen;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.util.StringTable;

public final class ParkLoadTask
        implements AsyncJob
{

    private ThemeParkSoap park;

    public String parkId;

    private String caption;
    private String text;
    public ParkLoadTask(ThemeParkSoap park, String parkId)
    {
        this.park = park;
        this.parkId = parkId;

        caption = StringTable.lookup(786502);
        text = StringTable.lookup(786556);

    }
    @Override
    public final void run(EventHandler aee)
    {
        AsyncRequest asyncRequest = (AsyncRequest) aee;


        // The order is fixed: index 0 is the theme user path and index 1 the full park path,
        // matching ParkData.load(themeUserJson, resourcesJson) below.
        String[] greenroad = new String[]
        {
            "themeuser/" + parkId, "fullpark/" + parkId + "/themeuser",};

        AsyncTask2[] requests = new AsyncTask2[greenroad.length];

        for (int i = 0; i < requests.length; ++i)
        {

            String url = park.mayhemUrl + greenroad[i];

            requests[i] = HttpClient.create(url, park.params);
        }

        for (int i = 0; i < requests.length; ++i)
        {
            requests[i].start();
        }

        long loaderTimer = Logger.now();

        int done = 0;

        boolean alldone = false;

        // Poll until every request has finished, advancing the loading bar once per finished request
        while (!alldone)
        {
            alldone = true;

            for (int i = 0; i < requests.length; ++i)
            {
                if (requests[i].isFinished() == false)
                {
                    alldone = false;
                }
                else
                {
                    // Bit i + 1 of done marks request i as counted, so each finished request
                    // raises progress by exactly 1.0, or 2.0 in total for the two requests.
                    if ((done & (1 << (i + 1))) == 0)
                    {

                        done |= (1 << (i + 1));

                        LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0F);
                    }
                }
            }

            // Main.onIdle runs only once more than 50 has passed on Logger.now() since the last
            // call, not on every poll.
            if ((Logger.now() - loaderTimer) > 50)
            {
                loaderTimer = Logger.now();


                dk.torlatro.skeleton.Main.onIdle();
            }

        }






        boolean failure = false;

        String[] results = new String[requests.length];

        for (int i = 0; i < requests.length; ++i)
        {
            if (requests[i].isSuccessful() == false)
            {
                // Only the first failure is reported, logged and shown; later failures are
                // skipped, and the task is never completed once any request fails.
                if (failure == false)
                {


                    asyncRequest.fail(requests[i].getErrorCode(), requests[i].getErrorMessage());
                    GameLog.log(new LogEvent(4096L, requests[i].getErrorMessage()));

                    DialogManager.createDefaultDialog(
                            text, caption, null, 0, -1, true, true);
                    failure = true;
                }
            }
            else
            {
                results[i] = requests[i].result;
            }
        }

        if (failure == false)
        {

            asyncRequest.result = ParkData.load(results[0], results[1]);




            asyncRequest.complete();
        }
    }

}
