/*
 * Sends one quest update to the server as an empty-body POST whose path carries the quest id and
 * three parameters, and gives the reply to the waiting task.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;

public final class QuestUpdateJob implements AsyncJob
{
	private ThemeParkSoap context;
	public String questId;
	public String param1;
	public String param2;
	public String param3;

	public QuestUpdateJob(ThemeParkSoap context, String questId, String param1, String param2, String param3)
	{
		this.context = context;
		this.questId = questId;
		this.param1 = param1;
		this.param2 = param2;
		this.param3 = param3;
	}

	@Override
	public final void run(EventHandler handler)
	{
		AsyncTask2 task = (AsyncTask2)handler;
		// Values are joined into the path as they are, so questId "7" with params "1", "2" and "3"
		// gives "update/7/params1/1/params2/2/params3/3/quest/". A null field becomes the text
		// "null".
		String path = "update/" + this.questId + "/params1/" + this.param1 + "/params2/" + this.param2 + "/params3/" + this.param3 + "/quest/";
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
				// The result is set only when applyError returns false, but complete() runs either
				// way.
				task.result = response;
			}
			task.complete();
		}
	}
}
