/*
 * Sends a balance multiplier and a list of object ids to the server as an async job. The
 * constructor joins the id and key arrays into comma-separated strings once. run then posts the
 * ids and the multiplier and reports success or failure on the handler it is given.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.skeleton.sound.SoundPlayer;

public final class BalanceMultiplierRequest implements AsyncJob
{
	private ThemeParkSoap soap;
	public String balanceMultiplier;
	public String localObjectIds;
	
	private String keyList;
    
	/**
	 * Both arrays must be non-empty. The final substring drops the trailing comma, so {4, 9} gives
	 * "4,9", but an empty array makes the end index -1 and throws.
	 */
	public BalanceMultiplierRequest(ThemeParkSoap connection, int[] ids, float multiplier, String[] keys)
	{
		super();
		soap = connection;
		localObjectIds = "";
		for (int i=0; i<ids.length; i++)
		{
			localObjectIds += ids[i] + ",";
		}
		localObjectIds = localObjectIds.substring(0, localObjectIds.length() - 1);
		balanceMultiplier = "";
		// Concatenating the float gives Java's float text, so 1.5f becomes "1.5" and 2f becomes
		// "2.0".
		balanceMultiplier += multiplier;
		keyList = "";
		for (int i=0; i<keys.length; i++)
		{
			keyList += keys[i] + ",";
		}
		keyList = keyList.substring(0, keyList.length() - 1);
	}

	@Override
	public final void run(EventHandler handler)
	{
		AsyncTask2 request = (AsyncTask2) handler;
		
		String postData = "";
		// The body is two name=value lines, e.g. "balanceMultiplier=1.5\nlocalObjectIds=4,9".
		postData += "balanceMultiplier=" + balanceMultiplier;
		postData += "\nlocalObjectIds=" + localObjectIds;
		AsyncTask2 task = HttpClient.create(soap.mayhemUrl + "nurturebatch/complete/worldinstance/dummy", postData, HttpMethod.POST, soap.params);
		task.execute();
		if (task.isSuccessful())
		{
			SoundPlayer.play(127);
			String s = task.result;
			// The handler completes whatever applyErrorWithIgnores returns, and the response is
			// not copied into its result.
			soap.applyErrorWithIgnores(s, request, null);
			request.complete();
		}
		else
		{
			request.fail(task.getErrorCode(), task.getErrorMessage());
		}
	}
}
