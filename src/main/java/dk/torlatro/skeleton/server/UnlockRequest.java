/*
 * Posts a lock or unlock of a shop or ride menu size for the theme user, then settles the calling
 * task with either the transport error or the checked response body.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.skeleton.building.Shop;

public final class UnlockRequest
        implements AsyncJob
{

    private ThemeParkSoap park;

    private boolean lock;

    private int sizeCode;

    public int menuType;
    public UnlockRequest(ThemeParkSoap park, int menuType, boolean lock, int sizeCode)
    {
        this.park = park;
        this.menuType = menuType;
        this.lock = lock;
        this.sizeCode = sizeCode;
    }
    @Override
    public final void run(EventHandler anEvent)
    {
        AsyncTask2 asyncRequest = (AsyncTask2) anEvent;

        // The path combines three choices: "l" or "u" from lock; shopmenu when menuType equals
        // Shop.getBaseFootprint(), otherwise ridemenu; and a size of all, small, medium or large
        // for sizeCode -2, 8, 21 or 23, with any other code adding nothing. With lock true, the
        // shop footprint and sizeCode 8, the path is unlock/lshopmenusmall/themeuser/.
        String url = "unlock/"
                + (lock ? "l" : "u")
                + (menuType == Shop.getBaseFootprint() ? "shopmenu" : "ridemenu")
                + (sizeCode == -2 ? "all" : sizeCode == 8 ? "small" : sizeCode == 21 ? "medium" : sizeCode == 23 ? "large" : "")
                + "/themeuser/";

        AsyncTask2 request = HttpClient.create(park.mayhemUrl + url, "", HttpMethod.POST, park.params);

        request.execute();

        if (request.isSuccessful() == false)
        {
            asyncRequest.fail(request.getErrorCode(), request.getErrorMessage());
        }
        else
        {
            String data = request.result;

            // complete() runs either way; the raw body becomes the result only when this returns
            // false.
            if (park.applyErrorWithIgnores(data, asyncRequest, null) == false)
            {
                asyncRequest.result = data;
            }

            asyncRequest.complete();
        }
    }

}
