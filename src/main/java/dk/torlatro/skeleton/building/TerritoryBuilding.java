/*
 * Theme statue building that sits on a Territory slot, with its Stall config also recorded in
 * themeIndex as a position in PartManager.doors. registerBuilding places a newly bought statue on
 * the selected theme slot, charges for it or spends a voucher, and reports it to the server.
 * restoreState rebuilds a saved statue from a RangeRecord without charging. Both fill every tile
 * of the bounds with this building, bind the Territory as owner and show the stall animation.
 * changeTheme later swaps stall, model and territory visuals, charges the new stall's prices and
 * queues a swap request.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.attractions.Stall;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.movement.Building;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.server.RangeRecord;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.server.ThemeStatueSwapRequest;
import dk.torlatro.skeleton.quest.CameraController;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.ParticleManager;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.util.StringTable;

public final class TerritoryBuilding extends Building {
	public static int isUpgrading() {
		// Returns the same code 27 that getType and acceptsType use.
		return 27;
	}
	public int themeIndex;
	/**
	 * Starts false and is set from the Territory's isReady in restoreState.
	 */
	public boolean ready;

	public TerritoryBuilding() {
		ready = false;
	}

	private void playEffect() {
		int j = 0;
		int i = 0;
		ParticleManager.spawn(model.getPosition(), j, 1, i);

		// The intro variant depends on the camera zoom being exactly 900.
		if (CameraController.zoom == 900F) {
			StateInGame.engine.beginLevelIntro(model.getPosition(), 425, 29, true);
		} else {
			StateInGame.engine.beginLevelIntro(model.getPosition(), 426, 30, true);
		}
	}

	private void setTheme(Stall stall) {
		config = stall;
		// The match is by reference; if the stall is not in PartManager.doors, themeIndex keeps
		// its previous value.
		for (int i = 0; i < PartManager.doors.length; i++) {
			if (PartManager.doors[i] != stall)
				continue;
			themeIndex = i;
			break;
		}

	}

	public final Stall getTheme() {
		return (Stall) config;
	}

	public final boolean isReady() {
		return ready;
	}

	public final void changeTheme(Stall stall) {
		// The old stall is kept so QuestManager.replaceStall can swap it for the new one at the
		// end.
		Stall stall1 = (Stall) config;
		setTheme(stall);
		// The new Actor takes the old model's position before the old model is detached and
		// disposed.
		Actor actor = new Actor();
		actor.playAnim(stall.typeId, false);
		actor.setPositionVec(model.getPosition());
		actor.attachTo(StateInGame.renderer);
		model.detach();
		model.dispose();
		model = actor;
		Territory territory = GameMap.findThemeSlotById(queuePos);
		territory.clearSprites(true);
		territory.buildVisuals(-1, true);
		territory.playSoundForType();
		GameMap.deactivateRideSlots(queuePos);

		StateInGame.refreshAt(queuePos);

		// setTheme has already run, so these are the new stall's prices; cash and tickets are each
		// charged and logged only when positive.
		if (config.getCashPrice() > 0) {
			LevelManager.addCashDefault(-config.getCashPrice(), false);

			PMiPSP.EventSpentFreeCredits(config.getCashPrice(),
					(new StringBuilder()).append("Change Theme to ").append(StringTable.lookup(config.nameId)).toString(),
					LevelManager.getLevel());
		}
		if (config.getTicketPrice() > 0) {
			LevelManager.addTicketsDefault(-config.getTicketPrice());

			PMiPSP.EventSpentPaidCredits(config.getTicketPrice(),
					(new StringBuilder()).append("Change Theme to ").append(StringTable.lookup(config.nameId)).toString(),
					LevelManager.getLevel());
		}
		for (int i = 0; i < StateInGame.getShopCount(); i++) {
			StateInGame.getShop(i).onStateChanged(stall, territory.getId());
		}

		if (stall.count != -1) {
			showAnimation(stall.count, 0, true, false);
		}

		// The request carries this building's id and the new stall's label.
		ThemeParkSoap themeparksoap = NetworkMessageManager.getAuthState();
		int i = getId();
		String s = stall.label;
		AsyncTask2 task = new AsyncTask2();
		ThemeStatueSwapRequest statueswaprequest = new ThemeStatueSwapRequest(themeparksoap, i, s);
		task.setJob(statueswaprequest);
		NetworkMessageManager.enqueue("ChangeThemeStatue", task, statueswaprequest);
		QuestManager.replaceStall(stall1, stall);
		playEffect();
	}

	public final void placeTheme(Stall stall, int i, int j) {
		// Size and model type come from the stall, and the tile position is passed as -1, -1.
		super.initBuilding(stall.sizeX, stall.sizeY, -1, -1, stall.typeId, false);
		setTheme(stall);
	}

	public final void restoreState(RangeRecord rangerecord) {
		// minValue holds the building id and maxValue the theme slot id; nextId is raised to at
		// least id + 1, e.g. id 41 with nextId 10 gives 42.
		id = rangerecord.minValue;
		nextId = Math.max(nextId, id + 1);
		queuePos = rangerecord.maxValue;

		Territory territory = GameMap.findThemeSlotById(queuePos);
		territory.setOwner(this);
		// The label is looked up in PartManager category 5 and the result indexes doors.
		themeIndex = PartManager.indexOfName(5, rangerecord.label);

		config = PartManager.doors[themeIndex];

		model = new Actor();
		model.play(config.typeId);

		Vector2 vector2 = territory.getCenterCell();

		// Without a centre cell the position is left as is. Otherwise the top-left tile is the
		// centre minus half the bounds by shift, e.g. centre (10,7) with size 3x2 gives (9,6).
		if (vector2 != null) {
			tileX = (int) vector2.x;
			tileY = (int) vector2.y;

			Vector2 vector2_1 = getBounds();
			int i = (int) vector2.x - ((int) vector2_1.x >> 1);
			int j = (int) vector2.y - ((int) vector2_1.y >> 1);

			setTilePosition(i, j);

			// x is tileX*32 plus half the width in pixels, y is the negated tileY*32 plus half the
			// height; tile (9,6) with size 3x2 gives (336, -224).
			float f = tileX * 32 + ((int) vector2_1.x * 32 >> 1);
			int k = tileY * 32;

			setPosition(f, -(k + ((int) vector2_1.y * 32 >> 1)), 0.1F);
		}
		model.attachTo(StateInGame.renderer);
		StateInGame.addScenery(this);

		Vector2 vector2_2 = getBounds();

		// Each tile of the bounds, counted from tileX, tileY, is pointed at this building.
		for (int l = 0; (float) l < vector2_2.x; l++) {
			for (int i1 = 0; (float) i1 < vector2_2.y; i1++) {
				GameMap.placeSlot(tileX + l, tileY + i1, this);
			}

		}

		Stall stall = (Stall) config;
		if (stall.count != -1) {
			showAnimation(stall.count, 0, true, false);
		}
		territory.buildVisuals(-1, false);
		super.setPendingState(4);
		ready = territory.isReady();
	}

	@Override
	public final boolean acceptsType(int i) {
		if (i == 27) {
			return true;
		} else {
			return super.acceptsType(i);
		}
	}

	@Override
	public final int getType() {
		return 27;
	}

	@Override
	public final void setPendingState(int i) {
		super.setPendingState(i);
	}

	@Override
	public final void registerBuilding() {
		StateInGame.addScenery(this);
		QuestManager.notifyStall((Stall) config);
		// queuePos is the selected theme slot id; the building is positioned only when that id is
		// not -1 and a slot position is found.
		queuePos = GameMap.getSelectedThemeId();

		Vector2 vector2 = null;
		if (GameMap.getSelectedThemeId() != -1) {
			vector2 = GameMap.getThemeSlotPosition(GameMap.selectedSlotIndex);
		}

		if (vector2 != null) {
			int i = (int) vector2.x - (config.sizeX >> 1);
			int j = (int) vector2.y - (config.sizeY >> 1);

			setTilePosition(i, j);

			float f = tileX * 32 + (config.sizeX * 32 >> 1);
			int k = tileY * 32;

			setPosition(f, -(k + (config.sizeY * 32 >> 1)), 0.1F);
		}

		super.registerBuilding();

		// With a voucher nothing is charged and the voucher is used instead; both branches report
		// id, slot and label through buildThemeStatue.
		if (!config.hasVoucher()) {
			if (config.getCashPrice() > 0) {
				LevelManager.addCashDefault(-config.getCashPrice(), false);

				PMiPSP.EventSpentFreeCredits(config.getCashPrice(),
						(new StringBuilder()).append("Bought ").append(StringTable.lookup(config.nameId)).toString(),
						LevelManager.getLevel());
			}

			if (config.getTicketPrice() > 0) {
				LevelManager.addTicketsDefault(-config.getTicketPrice());

				PMiPSP.EventSpentPaidCredits(config.getTicketPrice(),
						(new StringBuilder()).append("Bought ").append(StringTable.lookup(config.nameId)).toString(),
						LevelManager.getLevel());
			}

			NetworkMessageManager.getAuthState().buildThemeStatue(getId(), queuePos, config.label);
		} else {
			config.useVoucher();

			NetworkMessageManager.getAuthState().buildThemeStatue(getId(), queuePos, config.label);
		}

		Vector2 vector2_1 = getBounds();

		for (int l = 0; (float) l < vector2_1.x; l++) {
			for (int i1 = 0; (float) i1 < vector2_1.y; i1++) {
				GameMap.placeSlot(tileX + l, tileY + i1, this);
			}

		}

		setPendingState(4);

		Stall stall = (Stall) config;
		if (stall.count != -1) {
			showAnimation(stall.count, 0, true, false);
		}
		// The territory is bound as owner before visitors are spawned for it and its ride slots
		// are deactivated.
		Territory territory = GameMap.findThemeSlotById(queuePos);
		territory.setOwner(this);
		GameMap.spawnVisitors(territory);
		GameMap.deactivateRideSlots(territory.getId());
		ScriptManager.start(-44417938, queuePos);
		playEffect();
	}

	@Override
	public final Vector2 getBounds() {
		// Returns null while config is unset, otherwise a new Vector2 holding the size in tiles.
		Vector2 vector2 = null;

		if (config != null) {
			vector2 = new Vector2();
			vector2.set(config.sizeX, config.sizeY);
		}
		return vector2;
	}

	@Override
	public final int computeTileBase(int i) {
		Vector2 vector2 = getBounds();

		// Debug overlay. Draws three lines and returns y advanced by three DebugFont.lineHeights[12]
		// steps. Requires config to be set, because getBounds returns null otherwise.
		Canvas2.drawString(2, i, "TerritoryBuilding:", 0);
		i += DebugFont.lineHeights[12];
		Canvas2.drawString(2, i, (new StringBuilder()).append("dimensions -> ").append((int) vector2.x).append(", ")
				.append((int) vector2.y).toString(), 0);
		i += DebugFont.lineHeights[12];
		Canvas2.drawString(2, i, (new StringBuilder()).append("position -> ").append(tileX).append(", ").append(tileY)
				.toString(), 0);
		i += DebugFont.lineHeights[12];

		return i;
	}

	@Override
	public final int update() {
		return super.update();
	}
}
