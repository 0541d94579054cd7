/*
 * Keeps two shared quest lists, the full catalogue read by loadQuests and the active subset, and
 * routes game events, completion checks and server syncing through them. loadQuests builds both
 * lists from an int array and must run before any notify, tick or completion helper, because those
 * walk activeQuests without a null check. activateQuestInState adds a quest to the active list and
 * sets its state and flags; for non-strict starts it also queues a StartQuests request, a script
 * and possibly a dialog. finishQuest pays the rewards of a quest in state 3 and removes it through
 * deactivateQuest. Quests carrying flag 64 are reported by syncQuestStates, which then clears the
 * flag, and flag 32 marks quests already checked in the current processCompletions pass.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.data.DataReader;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.attractions.Carousel;
import dk.torlatro.skeleton.attractions.Coaster;
import dk.torlatro.skeleton.attractions.Group;
import dk.torlatro.skeleton.attractions.Stall;
import dk.torlatro.skeleton.building.Ride;
import dk.torlatro.skeleton.building.Shop;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.d.c.dialogs.SelectionDialog;
import dk.torlatro.skeleton.d.c.screens.ControlPanel;
import dk.torlatro.skeleton.d.c.screens.FriendListScreen;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.script.TutorialScript;
import dk.torlatro.skeleton.server.SetStateJob;
import dk.torlatro.skeleton.server.SlotRecord;
import dk.torlatro.skeleton.server.StartQuestAction;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.util.StringTable;

public final class QuestManager {

    /**
     * Quests currently tracked; every notify and tick helper walks this list, activateQuestInState
     * appends to it and deactivateQuest removes from it.
     */
    public static ObjectList activeQuests;
    /**
     * Every quest read by loadQuests, in data order, whether active or not; findQuestById,
     * getReadyQuests and syncQuestStates scan this list.
     */
    private static ObjectList allQuests;
    /**
     * Counts ticks since the last full completion pass, and is reset to 0 when a pass reaches
     * index 0 or no quest is active.
     */
    private static int elapsedTicks = 0;

    // Creates a new quest from a catalog index and activates it; returns null for a new game.
    public static Quest startQuest(int maxDelta, boolean startStrict) {
        Quest quest;

        quest = null;
        if (!StateInGame.newGame) {
            // Built with id -1, unlike the quests from loadQuests, which take their id from the
            // data array; initSingle then fills it from maxDelta.
            quest = new Quest(-1);
            quest.initSingle(maxDelta);
            // State 1 is one of the two states that, on a non-strict start, trigger the server
            // call, the target script and the source dialog.
            activateQuestInState(quest, startStrict, (byte) 1);
        }
        return quest;
    }

    /**
     * Shorthand for activateQuestInState with state 1; returns the source dialog created for the
     * quest, or null.
     */
    public static SelectionDialog activateQuest(Quest quest, boolean startStrict) {
        return activateQuestInState(quest, startStrict, (byte) 1);
    }

    /**
     * Three cases: when isComplete() is true the state can only be raised, never lowered, and
     * nothing else changes; a quest in state 3 is left alone; otherwise the quest is appended to
     * activeQuests, given the state and flag 2, and on a strict start has flag 64 cleared so
     * syncQuestStates skips it. Strict starts stop there and return null. Non-strict starts in
     * state 1 or 4 notify the server, run the target script and may return a dialog.
     */
    public static SelectionDialog activateQuestInState(Quest quest, boolean startStrict, byte state) {
        SelectionDialog d;

        d = null;
        GameLog.log(new LogEvent(0x40000L, "ACTIVATED:" + quest.getLabel()));
        if (quest.isComplete()) {
            // Example: a quest in state 1 passed state 4 moves to 4, while passing state 1 again
            // only logs.
            if (state > quest.getState()) {
                GameLog.log(new LogEvent(0x40000L, "Updating active quest's state to:" + Quest.STATE_NAMES[state] + " for " + quest.getLabel()));
                quest.setState(state);
            } else {
                GameLog.log(new LogEvent(0x40000L, "Trying to activate an already active quest:" + quest.getLabel()));
            }
        } else if (quest.getState() == 3) {
            GameLog.log(new LogEvent(0x40000L, "Trying to activate a completed quest:" + quest.getLabel()));
        } else {
            activeQuests.add(quest);
            quest.setState(state);
            quest.addFlags(2);
            if (startStrict) {
                quest.clearFlags(64);
            }
            if (!startStrict) {
                if (state == 1 || state == 4) {
                    // Tell the server that the quest was started.
                    if (quest.questIndex != -1) {
                        ThemeParkSoap soap;
                        String id;
                        AsyncTask2 multi;
                        StartQuestAction sub;

                        soap = NetworkMessageManager.getAuthState();
                        id = "" + quest.questIndex;
                        multi = new AsyncTask2();
                        sub = new StartQuestAction(soap, id);
                        multi.setJob(sub);
                        // Queued under the StartQuests name; this method neither waits for nor
                        // checks a reply.
                        NetworkMessageManager.enqueue("StartQuests", multi, sub);
                    }
                    if (quest.target != -1) {
                        startQuestScript(quest, quest.target);
                    }
                    // A dialog is created only for a visible quest that is neither finished nor
                    // repeatable, and it reaches the caller as the return value.
                    if (quest.isVisible() && !quest.isFinished() && !quest.isRepeatable()) {
                        d = DialogManager.createSourceDialog(quest, true);
                    } else {
                        d = null;
                    }
                } else {
                    d = null;
                }
                // Visible open quests are queued into the friend list screen, then the control
                // panel gauge is set from that screen's offline count. View 0 must be a
                // ControlPanel or the cast throws.
                if (quest.isVisibleAndOpen()) {
                    ControlPanel panel;

                    FriendListScreen.queueAdd(quest);
                    panel = (ControlPanel) ScreenManager.getView(0);
                    ScreenManager.getView(6);
                    panel.setGauge(FriendListScreen.countOffline());
                }
                updateActiveCount();
            } else {
                d = null;
            }
        }
        return d;
    }

    /**
     * Starts the territory script for the given id; used for a quest's target on start and for its
     * category on completion.
     */
    private static TutorialScript startQuestScript(Quest quest, int id) {
        return runQuestScript(quest, TutorialScript.forTerritory(id, -1));
    }

    // Single place that queues a quest-owned script so log output and execution stay in sync.
    private static TutorialScript runQuestScript(Quest quest, TutorialScript s) {
        GameLog.log(new LogEvent(0x40000L, "QUEST:" + quest.getLabel() + " STARTING SCRIPT:" + s.scriptId));
        ScriptManager.enqueue(s);
        return s;
    }

    /**
     * Clears each quest, nulls its slot and then drops both lists, but only while
     * StateInGame.userName is null. Afterwards hasQuests returns false, and no helper that walks
     * activeQuests without a null check may run until loadQuests succeeds again.
     */
    public static void releaseAll() {
        if (StateInGame.userName == null) {
            for (int i = 0; i < allQuests.size(); i++) {
                ((Quest) allQuests.get(i)).clear();
                allQuests.set(i, null);
            }
            allQuests.clear();
            activeQuests.clear();
            allQuests = null;
            activeQuests = null;
        }
    }

    // Forwards a single game event to every active quest.
    public static void notifyInt(int p1) {
        // Like every notify helper here, this needs activeQuests to exist, so call it only
        // after loadQuests.
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onLevelReached(p1);
        }
    }

    public static void notifyGroup(Group p1) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onRideCompleted(p1);
        }
    }

    /**
     * Only the Ride is passed on to the quests; the Group argument is not forwarded.
     */
    public static void notifyGroupRide(Group p1, Ride p2) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onGroupProgress(p2);
        }
    }

    public static void notifyCarousel(Carousel p1) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onShopCompleted(p1);
        }
    }

    public static void notifyCarouselShop(Carousel p1, Shop p2) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onFacilityProgress(p2);
        }
    }

    public static void notifyCoaster(Coaster p1) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onStaffPlaced(p1);
        }
    }

    public static void notifyStall(Stall p1) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onStatueBuilt(p1);
        }
    }

    /**
     * Each quest gets the removal of p1, the building of p2 and then onSpecialEvent, all three
     * before the next quest is visited.
     */
    public static void replaceStall(Stall p1, Stall p2) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onStatueRemoved(p1);
            ((Quest) activeQuests.get(i)).onStatueBuilt(p2);
            ((Quest) activeQuests.get(i)).onSpecialEvent();
        }
    }

    /**
     * Call only for a quest that is in activeQuests, since the index from indexOf goes to removeAt
     * unchecked. The quest stays in allQuests, so findQuestById still finds it afterwards.
     */
    public static void deactivateQuest(Quest quest) {
        int idx;

        GameLog.log(new LogEvent(0x40000L, "DEACTIVATED:" + quest.describe(true)));
        if (quest.isVisibleAndOpen()) {
            FriendListScreen.queueRemove(quest);
        }
        idx = activeQuests.indexOf(quest);
        activeQuests.removeAt(idx);
        quest.clearFlags(2);
        updateActiveCount();
    }

    // Load all quests
    public static void loadQuests(boolean loadAll) {
        // For a new game nothing is read and both lists keep their current values, which are null
        // before the first load.
        if (!StateInGame.newGame) {
            int[] data;
            int numQuests;
            int idx;
            Quest quest;

            // Layout: data[0] is the quest count, and each record starts with its id; Quest.load
            // reads the rest and returns the index of the next record. Example: with a count of 2,
            // the first id is data[1], its body starts at data[2], and load returns the position
            // of the second id.
            data = DataReader.readIntArray(-1852930641);
            numQuests = data[0];
            allQuests = new ObjectList();
            activeQuests = new ObjectList();
            idx = 1;
            for (int i = 0; i < numQuests; i++) {
                quest = new Quest(data[idx]);
                idx = quest.load(data, idx + 1);
                allQuests.add(quest);
                // With loadAll set, each quest whose isFinished() is true is activated at once,
                // non-strictly in state 1, so it takes the full start path including the server
                // call.
                if (loadAll && quest.isFinished()) {
                    activateQuestInState(quest, false, (byte) 1);
                }
            }
        }
    }

    /**
     * Hands each server record to the quest with a matching questIndex; records with slotId -1,
     * and ids that match no loaded quest, are skipped. Needs allQuests from a prior loadQuests.
     */
    public static void applyQuestUpdates(SlotRecord[] p1) {
        Quest quest;

        for (int i = 0; i < p1.length; i++) {
            if (p1[i].slotId != -1) {
                quest = findQuestById(p1[i].slotId);
                if (quest != null) {
                    quest.onServerLoad(p1[i]);
                }
            }
        }
    }

    // Get a copy of the quest data (returns a new quest object)
    public static Quest copyQuest(Quest p1) {
        Quest cpy;

        // A null source gives null rather than an empty quest.
        if (p1 == null) {
            cpy = null;
        } else {
            cpy = new Quest(-1);
            cpy.copyFrom(p1);
        }
        return cpy;
    }

    public static void notifyStaffPaid(int p1) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).addAmount(p1);
        }
    }

    public static void notifyRidePlaced(Group p1) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onGroupBuilt(p1);
        }
    }

    public static void notifyShopPlaced(Carousel p1) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onFacilityBuilt(p1);
        }
    }

    /**
     * Walks activeQuests from the end, finishing each quest without flag 32 and then marking it,
     * so one pass can be spread over several calls. Walking backwards lets finishQuest remove the
     * current quest without skipping the ones still ahead. A pass closes at index 0: all flags 32
     * are cleared, the HUD is refreshed, the counter is reset and the first available catalogue
     * quest is activated.
     */
    public static void processCompletions(boolean forceTick) {
        boolean forceMax;
        int delta;
        long time;
        Quest quest;

        // Once more than 10000 ticks have gathered every active quest is checked at once,
        // otherwise the pass stops after 5 time units and resumes on the next call.
        elapsedTicks += Main.effectiveDelta;
        forceMax = elapsedTicks > 10000;
        time = Logger.now();
        for (int i = activeQuests.size() - 1; i >= 0; i--) {
            delta = (int) (Logger.now() - time);
            if (!forceMax && delta >= 5) {
                break;
            }
            quest = (Quest) activeQuests.get(i);
            // When forceMax is set, flag 32 is ignored, so quests already checked in earlier calls
            // are checked again.
            if (!quest.hasFlag(32) || forceMax) {
                finishQuest(quest);
                quest.addFlags(32);
                // The pass closes here even when finishQuest has just removed the quest at index
                // 0.
                if (i == 0) {
                    int elapsed;

                    for (int j = 0; j < activeQuests.size(); j++) {
                        ((Quest) activeQuests.get(j)).setFlag(32, false);
                    }

                    StateInGame.refreshHud();
                    elapsed = elapsedTicks;
                    elapsedTicks = 0;
                    firstAvailableQuest();
                    break;
                }
            }
        }
        // With no active quests the counter is reset on every call and a new quest is looked for.
        if (activeQuests.size() == 0) {
            elapsedTicks = 0;
            firstAvailableQuest();
        }
        // Runs on every call, so state changes flagged during this pass are sent in the same call.
        syncQuestStates();
    }

    /**
     * True only after loadQuests has built both lists and before releaseAll drops them.
     */
    public static boolean hasQuests() {
        return ((allQuests != null) && (activeQuests != null));
    }

    /**
     * Linear search over allQuests, inactive quests included; quest is reset to null after each
     * miss, so a failed search returns null and a repeated id returns its first match.
     */
    public static Quest findQuestById(int questId) {
        Quest quest;

        quest = null;
        for (int i = 0; i < allQuests.size(); i++) {
            quest = (Quest) allQuests.get(i);
            if (quest.questIndex == questId) {
                break;
            }
            quest = null;
        }
        return quest;
    }

    public static void updateAll() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onEvent12();
        }
    }

    // Runs the completion script of a quest that became ready and hands out the rewards
    // of a completed quest; returns true if the quest was completed.
    private static boolean finishQuest(Quest quest) {
        TutorialScript s;
        boolean done;

        done = false;
        // quest.update() is evaluated first, so it runs even for a new game or a hidden quest;
        // only the script and the news post depend on the other two conditions.
        if (quest.update() && !StateInGame.newGame && quest.isVisible()) {
            short[] autoSlot;

            // The quest index fills two entries of this code sequence; the short cast keeps only
            // its low 16 bits.
            autoSlot = new short[]{0,
                58,
                (short) quest.questIndex,
                35,
                13,
                68,
                (short) quest.questIndex,};
            // Without a slot the sequence becomes a script of its own, keyed by the quest index;
            // with a slot it is added to that territory's script.
            if (quest.slot == -1) {
                s = TutorialScript.create(autoSlot, quest.questIndex, 0x10000);
            } else {
                s = TutorialScript.forTerritory(quest.slot, -1);
                s.appendCode(autoSlot);
            }
            runQuestScript(quest, s);

            if (quest.isFinished() && StoreManager.getAccountState() == 4) {
                PMiPSP.PostNewsItem("themepark_news_achievement1", "USERNAME", PMiPSP.GetUsername(), "ACHIEVEMENT", StringTable.lookup(quest.nameKey), null, null);
            }
        }
        // This check is independent of the branch above, so any active quest already in state 3 is
        // paid out and deactivated here.
        if (quest.getState() == 3) {
            done = true;
            if (quest.isFinished()) {
                PMiPSP.EventTrophyUnlocked(StringTable.lookup(quest.nameKey), LevelManager.getLevel());
            }
            if (quest.category != -1) {
                startQuestScript(quest, quest.category);
            }
            // minValue is the XP reward: any non-zero value is added locally, logged and sent to
            // the server, but only a positive one also raises the XP total, so -20 lowers XP
            // without touching the total.
            if (quest.minValue != 0) {
                LevelManager.addXpDefault(quest.minValue);
                PMiPSP.EventXPGained(quest.minValue, "Quest complete " + quest.getLabel(), LevelManager.getLevel());
                NetworkMessageManager.getAuthState().modifyXP(quest.minValue);
                if (quest.minValue > 0) {
                    LevelManager.addXpTotal(quest.minValue);
                }
            }
            // maxValue is the cash reward and follows the same rule: non-zero values are applied
            // and sent, and only positive ones are added to the money total.
            if (quest.maxValue != 0) {
                LevelManager.addCashDefault((long) quest.maxValue, false);
                PMiPSP.EventEarnedFreeCredits(quest.maxValue, "Q done " + quest.getLabel());
                NetworkMessageManager.getAuthState().modifyCash(null, quest.maxValue);
                if (quest.maxValue > 0) {
                    LevelManager.addMoneyTotal(quest.maxValue);
                }
            }
            // Deactivation comes last so the quest is still in activeQuests while rewards are
            // handed out; loops that call this method walk activeQuests backwards because of this
            // removal.
            deactivateQuest(quest);
        }
        return done;
    }

    public static void tickAll() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onEvent26();
        }
    }

    public static void refreshAll() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onEvent48();
        }
    }

    public static void saveAll() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onEvent27();
        }
    }

    /**
     * Unlike the other helpers, this one accepts a null activeQuests and null entries, so it can
     * run before loadQuests or after releaseAll.
     */
    public static void closeAll() {
        Quest p1;

        if (activeQuests != null) {
            for (int i = 0; i < activeQuests.size(); i++) {
                p1 = (Quest) activeQuests.get(i);
                if (p1 != null) {
                    p1.onEvent41();
                }
            }
        }
    }

    public static void pollAll() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onEvent30();
        }
    }

    public static void resetAll() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onEvent31();
        }
    }

    public static void pauseAll() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onEvent36();
        }
    }

    public static void resumeAll() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onEvent37();
        }
    }

    public static void stopAll() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onEvent44();
        }
    }

    public static void flushAll() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onEvent34();
        }
    }

    // For building different quest lists
    public static ObjectList getBoundQuests() {
        Quest quest;
        ObjectList flt;

        flt = new ObjectList();
        for (int i = activeQuests.size() - 1; i >= 0; i--) {
            quest = (Quest) activeQuests.get(i);
            if (quest.isVisibleAndOpen()) {
                flt.add(quest);
            }
        }
        return flt;
    }

    /**
     * Scans the whole catalogue, active or not, for visible quests whose isFinished() is true; the
     * result keeps allQuests order.
     */
    public static ObjectList getReadyQuests() {
        Quest quest;
        ObjectList flt;

        flt = new ObjectList();
        for (int i = 0; i < allQuests.size(); i++) {
            quest = (Quest) allQuests.get(i);
            if (quest.isVisible() && quest.isFinished()) {
                flt.add(quest);
            }
        }
        return flt;
    }

    // Sends the ids and states of all quests flagged as changed to the server
    // and returns how many were sent.
    public static int syncQuestStates() {
        Quest quest;
        String ids, vals;
        int idx, n;

        ids = "";
        vals = "";
        idx = 0;
        for (int i = 0; i < allQuests.size(); i++) {
            quest = (Quest) allQuests.get(i);
            if (quest.hasFlag(64)) {
                // Quests with index -1 lose flag 64 without being sent.
                if (quest.questIndex != -1) {
                    if (idx > 0) {
                        ids += ",";
                        vals += ",";
                    }
                    // ids and vals are parallel comma lists: quests 7 in state 1 and 12 in state 3
                    // give "7,12" and "1,3".
                    ids += quest.questIndex;
                    vals += quest.getState();
                    idx++;
                }
                quest.clearFlags(64);
            }
        }

        n = idx;
        if (n > 0) {
            ThemeParkSoap soap;
            AsyncTask2 multi;
            SetStateJob sub;

            GameLog.log(new LogEvent(0x40000L, "Quest states updated:" + n));
            soap = NetworkMessageManager.getAuthState();
            NetworkMessageManager.getSessionId();
            multi = new AsyncTask2();
            sub = new SetStateJob(soap, ids, vals);
            multi.setJob(sub);
            // Flag 64 was cleared before this request is queued, so the next call sends only
            // quests flagged again in between.
            NetworkMessageManager.enqueue("UpdateQuestState", multi, sub, true);
        }
        return n;
    }

    // Repeats the completion check over all active quests until none completes;
    // returns the number of passes.
    public static int completeAllQuests() {
        Quest quest;
        int n;
        boolean hasMore;

        // One available catalogue quest is activated first so it takes part in the passes.
        quest = firstAvailableQuest();
        n = 0;
        do {
            hasMore = false;
            for (int i = activeQuests.size() - 1; i >= 0; i--) {
                quest = (Quest) activeQuests.get(i);
                // hasMore stays true once any quest in the pass completes. Example: if pass 1
                // completes one quest and pass 2 completes none, the method returns 2.
                hasMore = finishQuest(quest) ? true : hasMore;
            }
            n++;
        } while (hasMore);
        StateInGame.refreshHud();
        return n;
    }

    /**
     * Activates, non-strictly in state 1, the first quest in catalogue order whose checkComplete()
     * is true and returns it, or returns null when none qualifies; at most one quest is activated
     * per call.
     */
    private static Quest firstAvailableQuest() {
        Quest quest;

        quest = null;
        for (int i = 0; i < allQuests.size(); i++) {
            quest = (Quest) allQuests.get(i);
            if (quest.checkComplete()) {
                activateQuestInState(quest, false, (byte) 1);
                break;
            }
            quest = null;
        }
        return quest;
    }

    /**
     * Called after non-strict activations and after every deactivation; it ends with
     * ScreenManager.reset().
     */
    private static void updateActiveCount() {
        int last = 0;
        for (int i = 0; i < activeQuests.size(); i++) {
            Quest quest = (Quest) activeQuests.get(i);
            if (quest.isVisible() && !quest.isPaused() && !quest.isFinished()) {
                last++;
            }
        }
        ScreenManager.reset();
    }
}
