/*
 * Asks the server to empty the user's trash and reports the reply on the calling AsyncTask2. The
 * path is fixed, with no per-call data, and the body is empty.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;

public final class EmptyTrashRequest implements AsyncJob
{
	private ThemeParkSoap context;	

	public EmptyTrashRequest(ThemeParkSoap context)
	{	
		this.context = context;
	}

	@Override
	public final void run(EventHandler eventHandler)
	{
		AsyncTask2 request = (AsyncTask2) eventHandler;		
		String server_mayhem_url = "emptytrash/1/themeuser/";
		AsyncTask2 result = HttpClient.create(this.context.mayhemUrl + server_mayhem_url, "", HttpMethod.POST, this.context.params);

		result.execute();

		if (!result.isSuccessful())
		{
			// Transport errors pass the HTTP error code and message straight to fail; complete()
			// is not called on this path.
			request.fail(result.getErrorCode(), result.getErrorMessage());
		}
		else
		{
			String buffer = result.result;			

			// complete() still runs when applyErrorWithIgnores handled the response, leaving
			// the error text in request.result.
			if(!context.applyErrorWithIgnores(buffer, request, null))
				request.result = buffer;				
			request.complete();
		}
	}
}
