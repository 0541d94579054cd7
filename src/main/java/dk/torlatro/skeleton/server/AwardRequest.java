package dk.torlatro.skeleton.server;

import dk.torlatro.engine.async.AsyncTask2;
import dk.torlatro.engine.async.EventHandler;
import dk.torlatro.engine.async.Task;
import dk.torlatro.engine.net.RequestMode;
import dk.torlatro.engine.net.ServerConnection;

public final class AwardRequest implements Task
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
	public final void execute(EventHandler eventHandler)
	{
		AsyncTask2 request = (AsyncTask2) eventHandler;		
		// E.g. awardId "x" and instanceType 3 give "eaward/x/instancetype/3/entitylicense/".
		// awardId is inserted as is, so a slash in it adds a path segment.
		String server_mayhem_url = "eaward/" + this.awardId + "/instancetype/" + instanceType + "/entitylicense/";	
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
