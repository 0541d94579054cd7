/*
 * Asks the server to put a statue, given by its id, into a statue slot, as an async job. The
 * response becomes the handler's result when applyErrorWithIgnores returns false. The handler
 * completes either way, unless the HTTP task itself fails.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;

public final class ThemeStatueSwapRequest implements AsyncJob
{
	private ThemeParkSoap soap;
	public int statueSlot;
	public String statueId;
	
	public ThemeStatueSwapRequest(ThemeParkSoap connection, int statueSlot, String statueId)
	{
		soap = connection;
		this.statueSlot = statueSlot;
		this.statueId = statueId;
	}

	@Override
	public final void run(EventHandler handler)
	{
		AsyncTask2 mh = (AsyncTask2) handler;
		
		// For statueSlot 2 and statueId "s7" the path is "swap/2/themestatue/s7", sent with an
		// empty body.
		String params = "swap/" + statueSlot + "/themestatue/" + statueId;
		AsyncTask2 request = HttpClient.create(soap.mayhemUrl + params, "", HttpMethod.POST, soap.params);
		request.execute();
		if (request.isSuccessful())
		{
			String resp = request.result;
			if (!soap.applyErrorWithIgnores(resp, mh, null))
			{
				mh.result = resp;
			}
			mh.complete();
		}
    else
		{
			mh.fail(request.getErrorCode(), request.getErrorMessage());
		}
	}
}
