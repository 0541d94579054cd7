/*
 * Requests a migration from another user name to the current theme user and records the outcome as
 * a numeric status, next to any server error parsed from the reply. The optional delete flags
 * become a query string, and the GET blocks the calling thread. On a readable response the task
 * completes with this object as its result, so the caller reads status, result and the stored body
 * from it.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncRequest;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;

public final class MigrateRequest
        implements AsyncJob
{

    private ThemeParkSoap park;

    private boolean deleteNew;

    private boolean deleteOld;

    private String userName;

    private String rawResponse;

    public ErrorInfo result;

    /**
     * 0 before run, 2 on a transport failure, 1 when no server error was parsed, 4 for a server
     * error with code "404", and 3 for any other server error.
     */
    public int status = 0;
    public MigrateRequest(ThemeParkSoap park, String userName, boolean deleteOld, boolean deleteNew)
    {
        this.park = park;
        this.userName = userName;
        this.deleteNew = deleteNew;
        this.deleteOld = deleteOld;
    }
    @Override
    public final void run(EventHandler anEvent)
    {
        AsyncRequest asyncRequest = (AsyncRequest) anEvent;

        String url = "migratefrom/" + userName + "/themeuser/";

        // With both flags set the query is ?deletenew=true&deleteold=true, and with only deleteOld
        // it is ?deleteold=true, so the ampersand appears only when both are set.
        if (deleteNew || deleteOld)
        {
            url += "?";

            if (deleteNew)
            {
                url += "deletenew=true";

                if (deleteOld)
                {
                    url += "&";
                }
            }
            if (deleteOld)
            {
                url += "deleteold=true";
            }
        }

        AsyncTask2 request = HttpClient.create(park.mayhemUrl + url, "", HttpMethod.GET, park.params);

        request.execute();

        // On a transport failure the task is failed but never completed, and its result is not
        // set.
        if (request.isSuccessful() == false)
        {
            asyncRequest.fail(request.getErrorCode(), request.getErrorMessage());

            status = 2;
        }
        else
        {
            String data = request.result;

            result = ThemeParkSoap.parseError(data, false);

            if (result == null)
            {
                rawResponse = data;
                status = 1;
            }
            else
            {
                if (result.code.equals("404"))
                {
                    status = 4;
                }
                else
                {
                    status = 3;
                }
            }
            asyncRequest.result = this;
            asyncRequest.complete();
        }
    }

}
