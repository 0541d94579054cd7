package dk.torlatro.skeleton.server;

import dk.torlatro.engine.async.AsyncTask2;
import dk.torlatro.engine.async.EventHandler;
import dk.torlatro.engine.async.Task;
import dk.torlatro.engine.net.RequestMode;
import dk.torlatro.engine.net.ServerConnection;

public final class EmptyTrashRequest implements Task
{
	private ThemeParkSoap context;	

	public EmptyTrashRequest(ThemeParkSoap context)
	{	
		this.context = context;
	}

	@Override
	public final void execute(EventHandler eventHandler)
	{
		AsyncTask2 request = (AsyncTask2) eventHandler;		
		// The 1 in the path is fixed; the POST body is empty.
		String server_mayhem_url = "emptytrash/1/themeuser/";
		AsyncTask2 result = ServerConnection.createBodyRequest(this.context.mayhemUrl + server_mayhem_url, "", RequestMode.POST, this.context.params);

		result.run();

		if (!result.isSuccessful())
		{
			request.fail(result.getErrorCode(), result.getErrorMessage());
		}
		else
		{
			String buffer = result.response;			

			// complete() still runs when applyErrorWithIgnores handled the response, leaving
			// request.response unassigned.
			if(!context.applyErrorWithIgnores(buffer, request, null))
				request.response = buffer;				
			request.complete();
		}
	}
}
