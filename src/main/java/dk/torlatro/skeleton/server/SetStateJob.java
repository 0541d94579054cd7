/*
 * Asks the server, through an empty-body POST, to set the named state to targetState, then
 * completes or fails the task based on the outcome.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;

public final class SetStateJob implements AsyncJob
{
	private ThemeParkSoap context;
	public String stateName;
	public String targetState;

	public SetStateJob(ThemeParkSoap context, String stateName, String targetState)
	{
		this.context = context;
		this.stateName = stateName;
		this.targetState = targetState;
	}

	@Override
	public final void run(EventHandler handler)
	{
		AsyncTask2 task = (AsyncTask2)handler;
		// Example: stateName "door" and targetState "open" give "setstate/door/to/open/quest/",
		// which is appended to context.mayhemUrl.
		String path = "setstate/" + this.stateName + "/to/" + this.targetState + "/quest/";
		AsyncTask2 request = HttpClient.create(this.context.mayhemUrl + path, "", HttpMethod.POST, this.context.params);
		request.execute();
		if (!request.isSuccessful())
		{
			task.fail(request.getErrorCode(), request.getErrorMessage());
		}
		else
		{
			String response = request.result;
			if (!this.context.applyError(response, task))
			{
				// This stays unset when applyError returns true, and completion follows either
				// way.
				task.result = response;
			}
			task.complete();
		}
	}
}
