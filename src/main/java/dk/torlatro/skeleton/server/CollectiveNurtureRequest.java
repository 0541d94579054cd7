package dk.torlatro.skeleton.server;

import dk.torlatro.engine.async.AsyncTask2;
import dk.torlatro.engine.async.EventHandler;
import dk.torlatro.engine.async.Task;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.net.RequestMode;
import dk.torlatro.engine.net.ServerConnection;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.HandymanManager;

/**
 * Class to handle a request from the backend server.
 */
public final class CollectiveNurtureRequest implements Task
{
	private ThemeParkSoap context;

	public ObjectList localIds;
	public float parkRank;
	public String worldId;

	public CollectiveNurtureRequest(ThemeParkSoap context, String worldId, ObjectList localIds, float parkRank)
	{
		this.context = context;
		this.localIds = localIds;
		this.parkRank = parkRank;
		this.worldId = worldId;
	}

	@Override
	public final void execute(EventHandler eventHandler)
	{
		AsyncTask2 request = (AsyncTask2) eventHandler;		

		String localIdsString = "";

		// Comma-joins the ids, e.g. ["a", "b"] gives "a,b"; an empty list gives "localids=". Every
		// element must be a String or the cast throws.
		for(int i = 0 ; i < localIds.size() ; i++)
		{
			localIdsString = localIdsString + (String) localIds.get(i); 
			if(i < localIds.size() - 1)
				localIdsString = localIdsString + ",";
		}

		// The body is newline-separated key=value pairs, e.g. "localids=a,b\nparkrank=2.5".
		String params = "localids=" + localIdsString + "\nparkrank=" + String.valueOf(parkRank);
		AsyncTask2 result = ServerConnection.createBodyRequest(this.context.mayhemUrl + "collectivenurture/complete/worldinstance/", params, RequestMode.POST, this.context.params);
		result.run();

		if (!result.isSuccessful())
		{
			request.fail(result.getErrorCode(), result.getErrorMessage());
			// A failed request also stops the HandymanManager session; the success path leaves it
			// running.
			HandymanManager.stopSession();
		}
		else
		{
			String buffer = result.response;

			if(!context.applyErrorWithIgnores(buffer, request, null))
			{
				request.response = buffer;
				// The save file is loaded only from a response that applyErrorWithIgnores did not
				// handle as an error.
				StateInGame.loadSaveFile(buffer);		
			}

			request.complete();
		}
	}
}
