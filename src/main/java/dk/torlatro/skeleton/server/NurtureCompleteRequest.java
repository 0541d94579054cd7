/*
 * Reports one finished nurture on a world instance with a balance multiplier and, when the reply
 * carries a timeOverflow value, sends a custom tracking event with that overflow and the caller's
 * event tag. Transport errors fail the task; a reply that context.applyErrorWithIgnores handles
 * skips the tracking and the result, and complete() still runs.
 */
package dk.torlatro.skeleton.server;

import com.ea.nimble.tracking.SynergyConstants;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.building.Ride;
import dk.torlatro.skeleton.building.Shop;
import dk.torlatro.skeleton.dailybonus.PartManager;

/**
 * Request class for nurture complete.
 */
public final class NurtureCompleteRequest implements AsyncJob
{
	private ThemeParkSoap context;		
	public int instanceId;
	public float balanceMultiplier;
	private String eventTag;

	public NurtureCompleteRequest(ThemeParkSoap context, int instanceId, float balanceMultiplier, String eventTag)
	{
		this.context = context;		
		this.instanceId = instanceId;
		this.balanceMultiplier = balanceMultiplier;
		this.eventTag = eventTag;
	}

	@Override
	public final void run(EventHandler eventHandler)
	{
		AsyncTask2 request = (AsyncTask2) eventHandler;
		String server_mayhem_url = "nurture/complete/worldinstance/" + this.instanceId;
		// The multiplier uses Java's float formatting, so 1.5f posts "balanceMultiplier=1.5".
		String params = "balanceMultiplier=" + balanceMultiplier;		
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
			{
				// Each lookup parses the reply again from a new JsonParser.
				JsonParser timeOverFlowParam = JsonParser.find(new JsonParser(buffer), "timeOverflow");			
				if(timeOverFlowParam != null)
				{					
					JsonParser entityIdParam = JsonParser.find(new JsonParser(buffer), "entityId");
					JsonParser instanceTypeParam = JsonParser.find(new JsonParser(buffer), "instanceType");

					// Once timeOverflow is present, entityId and instanceType are read too and
					// must be present; timeOverflow must parse as an int or NumberFormatException
					// is thrown.
					int timeOverFlow = Integer.parseInt(timeOverFlowParam.getValue());
					String entityId = entityIdParam.getValue();

					if(Integer.parseInt(instanceTypeParam.getValue()) != Ride.typeId())
					{
						Shop.getBaseFootprint();
					}		

					PartManager.findPart(entityId);

					// A negative overflow is reported as zero: -30 becomes "0", while 45 stays
					// "45".
					if(timeOverFlow < 0)
						timeOverFlow = 0;

					PMiPSP.EventCustom(1488, SynergyConstants.EVT_KEYTYPE_DURATION.value, timeOverFlow + "", 
							SynergyConstants.EVT_KEYTYPE_ENUMERATION.value, this.eventTag);						
				}
				// The body becomes the result whether or not timeOverflow was present.
				request.result = buffer;
			}
			request.complete();
		}
	}
}
