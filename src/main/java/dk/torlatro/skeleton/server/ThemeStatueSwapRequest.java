package dk.torlatro.skeleton.server;

import dk.torlatro.framework.async.AsyncJob;
import dk.torlatro.framework.async.AsyncTask2;
import dk.torlatro.framework.async.EventHandler;
import dk.torlatro.framework.net.HttpMethod;
import dk.torlatro.framework.net.HttpRequestFactory;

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
		
		// For statueSlot 3 and statueId "b", the path is "swap/3/themestatue/b". statueId is
		// inserted as given.
		String params = "swap/" + statueSlot + "/themestatue/" + statueId;
		AsyncTask2 request = HttpRequestFactory.create(soap.mayhemUrl + params, "", HttpMethod.POST, soap.params);
		request.execute();
		if (request.isSuccess())
		{
			String resp = request.response;
			// The response is stored only when applyErrorWithIgnores returns false. On HTTP
			// failure, the handler fails with the request's error code and message instead.
			if (!soap.applyErrorWithIgnores(resp, mh, null))
			{
				mh.response = resp;
			}
			mh.complete();
		}
    else
		{
			mh.fail(request.getErrorCode(), request.getErrorMessage());
		}
	}
}
