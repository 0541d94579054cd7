/*
 * Sends a batch of building ids the helper worked on, with the park rank, and on a good reply
 * loads the returned save and credits the matching rewards locally. The ids go out as one
 * comma-joined list; on transport failure the task fails and the helper session stops. A reply
 * handled by context.applyErrorWithIgnores skips the save load, rewards and summary, yet
 * complete() still runs.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.attractions.Ride;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.HandymanCycle;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.building.Building;

/**
 * Class to handle a request from the backend server.
 */
public final class CollectiveNurtureRequest implements AsyncJob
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
	public final void run(EventHandler eventHandler)
	{
		AsyncTask2 request = (AsyncTask2) eventHandler;		

		String localIdsString = "";

		// Ids are joined with commas and no trailing one: ["5", "9"] gives "5,9", and an empty
		// list gives "", so the body reads "localids=\nparkrank=…". Elements must be Strings or
		// the cast throws ClassCastException.
		for(int i = 0 ; i < localIds.size() ; i++)
		{
			localIdsString = localIdsString + (String) localIds.get(i); 
			if(i < localIds.size() - 1)
				localIdsString = localIdsString + ",";
		}

		// Fields are separated by a newline; parkRank 1.5 is written as "parkrank=1.5".
		String params = "localids=" + localIdsString + "\nparkrank=" + String.valueOf(parkRank);
		AsyncTask2 result = HttpClient.create(this.context.mayhemUrl + "collectivenurture/complete/worldinstance/", params, HttpMethod.POST, this.context.params);
		result.execute();

		if (!result.isSuccessful())
		{
			request.fail(result.getErrorCode(), result.getErrorMessage());
			HandymanManager.stopSession();
		}
		else
		{
			String buffer = result.result;

			if(!context.applyErrorWithIgnores(buffer, request, null))
			{
				request.result = buffer;
				StateInGame.loadSaveFile(buffer);		
				// The helper's work while the player was away, which the server has done: each
				// waiting building it nurtured is restocked and paid as a helper's restock pays
				// (Building.completeNurture), or collected and paid as a helper's collect pays
				// (Building.collect), and starts its next cycle. The totals go to the summary that
				// state 3 shows.
				long cash = 0;
				int xp = 0;
				for(int i = 0 ; i < localIds.size() ; i++)
				{
					// Ids are parsed as ints, so a non-numeric id throws NumberFormatException;
					// ids with no building, or whose building is not ready, are skipped.
					Building building = StateInGame.findBuilding(Integer.parseInt((String) localIds.get(i)));
					if(building != null && building.isReady())
					{
						if(building.getState() == 17)
						{
							building.nurtureCount++;
							// Each nurture adds the net of credits minus cost to cash, which is
							// summed as a long.
							cash += GameConfig.nurtureCredits - GameConfig.nurtureCost;
							xp += GameConfig.nurtureXp;
						}
						else
						{
							Ride info = (Ride) building.config;
							// Earnings are scaled by park rank and cut to int per building: rank
							// 1.5 with 101 at the building's level gives 151.5, added as 151. Xp
							// and tickets use the same level index.
							cash += (int) (parkRank * info.earningsPerCollect[building.getLevel()]);
							xp += info.parkRankPerCollect[building.getLevel()];
							LevelManager.addTickets(info.ticketsPerCollect[building.getLevel()], false);
							// A collect clears nurtureCount, while the nurture branch above raises
							// it by one.
							building.nurtureCount = 0;
						}
						building.stopEffect();
						// Both branches restart the countdown at the full cycle time and move the
						// building to pending state 4.
						building.countdown = building.cycleTime;
						building.setPendingState(4);
					}
				}
				LevelManager.addCashDefault(cash, false);
				LevelManager.addXpDefault(xp);
				HandymanCycle.setPendingTime(cash, xp);
				// The amount passed is localIds.size(), the number of ids sent.
				HandymanCycle.setPendingAmount(localIds.size());
				HandymanManager.setState(3);
			}

			request.complete();
		}
	}
}
