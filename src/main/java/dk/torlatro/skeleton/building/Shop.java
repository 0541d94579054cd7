package dk.torlatro.skeleton.building;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.scene.Keyframe;
import dk.torlatro.engine.scene.Timeline;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.attractions.Carousel;
import dk.torlatro.skeleton.attractions.Ride;
import dk.torlatro.skeleton.attractions.Stall;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.quest.building.Building;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.gameplay.ParticleOverlay;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.server.GameObjectState;

/**
 * A shop building. Handymen queue up at the shop and are sent on again after a
 * timeout. While built, a shop adds to the park's statistics.
 */
public final class Shop extends Building
{
	/**
	 * Shared by every shop and only ever incremented, never reset, in this class. Only tier 2
	 * shops placed outside pending placement take a number from it.
	 */
	private static int shopsCreated = 0;
	/**
	 * Caps the queue, but only hasFreeSlot checks the cap. It is also the initial capacity of each
	 * work queue.
	 */
	private static final int QUEUE_SIZE = 15;
	public static int getBaseFootprint() { return 4; }

	private static final int LOCATION_MID = 2;

	public int tier;
	public int shopIndex = -1;
	public int pendingUpgrade = 0;
	public int lastState = 0;
	private dk.torlatro.engine.scene.ObjectList workQueue;
	private boolean queueFullWarned = false;
	private dk.torlatro.engine.scene.Actor queueEffect = null;
	/**
	 * Bit n set means location slot n is held by a queued handyman. The slot number is kept in the
	 * handyman's pendingState so releaseNextWorker can clear the bit.
	 */
	private int occupiedSlots = 0;

	/**
	 * The effect is detached and disposed before the base unlink, and the queue is cleared after
	 * it.
	 */
	@Override
	public void unlink()
	{
		if(queueEffect != null)
		{
			queueEffect.detach();
			queueEffect.dispose();
		}

		super.unlink();
		workQueue.clear();
	}

	@Override
	public void setup(Ride config, int queuePos, int state, boolean isPendingPlacement)
	{
		super.setup(config, queuePos, state, isPendingPlacement);

		// Setup requires a Carousel config; any other Ride type throws ClassCastException here.
		Carousel building = (Carousel) config;
		tier = building.tick;
		// A fresh queue drops any handymen queued before this setup.
		workQueue = new dk.torlatro.engine.scene.ObjectList(QUEUE_SIZE);

		// Number each newly placed tier 2 shop.
		if(!isPendingPlacement && tier == LOCATION_MID)
			shopIndex = shopsCreated++;

		// Begin any particle effects during model setup.
		if(building.phase != 0xFFFFFFFF)
			setupEmitters(building.phase);
	}

	/**
	 * Receive notification when a stall changes. If it belongs to this shop's
	 * theme, the shop's queue effect is replaced to match the stall.
	 */
	@Override
	public void onStateChanged(Stall updatedStall, int updatedTheme)
	{
		// Is this shop part of the same theme as the stall?
		if(GameMap.findThemeSlotById(GameMap.findRideSlotById(queuePos).getTypeId()).getId() != updatedTheme)
			return;

		// Stall objects not listed below keep type 0, which playQueueEffect plays as its default
		// effect.
		int effectType = 0;

		switch(updatedStall.id)
		{
		case 377:
			effectType = 5;
			break;
		case 387:
			effectType = 2;
			break;
		case 392:
			effectType = 3;
			break;
		case 397:
			effectType = 6;
			break;
		}

		playQueueEffect(effectType);
	}

	/**
	 * Replaces the queue effect with the one matching the given type.
	 */
	private void playQueueEffect(int type)
	{
		// Queue effects only exist for object 618.
		if(618 != config.id)
			return;

		// Delete the existing effect before starting a new one.
		if(queueEffect == null)
			queueEffect = new dk.torlatro.engine.scene.Actor();
		else
		{
			// The same Actor is detached, disposed and then played again rather than replaced.
			queueEffect.detach();
			queueEffect.dispose();
		}

		// Only types 2, 3, 5 and 6 have their own effect. Every other value, including the ride
		// slot anim lengths passed by callers, falls to the default.
		switch(type)
		{
		case 2:
			queueEffect.play(620);
			break;

		case 3:
			queueEffect.play(619);
			break;

		case 5:
			queueEffect.play(622);
			break;

		case 6:
			queueEffect.play(623);
			break;

		default:
			queueEffect.play(621);
		}

		queueEffect.attachTo(model.transform);
	}

	/**
	 * Translates from category to speed modifier. Categories without a bonus
	 * return 0.
	 */
	static float speedMultiplier(int configId)
	{
		// The same value is added on build or load and subtracted in resetView, so both sides stay
		// equal. For example, category 6 adds 2.5 to nurtureRate and resetView removes 2.5.
		switch(configId)
		{
		case 4: return 1.25f;
		case 6: return 2.5f;
		case 16: return 3.5f;
		default: return 0;
		}
	}

	/**
	 * Plays the given phase animation and creates a particle overlay for each
	 * section of the shop's data.
	 */
	private void setupEmitters(int phase)
	{
		showAnimation(phase, 0, true, false);

		Carousel building = (Carousel) config;
		// With no sections no event node is made, but pendingUpgrade is still set to -1.
		if(building.sections.length > 0)
		{
			dk.torlatro.engine.scene.AnimEventNode eventNode = new dk.torlatro.engine.scene.AnimEventNode(model.getLayer());
			for(int i = 0; i < building.sections.length; ++i)
			{
				// Each section gets a keyframe that drives its particle overlay.
				Timeline track = eventNode.getTimeline();
				dk.torlatro.engine.scene.Callback controller = new ParticleOverlay(building.sections[i], model);
				// sectionSpeeds must be at least as long as sections, or this throws
				// ArrayIndexOutOfBoundsException.
				float keyframeInterval = building.sectionSpeeds[i];
				Keyframe keyframe = new Keyframe(controller, keyframeInterval, 2);
				track.keyframes.add(keyframe);

				// Start the timeline immediately.
				controller.timeline = track;
				track.finished = false;
			}
		}

		pendingUpgrade = -1;
	}

	/**
	 * Adds the handyman to the queue and marks them as resting. For object 618
	 * the handyman is also given a free location slot on the model.
	 */
	public void attachChild(Handyman child)
	{
		// The handyman is always queued and marked resting, whatever the object. The QUEUE_SIZE
		// cap is not checked here.
		workQueue.add(child);
		child.flags2 |= Handyman.FLAG_RESTING;

		if(618 == config.id)
		{
			// Keep generating slots until a free one is found.
			int selectedPos = GameUtils.randomInt(0, 16);
			// Draws again until it hits a clear bit in occupiedSlots.
			while((occupiedSlots & (1 << selectedPos)) != 0)
			{
				selectedPos = GameUtils.randomInt(0, 16);
			}

			// Reserve the slot for this handyman.
			occupiedSlots |= (1 << selectedPos);
			child.pendingState = (byte) selectedPos;
			// From here selectedPos is 1-based. For example, slot 3 becomes 4, picks the first
			// frame set and reads locationIds[3].
			++selectedPos;

			// Assign a frame set based on the slot.
			int frameSetName = 0;
			switch(selectedPos)
			{
			case 1:
			case 4:
			case 7:
			case 15:
				frameSetName = -338921696;
				break;

			case 2:
			case 5:
			case 9:
			case 11:
			case 12:
			case 14:
			case 17:
				frameSetName = 1639115850;
				break;

			default:
				frameSetName = 1014998155;
				break;
			}

			child.setFrameSetIfDifferent(frameSetName);
			child.scale = 1.0E6F;

			// Attach the handyman to the slot's location node if it exists.
			dk.torlatro.engine.scene.GroupNode userNode = model.group;
			int[] locationIds = dk.torlatro.engine.scene.Actor.visLocIds;
			dk.torlatro.engine.scene.ParentNode target = userNode.findChild(locationIds[selectedPos - 1]);
			if(target != null)
			{
				child.setAnimation(target);
				// Current and target are both set to the anchor, so the handyman starts with no
				// distance to interpolate.
				child.moveTo(-16.0F, -16.0F);
				child.currentPos.set(child.getAnchor());
				child.targetPos.set(child.getAnchor());
				child.getSprite().setPosition(0, 0, 0);
				child.getSprite().setRotation(0, 0, 0);
				child.getSprite().setScale(child.scale2, child.scale2, child.scale2);
			}

			// Without a location node the handyman is detached.
			else
				child.setAnimation((dk.torlatro.engine.scene.ParentNode) null);
		}
	}

	/**
	 * Removes the first handyman from the queue and sends them on to the
	 * neighbouring tile.
	 */
	private void releaseNextWorker()
	{
		// An empty queue does nothing and leaves stateTimer running.
		if(workQueue.size() > 0)
		{
			Handyman child = (Handyman) workQueue.get(0);

			if(618 == config.id)
			{
				// Place the handyman on the shop's tile.
				child.moveTo(getPosition().x * 32.0F, getPosition().y * 32.0F);
				child.setDirection(GameMap.neighborBits[getGroupId()]);
				child.setAnimation(StateInGame.renderer);
				child.setFrameSetByName("walkAnim2");

				// Free the handyman's location slot.
				occupiedSlots &= ~(1 << child.pendingState);
				// -1 marks the handyman as holding no slot.
				child.pendingState = -1;

				// Move the handyman towards the neighbouring tile.
				child.currentPos.set(child.getAnchor());
				// The target is one tile past the anchor. A direction offset of (1,0) adds 32 to
				// x.
				Vector2 neighbor = GameMap.directionOffset(GameMap.neighborBits[getGroupId()]);
				neighbor.x *= 32.0F;
				neighbor.y *= 32.0F;

				child.targetPos.set(child.getAnchor());
				child.targetPos.add(neighbor);
			}

			// Move the handyman to an adjacent tile and interpolate towards it.
			else
			{
				Vector2 neighbor = GameMap.directionOffset(GameMap.neighborBits[child.direction]);
				neighbor.x *= 32.0F;
				neighbor.y *= 32.0F;

				// Movement resumes from where the handyman was heading, one more tile along its
				// own direction.
				child.currentPos.set(child.targetPos);
				child.targetPos.add(neighbor);
				child.setDirection(GameMap.neighborBits[child.direction]);
			}

			// Register the handyman and remove them from the queue.
			child.markOccupied(this);
			child.progress = 0;
			child.flags2 &= ~Handyman.FLAG_RESTING;
			// Handymen leave in arrival order. Resetting stateTimer gives the next one the full
			// timeout.
			workQueue.removeAt(0);
			stateTimer = 0;
		}
	}

	@Override
	public void loadState(GameObjectState state)
	{
		super.loadState(state);
		StateInGame.addShop(this);

		// Add this shop's values to the park statistics.
		Carousel building = (Carousel) config;
		// This is frame + lastFrame * variant, e.g. 10 + 5 * 2 = 20. The same value is stored in
		// progress so resetView subtracts exactly what was added.
		StateInGame.park.idleHandymen += building.frame + building.lastFrame * variant;
		StateInGame.park.nurtureRate += speedMultiplier(config.category);
		StateInGame.park.restingHandymen += building.earningsPerCollect[variant];
		progress = building.frame + building.lastFrame * variant;
		credits = building.earningsPerCollect[variant];
		xp = building.parkRankPerCollect[variant];
		paidCredits = building.ticketsPerCollect[variant];

		// Initialise the queue data.
		workQueue = new dk.torlatro.engine.scene.ObjectList(QUEUE_SIZE);

		if(618 == config.id)
			playQueueEffect(GameMap.findRideSlotById(queuePos).getAnimLength());

		// Begin any particle effects.
		if(building.phase != 0xFFFFFFFF)
			setupEmitters(building.phase);
	}

	@Override
	public boolean acceptsType(int buildingType)
	{
		if(buildingType == 4)
			return true;

		return super.acceptsType(buildingType);
	}

	public Carousel redrawFootprint()
	{
		return (Carousel) config;
	}

	public boolean hasFreeSlot()
	{
		// Only an active shop (state 4) with fewer than 15 queued accepts handymen.
		return (state == 4 && workQueue.size() < QUEUE_SIZE);
	}

	public int getTypeIndex()
	{
		return variant2;
	}

	@Override
	public int getType()
	{
		return 4;
	}

	@Override
	public void applyState(int state)
	{
		super.applyState(state);

		// Notify the quest manager when the shop enters state 19.
		if(state == 19)
			QuestManager.notifyCarouselShop((Carousel) config, this);
	}

	/**
	 * The argument is ignored. Each release removes one entry, so the loop ends.
	 */
	@Override
	public void onSelectionChanged(boolean selected)
	{
		// Release every queued handyman.
		while(workQueue.size() > 0)
			releaseNextWorker();
	}

	@Override
	public void registerBuilding()
	{
		StateInGame.addShop(this);
		super.registerBuilding();

		// Notify the scripting and quest manager of the shop.
		ScriptManager.dispatch(config.id, config.category);
		QuestManager.notifyShopPlaced((Carousel) config);

		if(618 == config.id)
			playQueueEffect(GameMap.findRideSlotById(queuePos).getAnimLength());
	}

	@Override
	public void endMoveMode(boolean wasMoved)
	{
		super.endMoveMode(wasMoved);

		if(618 == config.id)
			playQueueEffect(GameMap.findRideSlotById(queuePos).getAnimLength());
	}

	@Override
	public void completeUpgrade()
	{
		Ride building = (Ride) config;
		super.completeUpgrade();

		// Replace the previous level's values in the park statistics.
		StateInGame.park.idleHandymen += building.lastFrame;
		int restingBefore = StateInGame.park.restingHandymen;
		// Adds the earnings difference between levels. For example, earningsPerCollect {4,6,9} at variant 2
		// adds 3. variant must be at least 1.
		StateInGame.park.restingHandymen = building.earningsPerCollect[variant] - building.earningsPerCollect[variant - 1] + restingBefore;

		ScreenManager.computeScrollStep();
		GameLog.log(new LogEvent(1, "Upgraded Shop"));
	}

	@Override
	public int computeTileBase(int row)
	{
		// Draw debug info for shops.
		Vector2 bounds = getBounds();
		Canvas2.drawString(2, row, "Shop:", 0);
		// Returns the row below the last line drawn.
		row += DebugFont.lineHeights[12];
		Canvas2.drawString(2, row, "dimensions -> " + (int) bounds.x + ", " + (int) bounds.y, 0);
		row += DebugFont.lineHeights[12];
		Canvas2.drawString(2, row, "position -> " + tileX + ", " + tileY, 0);
		row += DebugFont.lineHeights[12];
		Canvas2.drawString(2, row, "queueLength -> " + workQueue.size(), 0);
		row += DebugFont.lineHeights[12];

		return row;
	}

	@Override
	public void completeBuild()
	{
		// Adds the same progress and credits that resetView later subtracts.
		StateInGame.park.idleHandymen += progress;
		StateInGame.park.nurtureRate += speedMultiplier(config.category);
		StateInGame.park.restingHandymen += credits;
		super.completeBuild();
		GameLog.log(new LogEvent(1, "Built shop"));
	}

	@Override
	public void resetView()
	{
		StateInGame.park.idleHandymen -= progress;
		StateInGame.park.nurtureRate -= speedMultiplier(config.category);
		StateInGame.park.restingHandymen -= credits;
		super.resetView();
	}

	@Override
	public void updateBaseSprite(int baseSpriteId)
	{
		// Allow the base sprite to update as normal then check the theme.
		super.updateBaseSprite(baseSpriteId);
		// The effect is only re-applied when the theme has an owner, and the owner's config must
		// be a Stall.
		Territory theme = GameMap.findThemeSlotById(GameMap.findRideSlotById(queuePos).getTypeId());

		// Manually update any existing effects.
		if(theme.getOwner() != null)
			onStateChanged((Stall) theme.getOwner().config, theme.getId());
	}

	@Override
	public int update()
	{
		int updateResult = super.update();

		switch(state)
		{
		// While active, queued handymen are released after a timeout (7500
		// for object 618, 1500 otherwise).
		case 4:
			playAmbientSound();
			// The timer only runs while someone is queued. It is in the same units as
			// Main.effectiveDelta.
			if(workQueue.size() > 0)
			{
				stateTimer += Main.effectiveDelta;

				// Play a sound once when a single handyman has waited a while.
				if(workQueue.size() == 1 && !queueFullWarned && stateTimer > 750)
				{
					playSound(true);
					// Plays once per release, because the flag is cleared after each release.
					queueFullWarned = true;
				}

				// Release the handyman if the time-out is exceeded.
				if((618 == config.id && stateTimer > 7500) || (618 != config.id && stateTimer > 1500))
				{
					releaseNextWorker();
					queueFullWarned = false;
				}
			}
			break;
		}

		return updateResult;
	}

	@Override
	public boolean canMove()
	{
		return super.canMove();
	}

	@Override
	public void onSold()
	{
		super.onSold();
		StateInGame.removeShop(this);
	}
}
