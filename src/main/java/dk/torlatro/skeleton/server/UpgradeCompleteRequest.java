/*
 * Tells the server that an upgrade has finished, posting an empty body and reporting through the
 * calling AsyncTask2. A failed call goes to fail; a reply is stored as the result only when
 * context.applyErrorWithIgnores returns false, and complete() runs either way.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;

public final class UpgradeCompleteRequest implements AsyncJob
{
	private ThemeParkSoap context;	
	public String itemName;
	public int upgradeId;

	public UpgradeCompleteRequest(ThemeParkSoap context, String itemName,  int upgradeId)
	{
		this.context = context;	
		this.itemName = itemName;		
		this.upgradeId = upgradeId;
	}

	@Override
	public final void run(EventHandler eventHandler)
	{
		AsyncTask2 request = (AsyncTask2) eventHandler;		
		// Only upgradeId goes into the path: 7 gives "upgrade/complete/worldinstance/7".
		String server_mayhem_url = "upgrade/complete/worldinstance/" + upgradeId;	
		AsyncTask2 result = HttpClient.create(this.context.mayhemUrl + server_mayhem_url, "", HttpMethod.POST, this.context.params);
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
