/*
 * Sends the chosen park office for the theme user with one blocking GET, then settles the calling
 * task with either the transport error or the checked response body.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;

public final class SetParkOfficeRequest
        implements AsyncJob
{

    private ThemeParkSoap park;

    public String parkName;

    public String parkOffice;
    public SetParkOfficeRequest(ThemeParkSoap park, String parkName, String parkOffice)
    {
        this.park = park;
        this.parkName = parkName;
        this.parkOffice = parkOffice;

    }
    @Override
    public final void run(EventHandler anEvent)
    {
        AsyncTask2 asyncRequest = (AsyncTask2) anEvent;

        // parkOffice goes into the path as given, so "north" yields
        // setparkoffice/north/themeuser/.
        String url = "setparkoffice/" + parkOffice + "/themeuser/";


        AsyncTask2 request = HttpClient.create(park.mayhemUrl + url, "", HttpMethod.GET, park.params);

        request.execute();

        if (request.isSuccessful() == false)
        {
            asyncRequest.fail(request.getErrorCode(), request.getErrorMessage());
        }
        else
        {
            String data = request.result;

            // complete() follows either way; the raw body becomes the result only when
            // applyErrorWithIgnores returns false.
            if (park.applyErrorWithIgnores(data, asyncRequest, null) == false)
            {
                asyncRequest.result = data;
            }

            asyncRequest.complete();
        }
    }

}
