/*
 * Maps a numeric dialog-button action id to the game code it triggers, casting the context object
 * to whatever type that action expects: a building, territory, guest, dialog or daily bonus
 * screen. Some actions chain through dialogs. Action 31 opens a confirmation whose confirm action
 * is 32. The daily bonus screen opens a confirmation carrying action 30 with itself as context,
 * and that action lands back here in its restoreStreak. Each case relies on the caller passing the
 * matching context type.
 */
package dk.torlatro.skeleton.dailybonus;

import com.ea.nimble.tracking.SynergyConstants;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.timing.StateMachine;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.IntBox;
import dk.torlatro.skeleton.dynamicimages.WallpaperLauncher;
import dk.torlatro.skeleton.frontend.FrontendState;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.EASocialUser;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.movement.Building;
import dk.torlatro.skeleton.attractions.Guest;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.d.c.dialogs.FacebookLikeDialog;
import dk.torlatro.skeleton.d.c.dialogs.TextDialog;
import dk.torlatro.skeleton.d.c.screens.AdvisorScreen;
import dk.torlatro.skeleton.building.Territory;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.server.AwardRequest;
import dk.torlatro.skeleton.server.ThemeParkSoap;

/**
 * Runs the action bound to a dialog button, given the action id and the
 * dialog's context object.
 */
public final class ActionHandler {

    /**
     * Runs one action per call. The switch has no default, so an unlisted code returns without
     * effect. Only cases that cast the context read it, so for the others its value does not
     * matter.
     */
    public static void handleAction(int code, Object context) {

        switch (code) {
            case 1:
                StatueController.startTransition();
                ((Building) context).sell();
                SoundPlayer.play(78);
                break;
            case 2:
                // Clears the scheduled dialog with -1 values, then removes every dialog; action 32
                // makes the same pair of calls with zeros.
                StateInGame.scheduleDialog(-1, -1);
                DialogManager.removeAllDialogs();
                break;
            case 10:
                DialogManager.removeAllDialogs();
                break;
            case 24:
                // Goes to front-end state 1 only while the front end is suspended; otherwise the
                // button does nothing.
                if (FrontendState.suspended) {
                    FrontendState.goTo(1);
                }
                break;
            case 3:
            // Ids 3 and 26 share one path. The flag passed to confirmHire is true only for 26, and
            // the view switches only when the hire is confirmed.
            case 26:
                if (AdvisorScreen.confirmHire(code == 26)) {
                    ScreenManager.switchView(9, 2);
                }
                break;
            case 34:
                AdvisorScreen.hireUser((EASocialUser) context);
                ScreenManager.switchView(9, 2);
                break;
            case 11: {
                StateInGame.queueAction(2);
                break;
            }
            case 22: {
                // The user name is cleared and action 2 queued only when the store reports an
                // account state other than 2.
                if (dk.torlatro.skeleton.quest.StoreManager.getAccountState() != 2) {
                    StateInGame.userName = "";
                    StateInGame.queueAction(2);
                }
                break;
            }
            case 23: {
                // The transition starts only if startUpgrade returns true, so a refused upgrade
                // leaves the screen as it was.
                if (((Building) context).startUpgrade()) {
                    StatueController.startTransition();
                }
                break;
            }
            case 18: {
                // The profiteering skip happens only when the building accepts the type from the
                // upgrade check, but the transition starts in either case.
                if (((Building) context).acceptsType(dk.torlatro.skeleton.quest.building.Building.isUpgrading())) {
                    ((dk.torlatro.skeleton.quest.building.Building) context).skipProfiteering();
                }
                StatueController.startTransition();
                break;
            }
            case 12: {
                ((Building) context).skipConstruction();
                break;
            }
            case 13: {
                ((Building) context).skipUpgrade();
                break;
            }
            case 19: {
                ((Territory) context).draw();
                break;
            }
            case 20: {
                ((Territory) context).unlockEarly();
                break;
            }
            case 16:
                StateInGame.showChoice();
                LevelManager.syncPeakLevel();
                ScriptManager.stop(-971188990);
                break;
            case 17: {
                Guest currEnt = (Guest) context;
                // When the ticket balance is short, a notice shows the shortfall and nothing is
                // spent. For example, a cost of 50 with 30 tickets shows 20.
                if (LevelManager.getTickets(true) < currEnt.cost) {
                    DialogManager.createNoticeDialog(StringTable.lookup(786487), StringTable
                            .lookup(786434), new IntBox(currEnt.cost - LevelManager.getTickets(true)), 0, true, 86);
                    break;
                }
                // Past the balance check the order is: charge the tickets, report the spend, queue
                // the server award with the entity label and inventory count, then apply the
                // purchase locally.
                SoundPlayer.play(127);
                LevelManager.addTicketsDefault(-currEnt.cost);
                PMiPSP.EventSpentPaidCredits(currEnt.cost, "Unlocked Object Early", LevelManager.getLevel());
                ThemeParkSoap proxy = NetworkMessageManager.getAuthState();
                String currEntId = currEnt.label;
                // The count is read before PartManager.purchase runs, so the request carries the
                // count from before this unlock.
                int currEntCount = PartManager.inventoryCount(currEnt.getType());
                AsyncTask2 purchaseTask = new AsyncTask2();
                AwardRequest purchaseReq = new AwardRequest(proxy, currEntId, currEntCount);
                purchaseTask.setJob(purchaseReq);
                NetworkMessageManager.enqueue("EarlyUnlockEntity", purchaseTask, purchaseReq);
                PartManager.purchase(currEnt, true, true);
                break;
            }
            case 49: {
                PMiPSP.IAMOKPressed();
                PMiPSP.openURL(((TextDialog) context).label);
                break;
            }
            case 50: {
                PMiPSP.IAMCancelPressed();
                break;
            }
            case 21: {
                StateInGame.pendingStatus = "'Not enough' dialog box";
                StateInGame.pushState(14);
                break;
            }
            case 36: {
                ((FacebookLikeDialog) context).drawBackground();
                break;
            }
            case 46: {
                ScreenManager.switchView(0, -1);
                StateInGame.popState();
                break;
            }
            case 47: {
                StoreManager.requestItems();
                StoreManager.setState(0);
                break;
            }
            case 48: {
                StateInGame.popState();
                break;
            }
            case 37: {
                // While a session is active the action is queued as in 11 and 38; otherwise the
                // state machine is asked directly for state 2.
                if (StateInGame.sessionActive) {
                    StateInGame.queueAction(2);
                    break;
                }
                StateMachine.request(2, 0);
                break;
            }
            case 38: {
                StateInGame.queueAction(2);
                break;
            }
            case 53: {
                // Accepting the rating prompt disables it both for now and permanently, then opens
                // the store page built from the package name. Action 52 only does the first step.
                PMiPSP.DisableAppRateDialog();
                PMiPSP.PermanantlyDisableAppRateDialog();
                PMiPSP.openURL("https://play.google.com/store/apps/details?id=" + Logger
                        .getPackageName());
                break;
            }
            case 52: {
                PMiPSP.DisableAppRateDialog();
                break;
            }
            case 27: {
                dk.torlatro.skeleton.quest.StoreManager.checkInternet();
                break;
            }
            case 51: {
                // When the feature is active, the app is flagged as backgrounded and the offline
                // time is registered with the session and player ids. This happens before the
                // state check below.
                if (HandymanManager.isFeatureActive()) {
                    Main.inBackground = true;
                    NetworkMessageManager.getAuthState().registerOfflineTimeStamp(NetworkMessageManager
                            .getSessionId(), PMiPSP.GetMayhemID());
                }
                // In state 0 action 6 is queued; in any other state the scene is reset instead.
                if (StateMachine.currentState == 0) {
                    StateInGame.queueAction(6);
                    break;
                }
                Main.resetScene();
                break;
            }
            case 28: {
                PMiPSP.RetryAutoLogin();
                FrontendState.goTo(1);
                break;
            }
            case 44: {
                StateInGame.setConnectingState(0);
                break;
            }
            case 45: {
                PMiPSP.fbLogin();
                break;
            }
            case 30: {
                ((DailyBonusScreen) context).restoreStreak();
                break;
            }
            case 29: {
                if (Logger.isAvailable()) {
                    FrontendState.goTo(15);
                }
                break;
            }
            case 33:
                // Free credits in frame take precedence, and paid credits in tick are granted only
                // when frame is zero. Frame is cleared but tick is not, phase is reset either way,
                // and muted is left unchanged.
                if (GameConfig.frame > 0) {
                    PMiPSP.EventEarnedFreeCredits(GameConfig.frame, "Daily Bonus Day " + GameConfig.phase);
                    LevelManager.addCashDefault(GameConfig.frame, false);
                    GameConfig.frame = 0;
                } else if (GameConfig.tick > 0) {
                    PMiPSP.EventEarnedPaidCredits(GameConfig.tick, "Daily Bonus Day " + GameConfig.phase);
                    LevelManager.addTicketsDefault(GameConfig.tick);
                }
                GameConfig.phase = 0;
                break;
            case 32:
                // Clears dialogs, logs the reset with the level as two digits, then destroys the
                // server data. This action is the confirm action of the dialog built by 31.
                StateInGame.scheduleDialog(0, 0);
                DialogManager.removeAllDialogs();
                PMiPSP.EventCustom(70007, SynergyConstants.EVT_KEYTYPE_ENUMERATION
                        .value, "Reset Game", SynergyConstants.EVT_KEYTYPE_USER_LEVEL_DATA.value, GameUtils.twoDigits(LevelManager.getLevel()));
                NetworkMessageManager.getAuthState().destroyData();
                break;
            case 31:
                // Nothing is wiped here. The dialog's confirm action is 32, so the reset waits for
                // that button.
                DialogManager.createDefaultDialog(StringTable.lookup(786542), StringTable
                        .lookup(786539), null, 32, 0, true, false);
                break;
            case 35:
            case 39:
            case 40:
            case 41:
            case 42:
                // These codes are passed through unchanged to FrontendState.onChoice.
                FrontendState.onChoice(code);
                break;
            case 43: {
                dk.torlatro.skeleton.quest.StoreManager.lastAccountState.setState(3, 1);
                dk.torlatro.skeleton.quest.StoreManager.saveAccountInfo();
                break;
            }
            case 56: {
                WallpaperLauncher.launch(WallpaperLauncher.selection);
                break;
            }
        }
    }
}
