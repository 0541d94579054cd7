package dk.torlatro.skeleton.server;

import dk.torlatro.engine.async.AsyncTask2;
import dk.torlatro.engine.async.EventHandler;
import dk.torlatro.engine.async.Task;
import dk.torlatro.engine.net.RequestMode;
import dk.torlatro.engine.net.ServerConnection;

public final class UpgradeCompleteRequest implements Task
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
	public final void execute(EventHandler eventHandler)
	{
		AsyncTask2 request = (AsyncTask2) eventHandler;		
		// Only upgradeId reaches the server, as the last path segment, e.g. 7 gives
		// "upgrade/complete/worldinstance/7"; the POST body is empty.
		String server_mayhem_url = "upgrade/complete/worldinstance/" + upgradeId;	
		AsyncTask2 result = ServerConnection.createBodyRequest(this.context.mayhemUrl + server_mayhem_url, "", RequestMode.POST, this.context.params);
		result.run();

		if (!result.isSuccessful())
		{
			request.fail(result.getErrorCode(), result.getErrorMessage());
		}
		else
		{
			String buffer	= result.response;			

			// The response is kept only when applyErrorWithIgnores returns false; complete() runs
			// either way.
			if(!context.applyErrorWithIgnores(buffer, request, null))
				request.response = buffer;	
			request.complete();
		}
	}
}
