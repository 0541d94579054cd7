package dk.torlatro.skeleton.building;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.attractions.Coaster;
import dk.torlatro.skeleton.attractions.Guest;
import dk.torlatro.skeleton.attractions.Ride;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.ParticleManager;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.quest.building.Building;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.server.GameObjectState;
import dk.torlatro.skeleton.server.NurtureCompleteRequest;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.widget.Button2;

/**
 * The staff building. When its cycle timer runs out it waits for the player
 * to pay the staff, after which it becomes active again and the payment is
 * sent to the server.
 */
public final class StaffBuilding extends Building
{
	public static int getBaseFootprint() { return 0x0E; }

	/**
	 * Set while the start animation is loading. update and clearSiteView clear it.
	 */
	private boolean pendingStart = false;
	AnimalActor workerSite;

	@Override
	public int updateTimers()
	{
		// Count down the pay cycle and wait for payment once it runs out.
		if(isCompleted() && state != 18)
		{
			// A finished building stops counting down, but a countdown already at zero still
			// triggers the payment state.
			if(!finished)
				countdown -= Main.clampedDelta * GameConfig.speed;

			if(countdown <= 0)
			{
				// The countdown is refilled at once, so the next cycle starts from cycleTime.
				countdown = cycleTime;
				Guest currentConfig = config;
				setPendingState(18);
			}
		}

		// Stays 16777215 when there is no popup. Only a tick result of 1 leads to payment.
		int updateResult = 16777215;
		if(effect != null && !StateInGame.newGame)
		{
			updateResult = effect.tick();

			// Delete the popup once it has faded out.
			if(effect.isFadedOut())
			{
				effect.dispose();
				effect = null;
			}
		}

		switch(state)
		{
		case 18:
			int requiredAmount = getCollectAmount(false);
			long availableFunds = LevelManager.getCash(true);

			// Pay the staff if the game is in a suitable state and the saved
			// time covers the amount.
			if(updateResult == 1)
			{
				// Payment needs funds plus the amount to be at least zero. With an amount of -50,
				// savings of 80 pass and 40 do not.
				if((StateInGame.getCurrentState() == 1
						|| StateInGame.getCurrentState() == 20)
						&& (availableFunds + requiredAmount) >= 0)
				{
					// The old site is cleared before beginPlacement builds a new one.
					collect(false);
					clearSiteView();
					beginPlacement();
				}
			}
			break;
		}

		return updateResult;
	}

	@Override
	public void createNurtureEffectTwo()
	{
		// Show a popup with the amount that has to be paid.
		ScriptManager.start(887561557, getId());
		effect = new Button2(false, null, 0xDA, 0xD7, 0xD7, 0xD7, 0, 0);
		effect.setPosition(getScreenPosition());
		effect.setSlot(1, 1, 83);
		effect.setLabelOffsetY((int) (Dimens.textScale * 32.0F));
		effect.setFontId(11);
		effect.setLabel("-" + GameUtils.formatWithUnit(3, -getCollectAmount(false), "$"));
		clearSiteView();
	}

	public void startBuilding(Coaster config, int queuePos, int state, boolean isPendingPlacement)
	{
		// Every argument except config is ignored; -1, -1 and false are passed instead.
		super.setup(config, -1, -1, false);
	}

	/**
	 * Plays the start animation if the data has one, otherwise creates the
	 * worker site straight away.
	 */
	private void beginPlacement()
	{
		Coaster building = (Coaster) config;
		// -1 skips the start animation and creates the site straight away.
		if(building.lastCar != -1)
		{
			showAnimation(building.lastCar, 0, false, true);
			pendingStart = true;
		}

		else
			createSiteView();

		playAmbientSound();
	}

	/**
	 * Creates the worker site at the building's position.
	 */
	private void createSiteView()
	{
		Coaster building = (Coaster) config;
		workerSite = new AnimalActor(building);
		Vector2 position = getPosition();

		// Convert the tile position to pixels.
		float x = position.x * 32.0F;
		float y = position.y * 32.0F;
		// The site spans the same x from y + 16 to y + 32, so tile (2,3) gives (64,112) to
		// (64,128).
		workerSite.setupMove((int) x, (int) (16.0F + y), (int) x, (int) (y + 32.0F), building.walkFrameSet);
	}

	/**
	 * Stops the model's animation and removes the worker site.
	 */
	private void clearSiteView()
	{
		// The guards let this run when there is no model, controller or site.
		if(model != null && model.getLayer() != null)
			model.getLayer().stop();
		if(workerSite != null)
		{
			workerSite.dispose();
			workerSite = null;
		}

		pendingStart = false;
	}

	@Override
	public void loadState(GameObjectState state)
	{
		super.loadState(state);
		StateInGame.addPerson(this);

		credits = ((Coaster) config).earningsPerCollect[0];
		if(isCompleted() || pendingState == 4)
			beginPlacement();
	}

	@Override
	public boolean acceptsType(int buildingType)
	{
		if(buildingType == 14)
			return true;

		return super.acceptsType(buildingType);
	}

	public Coaster redrawFootprint()
	{
		return (Coaster) config;
	}

	@Override
	public int getType()
	{
		return 14;
	}

	@Override
	public void collect(boolean cancelled)
	{
		// This local shadows the credits field.
		int credits = getCollectAmount(false);
		stopEffect();
		Vector3 particlePos = model.getPosition();
		Ride building = (Ride) config;
		ParticleManager.spawn(particlePos, 0, 4, 0, 15, 25, true);

		// Report the spending and deduct it from the cash.
		PMiPSP.EventSpentFreeCredits(-credits, "Paid staff " + StringTable.lookup(building.nameId),
				LevelManager.getLevel());
		LevelManager.addCashDefault((long) credits, false);
		QuestManager.notifyStaffPaid(-credits);

		// Restart the cycle.
		nurtureCount = 0;
		countdown = this.cycleTime;
		setPendingState(4);

		// Tell the server that the staff have been paid.
		ThemeParkSoap soap = NetworkMessageManager.getAuthState();
		int buildingId = getId();
		String name = StringTable.lookup(building.nameId);
		AsyncTask2 requests = new AsyncTask2();
		NurtureCompleteRequest request = new NurtureCompleteRequest(soap, buildingId, 1.0F, name);
		requests.setJob(request);
		NetworkMessageManager.enqueue("CompleteNurture", requests, request);
	}

	@Override
	public void onSelectionChanged(boolean gained)
	{

	}

	@Override
	public void registerBuilding()
	{
		super.registerBuilding();
		StateInGame.addPerson(this);
		QuestManager.notifyCoaster((Coaster) config);
	}

	@Override
	public void completeBuild()
	{
		super.completeBuild();
		beginPlacement();
		GameLog.log(new LogEvent(1, "Placed Staff Building"));
	}

	@Override
	public void resetView()
	{
		super.resetView();
	}

	@Override
	public void updateBaseSprite(int anchor)
	{
		super.updateBaseSprite(anchor);

		// Detach the base sprite.
		baseSprite.attachTo((dk.torlatro.engine.scene.ParentNode) null);
	}

	@Override
	public int update()
	{
		int updateResult = super.update();

		// Once the start animation has frames, reset it and create the site.
		if(pendingStart)
		{
			// Waits until the model has frames before rewinding and creating the site.
			if(model.getLayer().getLength() > 0)
			{
				model.getLayer().wrapFrame(0);
				pendingStart = false;
				createSiteView();
			}
		}

		// Otherwise keep the model's animation stopped.
		else if(model != null && model.getLayer() != null)
			model.getLayer().stop();

		if(workerSite != null)
			workerSite.update();

		return updateResult;
	}

	@Override
	public boolean canMove()
	{
		// Staff buildings never move.
		return false;
	}

	@Override
	public void onSold()
	{
		super.onSold();
		// The site is cleared after the base sale handling.
		clearSiteView();

		StateInGame.removePerson(this);
	}
}
