package dk.torlatro.skeleton.server;

import dk.torlatro.framework.async.AsyncJob;
import dk.torlatro.framework.async.AsyncTask2;
import dk.torlatro.framework.async.EventHandler;
import dk.torlatro.framework.http.HttpMethod;
import dk.torlatro.framework.http.HttpRequestFactory;

/**
 * Sends a single blocking request that puts parkOffice into the URL path.
 */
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

        // parkOffice is concatenated as given. A null value produces
        // "setparkoffice/null/themeuser/".
        String url = "setparkoffice/" + parkOffice + "/themeuser/";


        AsyncTask2 request = HttpRequestFactory.create(park.mayhemUrl + url, "", HttpMethod.GET, park.params);

        request.startBlocking();

        if (request.isSuccess() == false)
        {
            asyncRequest.fail(request.getErrorCode(), request.getErrorMessage());
        }
        else
        {
            String data = request.result;

            // result is set only when no error is applied, and complete runs either way.
            if (park.applyErrorWithIgnores(data, asyncRequest, null) == false)
            {
                asyncRequest.result = data;
            }

            asyncRequest.complete();
        }
    }

}
