package dk.torlatro.skeleton.building;

import dk.torlatro.engine.audio.AudioManager;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.attractions.Group;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.quest.building.Building;
import dk.torlatro.skeleton.server.GameObjectState;

/**
 * A ride building. Handymen board it from the path at its entrance and are sent on again when
 * the ride has run. While the building UI is open the player drives the ride with a drag
 * (StatueController): a steady pace earns the group's gesture reward, overspeeding breaks the
 * ride down (state 15) until the player repairs it. A random park event breaks a ride down the same way.
 */
public final class Ride extends Building
{
	/**
	 * One run of the ride, in the same units as Main.effectiveDelta.
	 */
	private static final int RIDE_TIME = 3000;

	/**
	 * The drag gauge of the mini game, 0 to 1. StatueController advances it while the player
	 * drags; the ride lets it fall back every frame.
	 */
	public final class Progress
	{
		private float value = 0;

		public float getValue()
		{
			return value;
		}

		/**
		 * A drag raises the gauge twice as fast as it falls, so a full gauge takes one second of
		 * dragging.
		 */
		public void advance()
		{
			value = Math.min(1, value + 2 * Main.effectiveDelta / 1000f);
		}

		void decay()
		{
			value = Math.max(0, value - Main.effectiveDelta / 1000f);
		}
	}

	public final Progress moveProgress = new Progress();
	private ObjectList riders = new ObjectList(8);
	private boolean overspeed = false;

	public static int typeId()
	{
		return 3;
	}

	public static int getCount()
	{
		return StateInGame.getRideCount();
	}

	/**
	 * A ride takes guests only while it is running normally and has room.
	 */
	public boolean isAvailable()
	{
		return state == 4 && riders.size() < Math.max(1, ((Group) config).capacity);
	}

	/**
	 * The guest waits at the entrance until the ride has run.
	 */
	public void attachChild(Handyman child)
	{
		riders.add(child);
		child.flags2 |= Handyman.FLAG_RESTING;
		stateTimer = 0;
	}

	/**
	 * Every rider leaves one tile further along its own direction and remembers this ride, so it
	 * does not board it again at once.
	 */
	private void releaseRiders()
	{
		while(riders.size() > 0)
		{
			Handyman child = (Handyman) riders.get(0);
			Vector2 neighbor = GameMap.directionOffset(GameMap.neighborBits[child.direction]);
			neighbor.x *= 32.0F;
			neighbor.y *= 32.0F;
			child.currentPos.set(child.targetPos);
			child.targetPos.add(neighbor);
			child.setDirection(GameMap.neighborBits[child.direction]);
			child.takeJob(this);
			riders.removeAt(0);
		}
		stateTimer = 0;
	}

	/**
	 * The random ride event: a running ride breaks down.
	 */
	public void startRide()
	{
		if(isAvailable())
			setPendingState(15);
	}

	/**
	 * Repairs a broken ride; the building UI offers it only in state 15.
	 */
	public void activateSpin()
	{
		if(state == 15)
			setPendingState(4);
	}

	/**
	 * Turns of the spin wheel (gameplay.SpinWheel) that play the ride's animation once.
	 */
	public float getSpinFactor()
	{
		return 1;
	}

	public void markOverspeed()
	{
		overspeed = true;
	}

	public boolean isBreakdownReady()
	{
		return overspeed && state != 15;
	}

	public void triggerBreakdown()
	{
		overspeed = false;
		setPendingState(15);
	}

	public int getTypeIndex()
	{
		return variant2;
	}

	@Override
	public boolean acceptsType(int type)
	{
		return type == typeId() || super.acceptsType(type);
	}

	@Override
	public int getType()
	{
		return typeId();
	}

	@Override
	public void applyState(int newState)
	{
		// A breakdown is counted as an open park event until the ride is repaired.
		if(newState == 15 && state != 15)
		{
			releaseRiders();
			AudioManager.stop(ambientSoundId);
			LevelManager.incrementActive(1);
			NetworkMessageManager.getAuthState().setBroken(NetworkMessageManager.getSessionId(), getId(), true);
		}
		else if(state == 15 && newState != 15)
		{
			LevelManager.decrementActive(1);
			NetworkMessageManager.getAuthState().setBroken(NetworkMessageManager.getSessionId(), getId(), false);
		}
		super.applyState(newState);

		if(newState == 19)
			QuestManager.notifyGroupRide((Group) config, this);
	}

	@Override
	public void registerBuilding()
	{
		StateInGame.addRide(this);
		super.registerBuilding();
		QuestManager.notifyRidePlaced((Group) config);
	}

	@Override
	public void loadState(GameObjectState state)
	{
		super.loadState(state);
		StateInGame.addRide(this);

		// The ride's share of the park statistics, as a shop adds its own: the guests it brings
		// (visitors served per level) on the other side of the balance from the shops, and its
		// category's weight in the grade.
		Group group = (Group) config;
		progress = group.frame + group.lastFrame * variant;
		StateInGame.park.workingHandymen += progress;
		StateInGame.park.nurtureBonus += Shop.speedMultiplier(config.category);
		// and what its level pays at each collect (a new ride's setup sets them)
		credits = group.earningsPerCollect[variant];
		xp = group.parkRankPerCollect[variant];
		paidCredits = group.ticketsPerCollect[variant];
	}

	@Override
	public void completeBuild()
	{
		StateInGame.park.workingHandymen += progress;
		StateInGame.park.nurtureBonus += Shop.speedMultiplier(config.category);
		super.completeBuild();
		GameLog.log(new LogEvent(1, "Built ride"));
	}

	@Override
	public void completeUpgrade()
	{
		super.completeUpgrade();
		StateInGame.park.workingHandymen += ((Group) config).lastFrame;
		ScreenManager.computeScrollStep();
	}

	@Override
	public void resetView()
	{
		StateInGame.park.workingHandymen -= progress;
		StateInGame.park.nurtureBonus -= Shop.speedMultiplier(config.category);
		super.resetView();
	}

	@Override
	public int update()
	{
		int updateResult = super.update();

		switch(state)
		{
		case 4:
			playAmbientSound();
			moveProgress.decay();
			if(riders.size() > 0)
			{
				stateTimer += Main.effectiveDelta;
				if(stateTimer > RIDE_TIME)
				{
					playSound(true);
					releaseRiders();
				}
			}
			break;
		// The building UI leaves a started ride in state 25 when it closes; it runs down.
		case 25:
			moveProgress.decay();
			if(moveProgress.getValue() == 0)
			{
				overspeed = false;
				setPendingState(4);
			}
			break;
		}

		return updateResult;
	}

	@Override
	public void onSold()
	{
		releaseRiders();
		super.onSold();
		StateInGame.removeRide(this);
	}
}
