/*
 * Trash can on the map that moves between phase 0 and phase 1, each with its own sprite frame pair
 * given to setup. startEmptying enters phase 1, raises an active counter and shows a popup button.
 * update polls that button; when pressed and affordable it takes GameConfig.streak cash, lowers
 * the counter, awards XP and credits, queues an "EmptiedTrash" request and returns to phase 0.
 * refreshView moves the popup to the building's screen position and draws it, and update disposes
 * the popup once it has faded out.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.attractions.Scenery;
import dk.torlatro.skeleton.d.c.screens.ProgressScreen;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.IntBox;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.movement.Building;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.server.EmptyTrashRequest;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.ParticleManager;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.util.StringTable;

public final class TrashBuilding extends Building {
	public Territory territory;
	private Button2 trashPopup;
	private int phase;
	/**
	 * Both arrays are indexed by phase; a frameAlts entry of -1 means no forced frame.
	 */
	private int frameIds[] = new int[2];
	private int frameAlts[] = new int[2];
	private static int offsetY;

	public TrashBuilding() {
		offsetY = Canvas2.width * -40 / 320;
	}

	/**
	 * Replaces the Actor with one for the current phase, scaled by 16 and centred on the 32-pixel
	 * tile; a frameAlts value other than -1 then forces that frame.
	 */
	private void rebuildSprite() {
		if (model != null) {
			Vector3 vector3 = model.getPosition();

			model.detach();
			model.dispose();
			model = null;
		}
		model = new Actor();
		model.playAnimScaled(frameIds[phase], true, 16F);

		model.attachTo(StateInGame.renderer);
		model.setPosition(tileX * 32 + 16F, -(tileY * 32 + 16), 0.0F);

		if (frameAlts[phase] != -1) {
			model.playFrame(frameAlts[phase]);
		}
	}

	@Override
	public final int getProgress() {
		// While the popup exists its icon id is reported instead.
		return trashPopup != null ? trashPopup.getIconId() : super.getProgress();
	}

	public final boolean isUpgrading() {
		// Always false in phase 1; otherwise it reads territory, which unlink sets to null.
		if (phase == 1)
			return false;
		else
			return territory.isReady() || territory.isFinished();
	}

	public final void startEmptying() {
		phase = 1;
		rebuildSprite();

		// Counter slot 4 is used in a new game and slot 0 otherwise; update decrements the same
		// slot after emptying.
		if (StateInGame.newGame) {
			LevelManager.incrementActive(4);
		} else {
			LevelManager.incrementActive(0);
		}
		trashPopup = new Button2(true, null, 216, 215, 215, 215, 0, 0);
		trashPopup.setSlot(1, 0, 108);

		trashPopup.setPosition(getScreenPosition());

		ScriptManager.start(-515127287, getId());
	}

	@Override
	public final void unlink() {
		model.detach();
		model.dispose();
		model = null;
		territory = null;
		if (trashPopup != null)
			trashPopup.dispose();
		super.unlink();
	}

	/**
	 * k and l are the phase 0 frame and forced frame, i1 and j1 those of phase 1. The position is
	 * the footprint centre in pixels with y negated, e.g. size 1x1 at tile (4,5) gives (144,
	 * -176).
	 */
	public final void setup(Scenery scenery, int i, int j, Territory territory1, int k, int l, int i1, int j1) {
		super.initBuilding(scenery.sizeX, scenery.sizeY, i, j, k, true);
		config = scenery;
		setTilePosition(i, j);

		Vector2 vector2 = new Vector2();
		vector2.set(config.sizeX, config.sizeY);

		float f = tileX * 32 + vector2.x * 32F / 2.0F;
		int k1 = tileY * 32;

		setPosition(f, -(k1 + vector2.y * 32F / 2.0F), 0.0F);

		territory = territory1;

		frameIds[0] = k;
		frameIds[1] = i1;

		frameAlts[0] = l;
		frameAlts[1] = j1;

		trashPopup = null;
		phase = 0;
	}

	@Override
	public final boolean acceptsType(int i) {
		if (i == 31) {
			return true;
		} else {
			return super.acceptsType(i);
		}
	}

	@Override
	public final int getType() {
		return 31;
	}

	@Override
	public final Vector2 getBounds() {
		Vector2 vector2 = null;

		if (config != null) {
			vector2 = new Vector2();
			vector2.set(config.sizeX, config.sizeY);
		}
		return vector2;
	}

	@Override
	public final int update() {
		int i = super.update();
		if (trashPopup != null) {
			// A tick result of 0 is taken as a press. In a new game with ProgressScreen.count at 0
			// or below an error is shown. Otherwise emptying goes ahead when the cost is zero or
			// less or cash covers it; if not, a notice shows the shortfall, e.g. cost 50 with cash
			// 30 gives 20. Both failures release the button with setHeld(false).
			if (trashPopup.tick() == 0) {
				if (StateInGame.newGame && ProgressScreen.count <= 0) {
					DialogManager.showGameplayError(StringTable.lookup(65539), StringTable.lookup(786472), null, 0, -1,
							true);
					trashPopup.setHeld(false);
				} else if (GameConfig.streak <= 0 || LevelManager.getCash(true) >= (long) GameConfig.streak) {

					// When streak is 0 this subtracts nothing.
					LevelManager.addCashDefault(-GameConfig.streak, false);

					if (StateInGame.newGame) {
						LevelManager.decrementActive(4);
					} else {
						LevelManager.decrementActive(0);
					}
					Vector3 vector3 = model.getPosition();

					if (GameConfig.maxLevel > 0) {
						// The second argument is capped at maxParticles, while the full amount is
						// still passed and reported.
						ParticleManager.spawn(vector3, Math.min(GameConfig.maxLevel, GameConfig.maxParticles), 1,
								GameConfig.maxLevel);

						PMiPSP.EventXPGained(GameConfig.maxLevel, "Emptied Trash", LevelManager.getLevel());
					}

					if (GameConfig.combo > 0) {
						ParticleManager.spawn(vector3, Math.min(GameConfig.combo, GameConfig.maxParticles), 2,
								GameConfig.combo);

						PMiPSP.EventEarnedFreeCredits(GameConfig.combo, "Emptied Trash");
					}

					ThemeParkSoap themeparksoap = NetworkMessageManager.getAuthState();
					AsyncTask2 task = new AsyncTask2();
					EmptyTrashRequest emptytrashrequest = new EmptyTrashRequest(themeparksoap);

					task.setJob(emptytrashrequest);

					NetworkMessageManager.enqueue("EmptiedTrash", task, emptytrashrequest, true);
					// In a new game each emptying uses up one of ProgressScreen.count and reports
					// the new count.
					if (StateInGame.newGame) {
						ProgressScreen.count--;
						NetworkMessageManager.getAuthState().interactedWithFriend(GameConfig.sessionToken,
								ProgressScreen.count);
					}
					// The popup is not disposed here; it stays until the fade check below removes
					// it.
					phase = 0;
					rebuildSprite();
				} else {
					DialogManager.createNoticeDialog2(GameUtils.replaceFirstPlaceholder(
							StringTable.lookup(1703943), (new StringBuilder()).append("$").append(GameConfig.streak)
									.toString()),
							StringTable.lookup(1703939),
							new IntBox(GameConfig.streak - LevelManager.getCash(true)), 0, true, 86);

					trashPopup.setHeld(false);
				}
			}
			// Runs on every update, whether or not the button was pressed.
			if (trashPopup.isFadedOut()) {
				trashPopup.dispose();
				trashPopup = null;
			}
		}

		return i;
	}

	@Override
	public final void refreshView() {
		if (trashPopup != null) {
			trashPopup.setPosition(getScreenPosition());
			trashPopup.render();
		}
	}
}
