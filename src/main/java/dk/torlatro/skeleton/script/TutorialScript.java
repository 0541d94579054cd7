/*
 * Runs a tutorial script stored as an array of short opcodes. Each opcode is followed by a fixed
 * number of operand words, and together they drive the camera, advisor lines, dialogs, quests,
 * unlocks, telemetry and server requests. A script is built by create or forTerritory, or restored
 * with loadState, and the game then calls advance repeatedly. When the script is not waiting,
 * advance executes opcodes from pc. Wait opcodes only set bits in waitFlags, so polling starts on
 * the next call, and later calls clear each bit whose condition holds. The callbacks onRideBuilt,
 * onShopBuilt and onArrowDismissed clear bits from outside the loop. The static persistentVars
 * array and tutorialEnabled are shared by every script instance.
 */
package dk.torlatro.skeleton.script;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.data.DataReader;
import dk.torlatro.timing.VibrationHelper;
import dk.torlatro.input.KeyState;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.CameraController;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.ParticleManager;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.quest.QuestLinks;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.quest.StoreManager;
import dk.torlatro.skeleton.quest.building.Building;
import dk.torlatro.skeleton.building.Obstacle;
import dk.torlatro.skeleton.building.Ride;
import dk.torlatro.skeleton.building.Shop;
import dk.torlatro.skeleton.dailybonus.DailyBonusManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.dailybonus.StatueController;
import dk.torlatro.skeleton.d.c.dialogs.HighScoreScreen;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.movement.Entity;
import dk.torlatro.skeleton.attractions.Guest;
import dk.torlatro.skeleton.attractions.Carousel;
import dk.torlatro.skeleton.attractions.Group;
import dk.torlatro.skeleton.server.RedeemVoucherJob;
import dk.torlatro.skeleton.server.SavedScript;
import dk.torlatro.skeleton.server.ScriptVariablesJob;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.server.UnlockMicroActionsAction;
import dk.torlatro.skeleton.server.UnlockParkOfficeAction;
import dk.torlatro.skeleton.server.UnlockSellAction;
import dk.torlatro.skeleton.server.UnlockUpgradesAction;
import dk.torlatro.skeleton.widget.AlertDialog2;

public final class TutorialScript extends Entity {

	/**
	 * Opcode 48 indexes this table with its operand minus one, so operand 1 names the first entry
	 * and operands must lie in 1..14.
	 */
	private static String[] TASK_NAMES = new String[]{"Start Tutorial", "Build 1 of any ride", "Build 1 of any shop", "Collect 1 profit", "Restock 1 shop", "Play with ride mini-game", "Upgrade 1 ride", "Open quest log", "Empty 1 trash can", "Build ride and shop", "Build 1 medium ride", "Build 1 territory", "Hire HQ Head", "Visit Advisor Park"};
	/**
	 * Holds 100 byte slots. Opcode 24 reads a right-hand operand of 100 or more as a reference to
	 * slot (operand - 100).
	 */
	public static byte[] persistentVars = new byte[100];
	/**
	 * Shared across scripts: opcode 6 sets it and opcode 5 branches on it.
	 */
	public static boolean tutorialEnabled = false;
	/**
	 * Set true by advance whenever a call moves this script from running to waiting. This class
	 * only sets it and does not reset it.
	 */
	public static boolean waitStarted = false;
	public int       	scriptId;
	/**
	 * Stays -1 until start is called and appears in every log prefix.
	 */
	public int       	tutorialIndex;
	/**
	 * A pc to resume at on the next non-waiting advance, with -1 meaning none. Only opcode 58 sets
	 * it, and it is not saved by serialize.
	 */
	int             	jumpTarget;
	private short[]  	code;
	/**
	 * Index of the next opcode word. create starts it at 1, so code[0] is never executed.
	 */
	private int      	pc;
	private boolean  	waiting;
	/**
	 * Bitmask of pending wait conditions. waiting turns false only once every bit here has been
	 * cleared.
	 */
	private int      	waitFlags;
	/**
	 * The dialog or purchase UI returned by the last quest, unlock or quest-complete opcode. The
	 * wait on bit 128 also waits until this object is no longer queued.
	 */
	private AlertDialog2 pendingUi;
	/**
	 * One shared parameter for all waits: a time deadline, a quest id, a level, an item index, a
	 * ride or shop type, a build size or a slot id. A later wait opcode overwrites the value left
	 * by an earlier one.
	 */
	private int      	waitParam;
	private boolean  	arrowPending;
	/**
	 * Sum of every dt passed to advance, counted even while the script is waiting. Opcode 1
	 * measures its deadline against this value.
	 */
	private int      	elapsedTime;
	/**
	 * Used by opcodes that take -1 or type 2 to mean "this script's own territory".
	 */
	private int      	territoryId;

	/**
	 * Builds a fresh script and immediately calls advance(0). That call runs opcodes up to the
	 * first stopping point before the instance is returned.
	 */
	public static TutorialScript create(short[] ops, int territoryId, int scriptId) {
		TutorialScript s = new TutorialScript();
		s.code         = ops;
		s.scriptId     = scriptId;
		s.tutorialIndex = -1;
		s.territoryId  = territoryId;
		s.log("LOADED");
		s.pc           = 1;
		s.jumpTarget   = -1;
		s.waiting      = false;
		s.waitFlags    = 0;
		s.waitParam    = 0;
		s.pendingUi    = null;
		s.log("RESET");
		// Because dt is 0, no time is added. The loop runs because waiting was just reset to
		// false.
		s.advance(0);
		return s;
	}

	/**
	 * Stores one slot and uploads the whole array as a comma-joined string. For example, setting
	 * slot 3 to 5 on an all-zero array sends "0,0,0,5,0,..." with 100 values. var must be in 0..99
	 * or the array store throws.
	 */
	public static void persistVariable(int var, byte value, boolean silent) {
		persistentVars[var] = value;
		String csv = "";
		for (int i = 0; i < persistentVars.length; i++) {
			if (i != 0) csv += ",";
			csv += (int) persistentVars[i];
		}
		ThemeParkSoap afh = NetworkMessageManager.getAuthState();
		AsyncTask2 worker = new AsyncTask2();
		ScriptVariablesJob job = new ScriptVariablesJob(afh, csv);
		worker.setJob(job);
		// The upload is queued as a named job on the network message queue rather than sent
		// inline.
		NetworkMessageManager.enqueue("UpdatePersistantVariables", worker, job);
	}

	private void log(String msg) {
		// Produces lines such as "Script[12, #-1]: LOADED", tagging each with the script id and
		// tutorial index.
		GameLog.log(new LogEvent(128L, "Script[" + scriptId + ", #" + tutorialIndex + "]: " + msg));
	}

	/**
	 * Maps comparison codes to operators: 0 is greater-than, 1 is less-than, 2 is equal and 3 is
	 * not-equal. Any other code yields false, so the calling conditional jumps. For example,
	 * compare(5, 0, 3) is true.
	 */
	private static boolean compare(int lhs, int op, int rhs) {
		if (op == 0) return lhs > rhs;
		if (op == 2) return lhs == rhs;
		if (op == 1) return lhs < rhs;
		if (op == 3) return lhs != rhs;
		return false;
	}

	public static TutorialScript forTerritory(int scriptId, int territoryId) {
		// The script id doubles as the data resource key for the opcode array.
		short[] ops = DataReader.readShorts(scriptId);
		return create(ops, territoryId, scriptId);
	}

	public static byte getLastPersistent(int var) {
		return persistentVars[99];
	}

	/**
	 * Tests, sets and clears single bits of waitFlags. Callers pass single-bit constants such as
	 * 256 or 65536.
	 */
	private boolean hasWaitFlag(int flag) {
		return (waitFlags & flag) != 0;
	}

	private void clearWaitFlag(int flag) {
		waitFlags &= ~flag;
	}

	private void setWaitFlag(int flag) {
		waitFlags |= flag;
	}

	@Override
	public final boolean acceptsType(int type) {
		// Type 30 matches getType, so this entity accepts its own type in addition to whatever the
		// parent accepts.
		return type == 30 || super.acceptsType(type);
	}

	/**
	 * Writes "code;pc;waiting;flags;waitParam;elapsedTime;territoryId#", with code as comma-joined
	 * ints. For example, code {0,13}, pc 2, not waiting and no flags gives "0,13;2;0;0;0;0;7#" for
	 * territory 7.
	 */
	public final String serialize() {
		int flags = waitFlags;
		// camera, advisor, dialog and arrow waits are not saved
		flags &= ~0x20c4;
		String csv = "";
		for (int i = 0; i < code.length; i++) {
			if (i != 0) csv += ",";
			csv += (int) code[i];
		}
		// If only the masked-out bits were set, the saved flags value is 0 while waiting is saved
		// as 1. After loading, the next advance finds no flags and ends the wait.
		csv = csv + ";" + pc + ";";
		csv += (waiting ? 1 : 0) + ";";
		csv += flags + ";";
		csv += waitParam + ";";
		csv += elapsedTime + ";";
		csv += territoryId;
		return csv + "#";
	}

	@Override
	public final int getType() {
		return 30;
	}

	/**
	 * Bit 256 (opcode 43) needs an exact ride type match. Bit 65536 (opcode 64) needs a size
	 * match, or waitParam of -2 accepts any size.
	 */
	public final void onRideBuilt(int rideType, int size) {
		if (hasWaitFlag(256) && waitParam == rideType) {
			clearWaitFlag(256);
		}
		if (hasWaitFlag(65536) && (waitParam == -2 || size == waitParam)) {
			clearWaitFlag(65536);
		}
	}

	/**
	 * Restores what serialize wrote. jumpTarget is reset to -1, while pendingUi and arrowPending
	 * keep whatever this instance already held.
	 */
	public final void loadState(SavedScript state) {
		code = new short[state.code.length];
		for (int i = 0; i < state.code.length; i++) {
			code[i] = (short) state.code[i];
		}
		pc          = state.pc;
		jumpTarget  = -1;
		waiting     = state.waiting != 0;
		waitFlags   = state.waitFlags;
		waitParam   = state.waitParam;
		elapsedTime = state.elapsedTime;
		territoryId = state.territoryId;
	}

	/**
	 * Same as onRideBuilt for shops: bit 512 matches the shop type, and bit 131072 matches the
	 * size or accepts any size when waitParam is -2.
	 */
	public final void onShopBuilt(int shopType, int size) {
		if (hasWaitFlag(512) && waitParam == shopType) {
			clearWaitFlag(512);
		}
		if (hasWaitFlag(131072) && (waitParam == -2 || size == waitParam)) {
			clearWaitFlag(131072);
		}
	}

	public final void start(int index) {
		tutorialIndex = index;
		log("STARTED");
	}

	/**
	 * If no arrow wait is set, the dismissal is recorded in arrowPending. The next advance then
	 * clears bit 8192 before running any opcode.
	 */
	public final void onArrowDismissed() {
		if (!hasWaitFlag(8192)) {
			arrowPending = true;
		}
		clearWaitFlag(8192);
	}

	/**
	 * pc is left unchanged. A script that had run off the end, with pc equal to the old length,
	 * becomes unfinished and continues with the first appended opcode. For example, old length 10
	 * and pc 10 resume at merged[10].
	 */
	public final void appendCode(short[] extra) {
		short[] merged = new short[code.length + extra.length];
		for (int i = 0; i < code.length; i++) {
			merged[i] = code[i];
		}
		for (int i = 0; i < extra.length; i++) {
			merged[code.length + i] = extra[i];
		}
		code = merged;
	}

	// Either runs opcodes until one stops the loop, or checks the pending wait conditions.
	public final boolean advance(int dt) {
		// A finished script returns at once without adding dt to elapsedTime.
		if (isFinished()) {
			return true;
		}
		elapsedTime += dt;
		if (arrowPending) {
			clearWaitFlag(8192);
			arrowPending = false;
		}
		// Saved so the end of the call can detect the running-to-waiting transition.
		boolean prevWaiting = waiting;
		if (!waiting) {
			// Applies the resume point left by opcode 58 once its dialog wait has ended.
			if (jumpTarget != -1) {
				pc         = jumpTarget;
				jumpTarget = -1;
			}
			// The loop stops only at the end of the code, opcode 13, opcode 58, or a collect or
			// restock that cannot fire yet. Wait opcodes set flags and the loop keeps going.
			while (pc < code.length) {
				int op = code[pc];
				if (op == 0) {
					pc++;
				} else if (op == 1) {
					log("Wait Time");
					waiting  = true;
					// Operand is scaled by 10 against elapsedTime. For example, elapsedTime 500
					// and operand 30 give a deadline of 800, cleared once elapsedTime exceeds 800.
					waitParam = elapsedTime + code[pc + 1] * 10;
					setWaitFlag(1);
					pc += 2;
				} else if (op == 2) {
					log("Wait Key");
					waiting = true;
					setWaitFlag(2);
					pc++;
				} else if (op == 3) {
					// Priority is stored in the script one lower than the value passed to
					// enqueueBonus.
					int priority = code[pc + 1] + 1;
					short lineId = code[pc + 2];
					// Advisor lines are string keys formed from a fixed base plus the line id.
					// Opcode 9 uses a different base.
					int key = 655360 + lineId;
					log("Advisor say: (" + (int) lineId + ")" + StringTable.lookup(key));
					DailyBonusManager.enqueueBonus(StringTable.lookup(key), priority);
					pc += 3;
				} else if (op == 4) {
					int titleLine = code[pc + 1];
					int bodyLine  = code[pc + 2];
					int titleKey  = 786432 + titleLine;
					int bodyKey   = bodyLine + 786432;
					log("Creating dialog title:" + titleKey + " msg:" + bodyKey);
					DialogManager.createDefaultDialog(StringTable.lookup(bodyKey), StringTable.lookup(titleKey), null, 0, -1, false, false);
					pc += 3;
				} else if (op == 5) {
					log("If Tutorial");
					// Jump offsets are relative to the end of the instruction. At pc 10 with
					// offset 4, a mismatch lands on 10 + 4 + 3 = 17.
					if (tutorialEnabled != (code[pc + 1] == 1)) {
						pc += code[pc + 2];
					}
					pc += 3;
				} else if (op == 6) {
					log("Setting Tutorial");
					tutorialEnabled = code[pc + 1] == 1;
					pc += 2;
				} else if (op == 7) {
					// A quest that reports isComplete or has state 3 is only logged. Otherwise it
					// is activated and its UI is kept in pendingUi.
					Quest quest = QuestManager.findQuestById(code[pc + 1]);
					if (quest != null) {
						log("Start Quest: " + quest.getLabel());
						if (quest.isComplete()) {
							log("   Quest already active: " + quest.getLabel());
						} else if (quest.getState() == 3) {
							log("   Quest already completed: " + quest.getLabel());
						} else {
							pendingUi = QuestManager.activateQuest(quest, false);
						}
					}
					pc += 2;
				} else if (op == 8) {
					Quest quest = QuestManager.findQuestById(code[pc + 1]);
					if (quest != null) {
						log("Make Quest Visible: " + quest.getLabel());
						quest.setState((byte) 4);
					}
					pc += 2;
				} else if (op == 9) {
					int priority = code[pc + 1] + 1;
					short lineId = code[pc + 2];
					int key = 65536 + lineId;
					log("Advisor say: (" + (int) lineId + ")" + StringTable.lookup(key));
					DailyBonusManager.enqueueBonus(StringTable.lookup(key), priority);
					pc += 3;
				} else if (op == 13) {
					// pc moves past the stop before breaking, and no wait is set, so the next
					// advance continues right after it.
					pc += 1;
					break;
				} else if (op == 14) {
					log("Setting Camera pos");
					short x = code[pc + 1];
					short y = code[pc + 2];
					// (-1, -1) targets the territory's building. Other operands are tile
					// coordinates scaled by 32 with y negated, so (3, 5) becomes (96, -160, 0).
					if (x == -1 && y == -1) {
						dk.torlatro.skeleton.movement.Building bldg = StateInGame.findBuilding(territoryId);
						if (bldg != null) {
							StateInGame.engine.jumpTo(bldg.model.getPosition());
						}
					} else {
						StateInGame.engine.jumpTo(new Vector3(x * 32, -y * 32, 0.0f));
					}
					pc += 3;
				} else if (op == 15) {
					log("Moving camera to");
					short x = code[pc + 1];
					short y = code[pc + 2];
					short z = code[pc + 3];
					Vector3 target = null;
					// For the territory case the target is shifted by half the building's x bound
					// times 32. If no building is found, the object lookup is used with a fixed
					// 16-unit shift instead.
					if (x == -1 && y == -1) {
						Building park = StateInGame.findBuilding(territoryId);
						if (park != null) {
							target = new Vector3(park.model.getPosition());
							target.x -= park.getBounds().x * 32.0f / 2.0f;
							target.y += park.getBounds().x * 32.0f / 2.0f;
						} else {
							dk.torlatro.skeleton.movement.Building bldg = StateInGame.findObject(territoryId);
							if (bldg != null) {
								target = new Vector3(bldg.model.getPosition());
								target.x -= 16.0f;
								target.y += 16.0f;
							}
						}
					} else {
						target = new Vector3(x * 32.0f, -y * 32.0f, 0.0f);
					}
					if (target != null) {
						// In state 0 the camera jumps instantly. Otherwise it moves there, with
						// the fourth operand passed through to moveTo.
						if (StateInGame.getCurrentState() == 0) {
							StateInGame.engine.jumpTo(target);
						} else {
							StateInGame.engine.moveTo(target.x, target.y, target.z, z, true);
						}
					}
					pc += 4;
				} else if (op == 16) {
					log("Wait Camera");
					waiting = true;
					setWaitFlag(4);
					pc += 1;
				} else if (op == 17) {
					waiting   = true;
					// Holds the quest id. Polling clears bit 8 once that quest reports isVerified.
					waitParam = code[pc + 1];
					setWaitFlag(8);
					Quest quest = QuestManager.findQuestById(waitParam);
					if (quest != null) {
						log("Wait Quest Complete: " + quest.getLabel());
					}
					pc += 2;
				} else if (op == 18) {
					log("Unlock territory slots");
					Obstacle[] slots;
					// An operand of -1 uses this script's territory for both the level load and
					// the slot lookup.
					if (code[pc + 1] == -1) {
						StateInGame.engine.loadLevel(territoryId);
						slots = GameMap.findRideSlotsByType(territoryId);
					} else {
						StateInGame.engine.loadLevel(code[pc + 1]);
						slots = GameMap.findRideSlotsByType(code[pc + 1]);
					}
					ThemeParkSoap afh = NetworkMessageManager.getAuthState();
					NetworkMessageManager.getSessionId();
					afh.buildStringArrayRequest(slots);
					pc += 2;
				} else if (op == 19) {
					log("Wait XP");
					waiting   = true;
					waitParam = code[pc + 1];
					setWaitFlag(16);
					pc += 2;
				} else if (op == 20) {
					log("If Theme");
					// Consumes its three operands without testing anything, so execution always
					// falls through to the next opcode.
					pc += 4;
				} else if (op == 21) {
					log("If Ride");
					short type  = code[pc + 1];
					short param = code[pc + 2];
					// Type 0 continues only when the ride is available (availability 1), and type
					// 1 only when it is unavailable (0). Type 2 continues only when the parameter
					// equals this territory. A missing ride counts as a failure, and other types
					// never jump.
					if (type == 0) {
						Group room = PartManager.roomByCode(param);
						if (room == null || room.availability != 1) {
							pc += code[pc + 3];
						}
					} else if (type == 1) {
						Group room = PartManager.roomByCode(param);
						if (room == null || room.availability != 0) {
							pc += code[pc + 3];
						}
					} else if (type == 2 && param != territoryId) {
						pc += code[pc + 3];
					}
					pc += 4;
				} else if (op == 22) {
					log("If Shop");
					short type  = code[pc + 1];
					short param = code[pc + 2];
					// Same branching rules as opcode 21, applied to shop fixtures.
					if (type == 0) {
						Carousel fixture = PartManager.fixtureByCode(param);
						if (fixture == null || fixture.availability != 1) {
							pc += code[pc + 3];
						}
					} else if (type == 1) {
						Carousel fixture = PartManager.fixtureByCode(param);
						if (fixture == null || fixture.availability != 0) {
							pc += code[pc + 3];
						}
					} else if (type == 2 && param != territoryId) {
						pc += code[pc + 3];
					}
					pc += 4;
				} else if (op == 23) {
					log("Persistent Set");
					persistVariable(code[pc + 1], (byte) code[pc + 2], true);
					pc += 3;
				} else if (op == 24) {
					log("If Persistent");
					// Example: [24, 5, 2, 103, 6] compares slot 5 with slot 3 for equality and
					// skips 6 words if they differ. Slots are bytes, so values range from -128 to
					// 127.
					int rhs = code[pc + 3];
					if (rhs >= 100) {
						rhs = persistentVars[rhs - 100];
					}
					if (!compare(persistentVars[code[pc + 1]], code[pc + 2], rhs)) {
						pc += code[pc + 4];
					}
					pc += 5;
				} else if (op == 25) {
					log("If Level Reached");
					// Compares the current level with the literal second operand, using the same
					// operator codes as opcode 24.
					if (!compare(LevelManager.getLevel(), code[pc + 1], code[pc + 2])) {
						pc += code[pc + 3];
					}
					pc += 4;
				} else if (op == 26) {
					log("Wait UI Counters");
					setWaitFlag(32);
					waiting = true;
					pc += 1;
				} else if (op == 27) {
					log("If Vibra");
					// Continues when the device vibration setting matches the operand, where 1
					// means enabled. Otherwise it jumps.
					if (VibrationHelper.vibrationEnabled != (code[pc + 1] == 1)) {
						pc += code[pc + 2];
					}
					pc += 3;
				} else if (op == 28) {
					log("Unlock Ride");
					Group room = PartManager.roomByCode(code[pc + 1]);
					if (room != null) {
						// A missing ride code leaves pendingUi untouched.
						pendingUi = PartManager.purchase(room, false, true);
					}
					pc += 2;
				} else if (op == 29) {
					log("Unlock Shop");
					Carousel fixture = PartManager.fixtureByCode(code[pc + 1]);
					if (fixture != null) {
						pendingUi = PartManager.purchase(fixture, false, true);
					}
					pc += 2;
				} else if (op == 33) {
					log("Add Park Rank");
					short amount = code[pc + 1];
					// The default XP path and the server call receive any amount, but the running
					// total only grows for positive amounts.
					LevelManager.addXpDefault(amount);
					NetworkMessageManager.getAuthState().modifyXP(amount);
					PMiPSP.EventXPGained(amount, "Completed Quest", LevelManager.getLevel());
					if (amount > 0) {
						LevelManager.addXpTotal(amount);
					}
					pc += 2;
				} else if (op == 34) {
					log("Playing sound");
					SoundPlayer.play(code[pc + 1]);
					pc += 2;
				} else if (op == 35) {
					log("Wait Dialog");
					setWaitFlag(128);
					waiting = true;
					pc += 1;
				} else if (op == 36) {
					log("Wait Advisor");
					setWaitFlag(64);
					waiting = true;
					pc += 1;
				} else if (op == 37) {
					log("Unlock Build Slot");
					Obstacle slot = GameMap.findRideSlotById(code[pc + 1]);
					if (!slot.isActive() && !slot.isIdle()) {
						slot.activate();
						NetworkMessageManager.getAuthState().unlockSlots(NetworkMessageManager.getSessionId(), slot.getStage() + "");
						SoundPlayer.play(94);
					}
					pc += 2;
				} else if (op == 38) {
					short amount   = code[pc + 1];
					short voucher  = code[pc + 2];
					// The voucher operand indexes the tutorial voucher name table, and that name
					// is then redeemed on the server.
					String vName = RedeemVoucherJob.tutorialNames[voucher];
					log("Add Super Tickets:" + (int) amount + "  voucher:" + vName);
					LevelManager.addTicketsDefault(amount);
					PMiPSP.EventEarnedPaidCredits(amount, vName);
					ThemeParkSoap afh = NetworkMessageManager.getAuthState();
					NetworkMessageManager.getSessionId();
					afh.redeemSuperticketVoucher(vName);
					pc += 3;
				} else if (op == 39) {
					log("Setting Upgrades");
					// Each of these setting opcodes stores the flag locally and queues its own
					// named unlock job.
					LevelManager.featureFlagA = code[pc + 1] == 1;
					ThemeParkSoap afh = NetworkMessageManager.getAuthState();
					String sid = NetworkMessageManager.getSessionId();
					AsyncTask2 worker = new AsyncTask2();
					UnlockUpgradesAction job = new UnlockUpgradesAction(afh, sid);
					worker.setJob(job);
					NetworkMessageManager.enqueue("UnlockUpgrades", worker, job);
					pc += 2;
				} else if (op == 40) {
					log("Unlock Theme");
					short themeId = code[pc + 1];
					for (int i = 0; i < PartManager.doorsAll.length; i++) {
						// Buys every door whose level bitmask contains the theme bit. Theme 2
						// tests mask 4. pendingUi keeps only the last purchase made.
						if ((PartManager.doorsAll[i].level & 1 << themeId) != 0) {
							pendingUi = PartManager.purchase(PartManager.doorsAll[i], false, true);
						}
					}
					pc += 2;
				} else if (op == 41) {
					log("Setting Microactions");
					LevelManager.canRefill = code[pc + 1] == 1;
					ThemeParkSoap afh = NetworkMessageManager.getAuthState();
					String sid = NetworkMessageManager.getSessionId();
					AsyncTask2 worker = new AsyncTask2();
					UnlockMicroActionsAction job = new UnlockMicroActionsAction(afh, sid);
					worker.setJob(job);
					NetworkMessageManager.enqueue("UnlockMicroActions", worker, job);
					pc += 2;
				} else if (op == 42) {
					log("Start Micro Actions");
					short itemIdx  = code[pc + 1];
					short needed   = code[pc + 2];
					// A count of 1 becomes a wait that polling retries through
					// consumeItems(itemIdx, 1). Any other count is consumed immediately.
					if (needed == 1) {
						waiting   = true;
						waitParam = itemIdx;
						setWaitFlag(1024);
					} else {
						LevelManager.consumeItems(itemIdx, needed);
					}
					pc += 3;
				} else if (op == 43) {
					log("Wait till ride build started");
					// waitParam holds the ride type that onRideBuilt must report.
					waitParam = code[pc + 1];
					setWaitFlag(256);
					waiting = true;
					pc += 2;
				} else if (op == 44) {
					log("Wait till shop build started");
					waitParam = code[pc + 1];
					setWaitFlag(512);
					waiting = true;
					pc += 2;
				} else if (op == 45) {
					log("Setting Park Office");
					LevelManager.secondaryFlag = code[pc + 1] == 1;
					ThemeParkSoap afh = NetworkMessageManager.getAuthState();
					String sid = NetworkMessageManager.getSessionId();
					AsyncTask2 worker = new AsyncTask2();
					UnlockParkOfficeAction job = new UnlockParkOfficeAction(afh, sid);
					worker.setJob(job);
					NetworkMessageManager.enqueue("UnlockParkOffice", worker, job);
					pc += 2;
				} else if (op == 46) {
					log("Creating Office Part Unlocked dialog");
					// The body text key is the operand plus a fixed base, while the title key is
					// fixed.
					int partDesc = code[pc + 1] + 851968;
					DialogManager.enqueueDialog(new HighScoreScreen(192, true, StringTable.lookup(786498), StringTable.lookup(partDesc), 0, true));
					pc += 2;
				} else if (op == 47) {
					log("Show Image Dialog");
					StateInGame.pushState(19);
					StateInGame.pendingState = ScreenManager.getCodeOffset(35);
					pc += 2;
				} else if (op == 48) {
					log("Trigger telemetry event");
					// Sends strings such as "2 - Build 1 of any ride" for operand 2.
					PMiPSP.EventTutorialFunnel((int) code[pc + 1] + " - " + TASK_NAMES[code[pc + 1] - 1]);
					pc += 2;
				} else if (op == 49) {
					log("Show arrow");
					// Values not listed here do nothing. Menu cases act only when the game is in
					// the state each one checks, usually 2.
					switch (code[pc + 1]) {
						case 0: GameMap.findRideSlotById(14289).showFade(0.0f); break;
						case 1: if (StateInGame.getCurrentState() == 2) PartManager.openRoomMenu(); break;
						case 2: if (StateInGame.getCurrentState() == 2) PartManager.openFloorMenu(); break;
						case 3: if (StateInGame.getCurrentState() == 2) PartManager.openWingMenu(); break;
						case 4: ScreenManager.setSpeedMode(); break;
						case 5: { Building b5 = StateInGame.findBuilding(territoryId); if (b5 != null) b5.playEffect(); break; }
						case 6: { Building b6 = StateInGame.findBuilding(territoryId); if (b6 != null) b6.playEffect(); break; }
						case 7: ScreenManager.setSoundMode(); break;
						case 8: GameMap.findThemeSlotById(235).showFade(0.0f); break;
						case 9: GameMap.activeBuild.createOverlay(); break;
						case 10: ScreenManager.setHapticMode(); break;
						case 11: ScreenManager.pauseAnimation(); break;
						case 12: StatueController.refreshAction(); break;
						case 13: PartManager.showRoomList(); break;
						case 14: if (StateInGame.getCurrentState() == 2) PartManager.openGroundMenu(); break;
						case 15: QuestLinks.updateAllLinks(); break;
						case 16: ScreenManager.showHeader(); break;
						case 17: ScreenManager.stopTimer(); break;
						case 18: ScreenManager.markFirstInvite(); break;
						case 19: ScreenManager.showFooter(); break;
						case 20: ScreenManager.cancelPrompt(); break;
						case 21: ScreenManager.refreshStatus(); break;
						case 22: { Building b22 = StateInGame.findBuilding(territoryId); if (b22 != null) b22.finishFx(); break; }
						case 23: GameMap.findRideSlotById(14290).showFade(0.0f); break;
						case 24: { Ride r24 = StateInGame.getRide(0); if (r24 != null) GameMap.findRideSlotById(r24.queuePos).showFade(48.0f); break; }
						case 25: { Shop s25 = StateInGame.getShop(0); if (s25 != null) GameMap.findRideSlotById(s25.queuePos).showFade(64.0f); break; }
						case 26: GameMap.findRideSlotById(14287).showFade(0.0f); break;
						case 27: if (StateInGame.getCurrentState() == 2) PartManager.openSecondRoomMenu(); break;
						case 28: if (StateInGame.getCurrentState() == 15) PartManager.openFirstFloorMenu(); break;
						case 29: ScreenManager.startTimer(); break;
						case 35: GameMap.findRideSlotById(14614).showFade(0.0f); GameMap.findRideSlotById(14613).showFade(0.0f); break;
						case 36: StatueController.triggerAction(Ride.typeId()); break;
						case 37: StatueController.triggerAction(Shop.getBaseFootprint()); break;
					}
					pc += 2;
				} else if (op == 50) {
					log("Wait Till Buy Screen Opened");
					waiting = true;
					setWaitFlag(2048);
					pc += 1;
				} else if (op == 51) {
					log("Wait Till Arrow Dismissed");
					waiting = true;
					setWaitFlag(8192);
					pc += 1;
				} else if (op == 52) {
					boolean enable = code[pc + 1] == 1;
					log("Pause Timers: " + (enable ? "ON" : "OFF"));
					// The same flag pauses local timers and is sent to the server for all timers.
					StateInGame.setEnabled(enable);
					NetworkMessageManager.getAuthState().pauseTimers(enable, "all");
					pc += 2;
				} else if (op == 53) {
					log("Tutorial Trigger Collect");
					Ride ride = StateInGame.getRide(0);
					// When the ride is not ready, pc is left on this opcode and the loop breaks
					// with bit 16384 set. Once polling sees the ride ready, the next run
					// re-executes the opcode and triggers the collect.
					if (ride != null && ride.isReady()) {
						ride.trigger();
						NetworkMessageManager.getAuthState().finishNurture(ride.getId(), "collect");
						pc += 1;
					} else {
						setWaitFlag(16384);
						waiting = true;
						break;
					}
				} else if (op == 54) {
					log("Tutorial Trigger Restock");
					Shop shop = StateInGame.getShop(0);
					// Restock counterpart of opcode 53, using bit 32768 and the first shop.
					if (shop != null && shop.isReady()) {
						shop.trigger();
						NetworkMessageManager.getAuthState().finishNurture(shop.getId(), "nurture");
						pc += 1;
					} else {
						setWaitFlag(32768);
						waiting = true;
						break;
					}
				} else if (op == 55) {
					log("Wait Till Modify Menu Opened");
					waiting = true;
					setWaitFlag(4096);
					pc += 1;
				} else if (op == 56) {
					// Opcodes 56 and 57 adjust a blocking depth held in ScriptManager, so pushes
					// and pops should be paired across scripts.
					ScriptManager.pushLock();
					log("Push Dialog blocking. Block count now:" + ScriptManager.getLockDepth());
					pc += 1;
				} else if (op == 57) {
					ScriptManager.popLock();
					log("Pop Dialog blocking. Block count now:" + ScriptManager.getLockDepth());
					pc += 1;
				} else if (op == 58) {
					log("Show Quest Complete Dialog And Wait");
					Quest quest = QuestManager.findQuestById(code[pc + 1]);
					// A finished quest gets the label dialog. An unfinished one with a group other
					// than -1 gets the value dialog, and otherwise pendingUi keeps its old value.
					if (quest.isFinished()) {
						pendingUi = DialogManager.createLabelDialog(quest, GameUtils.replaceFirstPlaceholder(StringTable.lookup(1048635), StringTable.lookup(quest.nameKey)), quest, true);
					} else if (quest.group != -1) {
						pendingUi = DialogManager.createValueDialog(quest, quest, true);
					}
					setWaitFlag(128);
					waiting   = true;
					// pc stays on this opcode and jumpTarget records the word after its operand.
					// Execution resumes there only after the dialog wait clears.
					jumpTarget = pc + 2;
					break;
				} else if (op == 59) {
					log("Show Origin Login");
					// Runs the connectivity check only when the account state is not 4.
					if (PMiPSP.getAccountState() != 4) {
						StoreManager.checkInternet();
					}
					pc += 1;
				} else if (op == 60) {
					log("Setting Sell");
					LevelManager.thirdLevelUnlocked = code[pc + 1] == 1;
					ThemeParkSoap afh = NetworkMessageManager.getAuthState();
					AsyncTask2 worker = new AsyncTask2();
					UnlockSellAction job = new UnlockSellAction(afh);
					worker.setJob(job);
					NetworkMessageManager.enqueue("UnlockSell", worker, job);
					pc += 2;
				} else if (op == 61) {
					ScreenManager.scrollBy(code[pc + 1], ScreenManager.getScale());
					PMiPSP.EnableAppRateDialog();
					PMiPSP.DisplayAppRater(StringTable.lookup(786472), StringTable.lookup(917505), StringTable.lookup(917510), StringTable.lookup(917511));
					pc += 2;
				} else if (op == 62) {
					// The slot operand is incremented before shifting unless it is -2, which
					// selects a fixed mask. Operand 3 gives bit 4, mask 16. The server still
					// receives the raw operand.
					int slot  = code[pc + 2];
					if (slot != -2) {
						slot++;
					}
					int mask2 = slot != -2 ? (1 << slot) : 20972032;
					if (code[pc + 1] == 1) {
						LevelManager.spareCounterA = mask2 | LevelManager.spareCounterA;
					} else {
						LevelManager.spareCounterA = (~mask2) & LevelManager.spareCounterA;
					}
					NetworkMessageManager.getAuthState().lockAttraction(Ride.typeId(), code[pc + 1] == 1, code[pc + 2]);
					pc += 3;
				} else if (op == 63) {
					int index = code[pc + 2];
					// Unlike opcode 62, the index is not incremented, so operand 3 gives mask 8.
					int mask2 = index != -2 ? (1 << index) : 10486016;
					if (code[pc + 1] == 1) {
						LevelManager.spareCounterB = mask2 | LevelManager.spareCounterB;
					} else {
						LevelManager.spareCounterB = (~mask2) & LevelManager.spareCounterB;
					}
					NetworkMessageManager.getAuthState().lockAttraction(Shop.getBaseFootprint(), code[pc + 1] == 1, code[pc + 2]);
					pc += 3;
				} else if (op == 64) {
					short type = code[pc + 1];
					waitParam   = code[pc + 2];
					// Type 0 waits on a ride build and any other type on a shop build. A waitParam
					// of -2 accepts any size.
					if (type == 0) {
						setWaitFlag(65536);
						log("Wait till Ride build started of size:" + waitParam);
					} else {
						setWaitFlag(131072);
						log("Wait till Shop build started of size:" + waitParam);
					}
					waiting = true;
					pc += 3;
				} else if (op == 65) {
					String sheet = "";
					switch (code[pc + 1]) {
						case 30: sheet = "themepark_logo_5tickets"; break;
						case 31: sheet = "themepark_logo_2tickets"; break;
						// When the account state is 4, continue skips to the next opcode without
						// queuing anything. A value not listed queues an empty sheet name.
						case 32: if (StoreManager.getAccountState() != 4) sheet = "themepark_logo_register"; else { pc += 2; continue; } break;
						case 33: if (StoreManager.getAccountState() != 4) sheet = "themepark_logo_regfriends1"; else { pc += 2; continue; } break;
						case 34: sheet = "themepark_logo_dailynews"; break;
					}
					log("Triggering Origin Message " + sheet);
					StoreManager.queueMessage(sheet);
					pc += 2;
				} else if (op == 66 || op == 67) {
					short id     = code[pc + 1];
					short amount = code[pc + 2];
					short vIdx   = code[pc + 3];
					String vName = RedeemVoucherJob.tutorialNames[vIdx];
					Guest attraction;
					// Opcode 66 looks up a ride and 67 a shop. A missing attraction skips both the
					// voucher grant and the server redeem.
					if (code[pc + 0] == 66) {
						attraction = PartManager.roomByCode(id);
					} else {
						attraction = PartManager.fixtureByCode(id);
					}
					if (attraction != null) {
						attraction.addVoucher(amount);
						log("Add Voucher for:" + (int) amount + "x " + StringTable.lookup(attraction.nameId) + "  using voucher:" + vName);
						ThemeParkSoap afh = NetworkMessageManager.getAuthState();
						NetworkMessageManager.getSessionId();
						afh.redeemSuperticketVoucher(vName);
					}
					pc += 4;
				} else if (op == 68) {
					Quest quest = QuestManager.findQuestById(code[pc + 1]);
					if (quest != null) {
						log("Complete Quest: " + quest.getLabel());
						// verify is called only when the quest is in state 2. Any other state is
						// just logged.
						if (quest.getState() == 2) {
							quest.verify();
						} else {
							log("Complete Quest: " + quest.getLabel());
						}
					}
					pc += 2;
				} else if (op == 69) {
					log("Wait Till Slot Clicked");
					waiting   = true;
					waitParam = code[pc + 1];
					setWaitFlag(262144);
					pc += 2;
				} else if (op == 70) {
					// Operand 39 continues into the following code. Any other value skips that
					// many words after the three-word instruction.
					if (code[pc + 1] == 39) {
						pc += 3;
					} else {
						pc += 3 + code[pc + 2];
					}
				}
			}
		} else {
			// Calls with nonzero dt poll time, input, camera, quest, level, UI, dialog, item and
			// collect waits. The bits 2048, 4096 and 262144 are only checked on dt == 0 calls.
			if (dt != 0) {
				// The comparison is strict, so the wait lasts until elapsedTime passes the
				// deadline.
				if (hasWaitFlag(1) && waitParam < elapsedTime) {
					clearWaitFlag(1);
				}
				if (hasWaitFlag(2) && KeyState.isPressed(1)) {
					clearWaitFlag(2);
				}
				if (hasWaitFlag(4) && !StateInGame.engine.moving && !CameraController.isActive()) {
					clearWaitFlag(4);
				}
				if (hasWaitFlag(8) && QuestManager.findQuestById(waitParam).isVerified()) {
					clearWaitFlag(8);
				}
				if (hasWaitFlag(16) && LevelManager.getLevel() >= waitParam) {
					clearWaitFlag(16);
				}
				if (hasWaitFlag(32) && !ScreenManager.isBusy()
						&& (ParticleManager.particles == null ? 0 : ParticleManager.particles.size()) == 0) {
					clearWaitFlag(32);
				}
				if (hasWaitFlag(64) && !DailyBonusManager.isReady()) {
					clearWaitFlag(64);
				}
				// Clears only when no dialog is active, no state change is pending, and the kept
				// UI object is no longer queued. pendingUi is then released.
				if (hasWaitFlag(128) && !DialogManager.hasActiveDialog() && StateInGame.pendingState == -1 && !DialogManager.isQueued(pendingUi)) {
					clearWaitFlag(128);
					pendingUi = null;
				}
				// Each poll attempts the consumption. Success both uses the item and ends the
				// wait.
				if (hasWaitFlag(1024) && LevelManager.consumeItems(waitParam, 1)) {
					clearWaitFlag(1024);
				}
				// These bits only clear the wait. The stalled opcode 53 or 54 still performs the
				// trigger when execution resumes.
				if (hasWaitFlag(16384)) {
					Ride ride = StateInGame.getRide(0);
					if (ride != null && ride.isReady()) {
						clearWaitFlag(16384);
					}
				}
				if (hasWaitFlag(32768)) {
					Shop shop = StateInGame.getShop(0);
					if (shop != null && shop.isReady()) {
						clearWaitFlag(32768);
					}
				}
			} else {
				if (hasWaitFlag(2048) && PartManager.isMenuOpen()) {
					clearWaitFlag(2048);
				}
				if (hasWaitFlag(4096) && StateInGame.getCurrentState() == 13) {
					clearWaitFlag(4096);
				}
				if (hasWaitFlag(262144) && GameMap.getSelectedRideId() == waitParam) {
					clearWaitFlag(262144);
				}
			}
			// Any bit still set keeps the whole script waiting, including bits cleared only by
			// callbacks.
			if (waitFlags == 0) {
				waiting = false;
			}
		}
		if (!prevWaiting && waiting) {
			waitStarted = true;
		}
		// The result is true only when pc is past the end and no wait remains.
		return isFinished();
	}

	public final void complete() {
		// Only logs. It does not change pc or the wait state.
		log("COMPLETED");
	}

	public final boolean isFinished() {
		// A script whose last opcode set a wait is not finished until that wait clears, even
		// though pc is past the end.
		return pc >= code.length && !waiting;
	}
}
