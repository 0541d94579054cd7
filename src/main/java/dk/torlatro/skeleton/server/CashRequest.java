/*
 * Asks the server to apply a cash amount to the theme user with one blocking GET, then settles the
 * calling task. A transport failure fails it with the client's error code and message. A readable
 * response is first checked by ThemeParkSoap.applyErrorWithIgnores, and the task is then
 * completed.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;

public final class CashRequest
        implements AsyncJob
{

    private ThemeParkSoap park;

    public String label;

    public int cashAmount;
    public CashRequest(ThemeParkSoap park, String label, int cashAmount)
    {
        this.park = park;
        this.label = label;
        this.cashAmount = cashAmount;

    }
    @Override
    public final void run(EventHandler anEvent)
    {
        AsyncTask2 asyncRequest = (AsyncTask2) anEvent;

        String url = "cash/" + cashAmount + "/themeuser/";


        // The path is appended to park.mayhemUrl, so a cashAmount of 250 gives a URL ending in
        // cash/250/themeuser/.
        AsyncTask2 request = HttpClient.create(park.mayhemUrl + url, "", HttpMethod.GET, park.params);

        request.execute();

        if (request.isSuccessful() == false)
        {
            asyncRequest.fail(request.getErrorCode(), request.getErrorMessage());
        }
        else
        {
            String data = request.result;

            // complete() runs whether or not an error was applied; the raw body becomes the result
            // only when this returns false.
            if (park.applyErrorWithIgnores(data, asyncRequest, null) == false)
            {
                asyncRequest.result = data;
            }

            asyncRequest.complete();
        }
    }

}
