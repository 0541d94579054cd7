package dk.torlatro.skeleton.server;

import dk.torlatro.engine.async.AsyncTask2;
import dk.torlatro.engine.async.EventHandler;
import dk.torlatro.engine.async.Task;
import dk.torlatro.engine.net.ServerConnection;

/**
 * Class to handle a request from the backend server.
 */
public final class ThemeUserRequest implements Task
{
	private ThemeParkSoap context;

	public ThemeUserRequest(ThemeParkSoap context)
	{
		this.context = context;
	}

	@Override
	public final void execute(EventHandler eventHandler)
	{
		// The handler must be an AsyncTask2; any other EventHandler throws ClassCastException
		// here.
		AsyncTask2 request = (AsyncTask2) eventHandler;		
		// Runs synchronously on this thread, then hands the raw response or the server's error
		// code and message to the handler.
		AsyncTask2 result = ServerConnection.createRequest(this.context.mayhemUrl + "serverload/x/themeuser/", this.context.params);
		result.run();

		if (!result.isSuccessful())
		{
			request.fail(result.getErrorCode(), result.getErrorMessage());
		}else{
			request.response = result.response;
			request.complete();
		}		
	}
}
