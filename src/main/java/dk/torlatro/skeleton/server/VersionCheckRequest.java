/*
 * Sends the given version parts to the server, dot-joined in the path, and passes the reply
 * straight to the calling AsyncTask2. No context.applyErrorWithIgnores check runs, so any
 * successful body becomes the result; transport errors go to fail.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.net.HttpClient;

/**
 * Class to handle a request from the backend server.
 */
public final class VersionCheckRequest implements AsyncJob
{
	private ThemeParkSoap context;
	private int[] versionParts;

	public VersionCheckRequest(ThemeParkSoap context, int[] versionParts)
	{
		this.context = context;
		this.versionParts = versionParts;
	}

	@Override
	public final void run(EventHandler eventHandler)
	{
		AsyncTask2 request = (AsyncTask2) eventHandler;		

		String versionNumber = "";

		// Parts are joined with dots and no trailing one: {1, 4, 2} gives "1.4.2"; an empty array
		// gives "", making the path "checkversionandroid//themeuser/".
		for(int versionLoop = 0; versionLoop < versionParts.length; versionLoop++)
		{
			versionNumber = versionNumber + versionParts[versionLoop];
			if(versionLoop < versionParts.length - 1)
				versionNumber = versionNumber + ".";
		}			

		String server_mayhem_url = "checkversionandroid/" + versionNumber + "/themeuser/";

		AsyncTask2 result = HttpClient.create(this.context.mayhemUrl + server_mayhem_url, 
				this.context.params);		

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
