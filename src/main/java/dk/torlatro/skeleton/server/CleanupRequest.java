package dk.torlatro.skeleton.server;

import dk.torlatro.engine.async.AsyncTask2;
import dk.torlatro.engine.async.EventHandler;
import dk.torlatro.engine.async.Task;
import dk.torlatro.engine.net.RequestMode;
import dk.torlatro.engine.net.ServerConnection;

/**
 * Class to handle a request from the backend server.
 */
public final class CleanupRequest implements Task
{
	private ThemeParkSoap context;

	public CleanupRequest(ThemeParkSoap context) 
	{
		this.context = context;
	}

	@Override
	public final void execute(EventHandler eventHandler) 
	{		
		AsyncTask2 request = (AsyncTask2) eventHandler;		
		// A POST with an empty body; only the shared context params go with it.
		AsyncTask2 result	= ServerConnection.createBodyRequest(this.context.mayhemUrl + "cleanuppuke/sickbucket/themeuser/", "", RequestMode.POST, this.context.params);	
		result.run();		

		if (!result.isSuccessful()) 
		{
			request.fail(result.getErrorCode(), result.getErrorMessage());
		} 
		else 
		{			
			String buffer = result.response;

			// When applyErrorWithIgnores handles the response, request.response is not assigned,
			// yet complete() still runs, so listeners should check response before using it.
			if(!context.applyErrorWithIgnores(buffer, request, null))
			{
				request.response = buffer;		
			}

			request.complete();
		}		
	}
}
