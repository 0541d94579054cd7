/*
 * Fetches the current theme user and that user's full park, then builds ParkData from the two
 * bodies. Before any request it sets the account type on the shared park.params. It can run the
 * theme user request first, blocking, to copy the returned themeUserId into park.themeUserId and
 * params[5]. The other requests run in the background while the thread polls them. The first
 * failure fails the task and opens a dialog; otherwise the task completes with the ParkData
 * result.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncRequest;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.RequestParam;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LoadingScreen;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.util.StringTable;

public final class ThemeUserSyncTask
        implements AsyncJob
{

    private ThemeParkSoap park;

    public String parkId;
    /**
     * When true, request 0 runs synchronously and its themeUserId is captured; when false, it is
     * started in the background like the others.
     */
    public boolean fetchThemeUserId;
    /**
     * Governs both the loading bar steps and the periodic Main.onIdle calls while polling.
     */
    public boolean showProgress;
    private String caption;
    private String text;
    public ThemeUserSyncTask(ThemeParkSoap park, String parkId, boolean fetchThemeUserId, boolean showProgress)
    {
        this.park = park;
        this.parkId = parkId;
        this.fetchThemeUserId = fetchThemeUserId;
        this.showProgress = showProgress;

        caption = StringTable.lookup(786502);
        text = StringTable.lookup(786556);

    }
    @Override
    public final void run(EventHandler anEvent)
    {
        AsyncRequest asyncRequest = (AsyncRequest) anEvent;


        // params[4] is replaced in the shared park.params array: "origin" for account state 4 and
        // "udid" for any other state.
        if (PMiPSP.getAccountState() == 4)
        {
            park.params[4] = new RequestParam("accounttype", "origin");
        }
        else
        {
            park.params[4] = new RequestParam("accounttype", "udid");
        }

        // Index 0 is the theme user path and index 1 the full park path, which is the order of
        // ParkData.load's two arguments.
        String[] greenroad = new String[]
        {
            "themeuser/", "fullpark/x/themeuser",};

        AsyncTask2[] requests = new AsyncTask2[greenroad.length];

        for (int i = 0; i < requests.length; ++i)
        {

            String url = park.mayhemUrl + greenroad[i];

            requests[i] = HttpClient.create(url, park.params);
        }

        for (int i = 0; i < requests.length; ++i)
        {
            // The first request runs synchronously so its theme user id can be sent with the following ones
            if (fetchThemeUserId && i == 0)
            {
                requests[0].execute();

                if (requests[0].isSuccessful())
                {
                    {
                        // Only a successful synchronous response is parsed here; a failure is
                        // reported later by the common failure loop.
                        JsonParser parser = new JsonParser(requests[0].result);

                        JsonParser rp = JsonParser.find(parser, "ThemeUser");

                        String themeUserId = "";

                        if (rp != null)
                        {
                            JsonParser themeUserParsedId = rp.children();

                            while (themeUserParsedId.next())
                            {
                                String key = themeUserParsedId.getKey();

                                if (key.equals("themeUserId"))
                                {
                                    themeUserId = themeUserParsedId.getValue();
                                }
                            }
                        }

                        // An empty or missing themeUserId leaves park.themeUserId and params[5]
                        // unchanged; if the key appears more than once, the last value wins.
                        if (!"".equals(themeUserId))
                        {
                            park.themeUserId = themeUserId;


                            park.params[5] = new RequestParam("themeuserid", themeUserId);
                        }
                    }
                }
            }
            else
            {
                requests[i].start();
            }
        }


        long loaderTimer = Logger.now();

        int done = 0;

        boolean alldone = false;

        // Poll until every request has finished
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
                    // Bit i + 1 of done records that request i has been counted, so the bar moves
                    // by 1.0 per request even though the poll repeats.
                    if ((done & (1 << (i + 1))) == 0)
                    {
                        done |= (1 << (i + 1));

                        if (showProgress)
                        {
                            LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0F);
                        }
                    }
                }
            }

            // Without showProgress the loop polls continuously and never calls Main.onIdle.
            if (showProgress && ((Logger.now() - loaderTimer) > 50))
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
                // Only the first failed request fails the task, logs and opens the dialog; when
                // any request fails the task is not completed.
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

            // ParkData.load can return null, and the task still completes with that null result.
            asyncRequest.result = ParkData.load(results[0], results[1]);



            asyncRequest.complete();
        }
    }

}
