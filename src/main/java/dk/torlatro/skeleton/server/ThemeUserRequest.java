/*
 * Loads the theme user's data from the "serverload/x/themeuser/" path through the two-argument
 * HttpClient.create, with no method or body given. The reply is not passed through
 * context.applyErrorWithIgnores, so any successful body becomes the task's result and complete()
 * follows.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.net.HttpClient;

/**
 * Class to handle a request from the backend server.
 */
public final class ThemeUserRequest implements AsyncJob
{
	private ThemeParkSoap context;

	public ThemeUserRequest(ThemeParkSoap context)
	{
		this.context = context;
	}

	@Override
	public final void run(EventHandler eventHandler)
	{
		AsyncTask2 request = (AsyncTask2) eventHandler;		
		AsyncTask2 result = HttpClient.create(this.context.mayhemUrl + "serverload/x/themeuser/", this.context.params);
		result.execute();

		if (!result.isSuccessful())
		{
			request.fail(result.getErrorCode(), result.getErrorMessage());
		}else{
			request.result = result.result;
			request.complete();
		}		
	}
}
