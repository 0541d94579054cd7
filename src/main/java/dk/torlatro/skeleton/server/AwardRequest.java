/*
 * Posts an award claim for one award and instance type, and reports the outcome on the calling
 * AsyncTask2. A transport failure passes the HTTP error through fail; a reply goes through
 * context.applyErrorWithIgnores, and the body becomes the task's result only when that returns
 * false, with complete() called in both cases.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;

public final class AwardRequest implements AsyncJob
{
	private ThemeParkSoap context;	
	public String awardId;
	public int instanceType;

	public AwardRequest(ThemeParkSoap context, String awardId,  int instanceType)
	{
		this.context = context;	
		this.awardId = awardId;		
		this.instanceType = instanceType;
	}

	@Override
	public final void run(EventHandler eventHandler)
	{
		AsyncTask2 request = (AsyncTask2) eventHandler;		
		// Both values go into the path and the body is empty: awardId "a7" with instanceType 3
		// gives "eaward/a7/instancetype/3/entitylicense/".
		String server_mayhem_url = "eaward/" + this.awardId + "/instancetype/" + instanceType + "/entitylicense/";	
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
