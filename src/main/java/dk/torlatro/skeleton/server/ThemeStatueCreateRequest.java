/*
 * Asks the server to create a theme statue of a given type in a slot of a theme, as an async job
 * run against the handler it is given. On success the raw response becomes the handler's result
 * unless applyErrorWithIgnores returns true.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;

public final class ThemeStatueCreateRequest implements AsyncJob
{
	private ThemeParkSoap soap;
	public int themeId;
	public int slotIndex;
	public String statueType;
	
	public ThemeStatueCreateRequest(ThemeParkSoap connection, int themeId, int slotIndex, String statueType)
	{
		soap = connection;
		this.themeId = themeId;
		this.slotIndex = slotIndex;
		this.statueType = statueType;
	}

	@Override
	public final void run(EventHandler handler)
	{
		AsyncTask2 mh = (AsyncTask2) handler;
		
		// Every argument goes into the path. For example, themeId 3, slotIndex 1 and type "bench"
		// give "create/3/in/1/themestatue/bench", which is posted with an empty body.
		String params = "create/" + themeId + "/in/" + slotIndex + "/themestatue/" + statueType;
		AsyncTask2 request = HttpClient.create(soap.mayhemUrl + params, "", HttpMethod.POST, soap.params);
		request.execute();
		if (request.isSuccessful())
		{
			String resp = request.result;
			if (!soap.applyErrorWithIgnores(resp, mh, null))
			{
				mh.result = resp;
			}
			// The handler completes even when applyErrorWithIgnores returns true. Only an
			// unsuccessful HTTP task calls fail.
			mh.complete();
		}
    else
		{
			mh.fail(request.getErrorCode(), request.getErrorMessage());
		}
	}
}
