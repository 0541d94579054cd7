/*
 * Tells the server that building on one world instance has finished, reading the outcome right
 * after execute returns and then failing or completing the calling AsyncTask2. A reply is stored
 * as the result only when context.applyErrorWithIgnores does not handle it; complete() runs either
 * way.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;

public final class BuildCompleteRequest implements AsyncJob
{
	private ThemeParkSoap context;	
	public String label;
	public int entityId;

	public BuildCompleteRequest(ThemeParkSoap context, String label,  int entityId)
	{
		this.context = context;	
		this.label = label;
		this.entityId = entityId;
	}

	@Override
	public final void run(EventHandler eventHandler)
	{
		AsyncTask2 request = (AsyncTask2) eventHandler;		
		String server_mayhem_url = "build/complete/worldinstance/" + entityId;		
		String params = "";

		// The id goes both in the path and in a newline-terminated body line: entityId 42 posts
		// "entityID=42\n" to "build/complete/worldinstance/42".
		params += "entityID=" + entityId + "\n";	

		AsyncTask2 result = HttpClient.create(this.context.mayhemUrl + server_mayhem_url, params, HttpMethod.POST, this.context.params);
		result.execute();

		if (!result.isSuccessful())
		{
			request.fail(result.getErrorCode(), result.getErrorMessage());
		}
		else
		{
			String buffer	= result.result;			

			if(!context.applyErrorWithIgnores(buffer, request, null))
				request.result = buffer;				

			request.complete();
		}
	}
}
