/*
 * Requests the script variables for scriptName with an empty-body POST to the server and passes
 * the reply to the waiting task.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;

public final class ScriptVariablesJob implements AsyncJob
{
	private ThemeParkSoap context;
	public String scriptName;

	public ScriptVariablesJob(ThemeParkSoap context, String scriptName)
	{
		this.context = context;
		this.scriptName = scriptName;
	}

	@Override
	public final void run(EventHandler handler)
	{
		AsyncTask2 task = (AsyncTask2)handler;
		String path = "scriptvariables/" + this.scriptName + "/themeuser/";
		AsyncTask2 request = HttpClient.create(this.context.mayhemUrl + path, "", HttpMethod.POST, this.context.params);
		request.execute();
		if (!request.isSuccessful())
		{
			// A transport failure fails the task with the request's own code and message, and
			// applyError is not called.
			task.fail(request.getErrorCode(), request.getErrorMessage());
		}
		else
		{
			String response = request.result;
			// task.result is set only when applyError returns false, but task.complete() runs in
			// both cases.
			if (!this.context.applyError(response, task))
			{
				task.result = response;
			}
			task.complete();
		}
	}
}
