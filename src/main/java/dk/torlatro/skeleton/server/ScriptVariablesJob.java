package dk.torlatro.skeleton.server;

import dk.torlatro.framework.net.HttpRequests;
import dk.torlatro.framework.net.RequestMethod;
import dk.torlatro.framework.task.AsyncTask2;
import dk.torlatro.framework.task.EventHandler;
import dk.torlatro.framework.task.Job;

public final class ScriptVariablesJob implements Job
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
		// The handler is cast to AsyncTask2, so this job can only run under an AsyncTask2 handler.
		AsyncTask2 task = (AsyncTask2)handler;
		String path = "scriptvariables/" + this.scriptName + "/themeuser/";
		AsyncTask2 request = HttpRequests.create(this.context.mayhemUrl + path, "", RequestMethod.POST, this.context.params);
		request.execute();
		if (!request.isSuccessful())
		{
			task.fail(request.getErrorCode(), request.getErrorMessage());
		}
		else
		{
			String response = request.result;
			// When handleError returns true, the task still completes, but this response is not
			// stored as its result.
			if (!this.context.handleError(response, task))
			{
				task.result = response;
			}
			task.complete();
		}
	}
}
