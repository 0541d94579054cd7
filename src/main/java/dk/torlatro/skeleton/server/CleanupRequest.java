package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;

/**
 * Class to handle a request from the backend server.
 */
public final class CleanupRequest implements AsyncJob
{
	private ThemeParkSoap context;

	public CleanupRequest(ThemeParkSoap context) 
	{
		this.context = context;
	}

	@Override
	public final void run(EventHandler eventHandler) 
	{		
		AsyncTask2 request = (AsyncTask2) eventHandler;		
		// A POST with an empty body; only the shared context params go with it.
		AsyncTask2 result	= HttpClient.create(this.context.mayhemUrl + "cleanuppuke/sickbucket/themeuser/", "", HttpMethod.POST, this.context.params);	
		result.execute();		

		if (!result.isSuccessful()) 
		{
			request.fail(result.getErrorCode(), result.getErrorMessage());
		} 
		else 
		{			
			String buffer = result.result;

			// When applyErrorWithIgnores handles the response, request.result holds the error text
			// instead, yet complete() still runs, so listeners should check result before using it.
			if(!context.applyErrorWithIgnores(buffer, request, null))
			{
				request.result = buffer;		
			}

			request.complete();
		}		
	}
}
