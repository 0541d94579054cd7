/*
 * Keeps all handyman state in static fields: three rest slots indexed by job index, an active and
 * a queued collector, a resting-timer set, and an integer state from 0 to 5 with two request
 * flags. Server JSON arrives through loadFromResources and applyHiredHandyman, which fill slots,
 * queue collectors and may start a HandymanCycle. tick, called repeatedly, drives the state
 * machine: state 2 runs HandymanCycle.runCycle, state 3 runs finishCycle, and state 4 counts slot
 * rest times down and advances the collectors. A collector moves from queueHandyman (pending) to
 * startSession (active) and is dropped by stopSession or clearActive. initialize must run before
 * any slot method.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.attractions.Path;
import dk.torlatro.skeleton.attractions.Position;
import dk.torlatro.skeleton.server.SwitchHandymanToRestingAction;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.building.Collector;
import dk.torlatro.skeleton.building.CounterSet;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.DialogManager2;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.d.c.screens.ControlPanel;

public final class HandymanManager {
    /**
     * After initialize this holds three rest slots, indexed by job index (the collector's type). x
     * holds the index, y the remaining rest time that tick counts down, and active whether the
     * slot is occupied.
     */
    static Position[] m_handymenPositionX;
    private static Collector m_handymanCollector;
    /**
     * Collector queued by queueHandyman; startSession moves it into m_handymanCollector.
     */
    private static Collector m_pendingHandymanCollector;
    /**
     * Its flag is true while no session is active (after initialize and clearActive) and false
     * after startSession.
     */
    private static CounterSet m_restingHandymanTimers;
    private static boolean s_handymanFeatureActive;
    public static boolean resourcesLoaded = false;
    /**
     * Amount last applied by reduceSlotTimes while the app was in the background; runCycle deducts
     * it from each ride and shop countdown in mode 1.
     */
    private static long s_deductedAmount = 0;
    /**
     * Set by setState(3) and setState(2) respectively; tick runs the matching HandymanCycle step
     * once and clears the flag.
     */
    public static boolean finishRequested = false;
    public static boolean resolveRequested = false;
    /**
     * The state is 0 after stopSession, 1 after initialize or resetFlags, 2 to resolve, 3 to
     * finish and 4 for normal countdown.
     */
    private static int s_state = 0;
    private static boolean m_handymanActive = false;

    public static int getState() {
        return s_state;
    }

    /**
     * Values outside 0 to 5 are ignored, and no flag changes.
     */
    public static void setState(int bState) {
        if (bState >= 0 && bState <= 5) {
            s_state = bState;
            if (bState == 3) {
                finishRequested = true;
            } else if (s_state == 2) {
                resolveRequested = true;
            }
        }
    }

    /**
     * Does nothing when no collector is active.
     */
    public static void dispatchToActive(ObjectList bEntries) {
        if (m_handymanCollector != null) {
            m_handymanCollector.fillCollection(bEntries);
        }
    }

    /**
     * A negative type skips everything. The collector's slot takes its rest (the job's duration,
     * seconds) in the milliseconds that tick counts down, and is marked occupied. When not
     * silent, a SwitchHandymanToResting request carrying the speed as text is also queued.
     */
    public static void restHandyman(Collector bCollector, boolean bSilent) {
        // bCollector.type indexes the three slots, so it must be below 3. Example: a duration of
        // 3600 puts 3,600,000 in y.
        if (bCollector.type >= 0) {
            m_handymenPositionX[bCollector.type].y = bCollector.getDuration() * 1000;
            m_handymenPositionX[bCollector.type].active = true;
            if (!bSilent) {
                ThemeParkSoap authState = NetworkMessageManager.getAuthState();
                String sessionId = NetworkMessageManager.getSessionId();
                String mayhemID = PMiPSP.GetMayhemID();
                String speed = String.valueOf(bCollector.getSpeed());
                AsyncTask2 asyncTask = new AsyncTask2();
                SwitchHandymanToRestingAction switchHandymanToRestingAction = new SwitchHandymanToRestingAction(authState, sessionId, mayhemID, speed);
                asyncTask.setJob(switchHandymanToRestingAction);
                NetworkMessageManager.enqueue("SwitchHandymanToResting", asyncTask, switchHandymanToRestingAction);
                DialogManager2.reset();
            }
            // Outside in-game state 21 the method stops here. In that state, a silent call resets
            // the parts and pops the state, while a non-silent one rebuilds the job menu.
            if (StateInGame.getCurrentState() != 21) {
                return;
            }
            if (bSilent) {
                PartManager.reset();
                StateInGame.popState();
            } else {
                PartManager.rebuildJobMenu();
            }
        }
    }

    /**
     * Reads the server's Resources object once per entry. It fills the rest slots, queues a
     * collector for a working handyman, asks the server to drop resting ones, and then chooses
     * which handyman, if any, starts a HandymanCycle.
     */
    public static void loadFromResources(String bJson) {
        long offlineTimestamp = -1;
        JsonParser resources = JsonParser.find(new JsonParser(bJson), "Resources");
        if (resources == null) {
            DialogManager.createDefaultDialog(StringTable.lookup(786529), StringTable.lookup(786502), null, 0, -1, false, true);
            return;
        }
        long hiredTime = -1;
        // recentActive and hasWorking live outside the entry loop, so they carry over between
        // entries: hasWorking stays 1 once any working entry has been seen, and recentActive keeps
        // the last value read.
        int recentActive = 0;
        int workingId = -1;
        int restingId = -1;
        int idleId = -1;
        int activeIndex = -1;
        int hasWorking = 0;
        JsonParser entries = resources.children();
        while (entries.next()) {
            String entryName = entries.getKey();
            if (entryName.equals("HandymanInfo")) {
                JsonParser info = entries.children();
                while (info.next()) {
                    String key = info.getKey();
                    if (key.equals("offlineTimestamp")) {
                        offlineTimestamp = Long.parseLong(info.getValue());
                    } else if (key.equals("handymanFeatureActive")) {
                        // The feature counts as active only when the server says true and the
                        // player is level 10 or above.
                        s_handymanFeatureActive = info.getValue().equalsIgnoreCase("true") && LevelManager.getLevel() >= 10;
                    } else if (key.equals("currentServerTime")) {
                        // parsed only to validate the value
                        Long.parseLong(info.getValue());
                    }
                }
            } else {
                JsonParser fields = entries.children();
                int entityLocalId = 0;
                int remaining = 0;
                // status stays -1 when it is missing or not 0, 1 or 2, and such an entry changes
                // no slot.
                int status = -1;
                long entryHiredTime = -1;
                while (fields.next()) {
                    String key = fields.getKey();
                    if (key.equals("status")) {
                        int value = Integer.parseInt(fields.getValue());
                        if (value == 0) {
                            status = 0;
                        } else if (value == 1) {
                            hasWorking = 1;
                            status = 1;
                        } else if (value == 2) {
                            status = 2;
                        }
                    } else {
                        if (!key.equals("recentActiveHandyman")) {
                            if (key.equals("entityLocalId")) {
                                entityLocalId = Integer.parseInt(fields.getValue());
                            } else if (key.equals("hiredTime")) {
                                entryHiredTime = Long.parseLong(fields.getValue());
                            } else if (key.equals("remainingDuration")) {
                                remaining = Integer.parseInt(fields.getValue());
                            }
                        } else {
                            if (fields.getValue().equalsIgnoreCase("true")) {
                                recentActive = 1;
                            } else {
                                recentActive = 0;
                            }
                        }
                    }
                }
                // An entry for an unknown job ends the whole method, so later entries are not read
                // and resourcesLoaded is not set.
                int jobIndex = PartManager.indexOfJob(entityLocalId);
                if (jobIndex < 0) {
                    return;
                }
                Path job = PartManager.jobAt(jobIndex);
                if (status == 1) {
                    // With a session running, only the shift time and the control panel text are
                    // refreshed. Otherwise a new collector is built for the job, given the
                    // remaining duration and queued non-silently.
                    if (m_handymanActive) {
                        m_handymanCollector.setShiftTime(remaining);
                        ((ControlPanel) ScreenManager.getView(0)).setTimeBoxText(m_handymanCollector.collectionId);
                    } else {
                        HandlerFactory handlerFactory = new HandlerFactory(job, jobIndex);
                        handlerFactory.request.remaining = remaining;
                        queueHandyman(handlerFactory.createHandler(), false);
                        hiredTime = entryHiredTime;
                        activeIndex = jobIndex;
                        workingId = entityLocalId;
                    }
                } else if (status == 2) {
                    // A resting entry frees its slot and tells the server to remove the resting
                    // handyman. It becomes the candidate only if it is recent and no working entry
                    // came before it.
                    if (m_handymenPositionX[jobIndex].active) {
                        m_handymenPositionX[jobIndex].y = 0;
                        m_handymenPositionX[jobIndex].active = false;
                    }
                    NetworkMessageManager.getAuthState().removeRestingHandyman(NetworkMessageManager.getSessionId(), PMiPSP.GetMayhemID(), String.valueOf(entityLocalId));
                    if (recentActive != 0 && hasWorking == 0) {
                        hiredTime = entryHiredTime;
                        activeIndex = jobIndex;
                        restingId = entityLocalId;
                    }
                } else if (status == 0) {
                    // An idle entry occupies its slot with remainingDuration as the countdown,
                    // without the times-1000 scaling that restHandyman applies.
                    if (m_handymenPositionX[jobIndex] != null) {
                        m_handymenPositionX[jobIndex].y = remaining;
                        m_handymenPositionX[jobIndex].active = true;
                    }
                    if (recentActive != 0 && hasWorking == 0) {
                        hiredTime = entryHiredTime;
                        activeIndex = jobIndex;
                        idleId = entityLocalId;
                    }
                }
            }
        }
        // Only the first load, while resourcesLoaded is false, can start a cycle. activeIndex is
        // passed as beginHandyman's last argument, which becomes the cycle mode, so job index 0, 1
        // or 2 selects mode 0, 1 or 2. A working handyman wins and is started silently; otherwise
        // a resting candidate is preferred over an idle one.
        if (hasWorking != 0) {
            if (!resourcesLoaded) {
                HandymanCycle.beginHandyman(hiredTime, offlineTimestamp, true, workingId, activeIndex);
            } else {
                // Clearing resolveRequested means a state-2 tick moves to state 4 instead of
                // running a cycle.
                resolveRequested = false;
            }
        } else if (recentActive != 0) {
            if (restingId >= 0 && !resourcesLoaded) {
                HandymanCycle.beginHandyman(hiredTime, offlineTimestamp, false, restingId, activeIndex);
            } else if (idleId >= 0 && !resourcesLoaded) {
                HandymanCycle.beginHandyman(hiredTime, offlineTimestamp, false, idleId, activeIndex);
            } else {
                resolveRequested = false;
            }
        } else {
            // There is no working or recent handyman, so the manager goes straight to normal
            // countdown.
            setState(4);
        }
        resourcesLoaded = true;
    }

    /**
     * Reading stops at entityLocalId, so a status placed after it in the JSON is never seen and
     * nothing is queued. Example: status 1 followed by entityLocalId 7 queues the collector for
     * job 7.
     */
    public static void applyHiredHandyman(String bJson, boolean bSilent) {
        JsonParser hiredHandyman = JsonParser.find(new JsonParser(bJson), "UserHiredHandyman");
        if (hiredHandyman == null) {
            DialogManager.createDefaultDialog(StringTable.lookup(786529), StringTable.lookup(786502), null, 0, -1, false, true);
            return;
        }
        int entityLocalId = 0;
        boolean hired = false;
        JsonParser fields = hiredHandyman.children();
        while (true) {
            if (!fields.next()) {
                break;
            }
            String key = fields.getKey();
            if (key.equals("status")) {
                if (Integer.parseInt(fields.getValue()) == 1) {
                    hired = true;
                }
            } else if (key.equals("entityLocalId")) {
                entityLocalId = Integer.parseInt(fields.getValue());
                break;
            }
        }
        if (hired) {
            int jobIndex = PartManager.indexOfJob(entityLocalId);
            queueHandyman(new HandlerFactory(PartManager.jobAt(jobIndex), jobIndex).createHandler(), bSilent);
        }
    }

    /**
     * The argument is not used; only the session flag is cleared, and the active collector is
     * kept.
     */
    public static void clearSession(boolean bClear) {
        m_handymanActive = false;
    }

    /**
     * Returns true only if the slot was occupied. With bActivate false, the server is asked to
     * remove the resting handyman for the slot's job id; queueHandyman passes true to skip that
     * call.
     */
    private static boolean releaseSlot(int bSlot, boolean bActivate) {
        boolean released = false;
        if (m_handymenPositionX[bSlot].active) {
            m_handymenPositionX[bSlot].y = 0;
            m_handymenPositionX[bSlot].active = false;
            if (!bActivate) {
                NetworkMessageManager.getAuthState().removeRestingHandyman(NetworkMessageManager.getSessionId(), PMiPSP.GetMayhemID(), String.valueOf(PartManager.idOf(bSlot)));
            }
            StateInGame.getCurrentState();
            released = true;
        }
        return released;
    }

    public static int getSlotDuration(int bSlot) {
        return m_handymenPositionX[bSlot].y;
    }

    public static long getDeductedAmount() {
        return s_deductedAmount;
    }

    /**
     * A silent queue first frees the job's slot without a server call. The collector is stored as
     * pending and starts collecting; it becomes the active one only when startSession runs.
     */
    private static void queueHandyman(Collector bCollector, boolean bSilent) {
        if (bSilent) {
            releaseSlot(bCollector.type, bSilent);
        }
        if (m_handymanActive) {
            m_handymanCollector.setActive(true);
        }
        m_pendingHandymanCollector = bCollector;
        if (m_pendingHandymanCollector != null) {
            m_pendingHandymanCollector.startCollecting();
        }
        DialogManager2.reset();
    }

    public static CounterSet getRestTracker() {
        return m_restingHandymanTimers;
    }

    /**
     * Example: an occupied slot at 5000 with an amount of 7000 drops to -2000, and the next
     * state-4 tick releases it. When the app returns from the background with a session running,
     * the amount is kept for runCycle and state 2 is set. resolveRequested is cleared straight
     * after, so the next tick moves to state 4 rather than running a cycle.
     */
    public static void reduceSlotTimes(int bAmount) {
        if (s_handymanFeatureActive) {
            if (m_handymanActive) {
                m_handymanCollector.consume(bAmount);
                if (Main.inBackground) {
                    s_deductedAmount = bAmount;
                    setState(2);
                    resolveRequested = false;
                }
            }
            for (int i = 0; i < m_handymenPositionX.length; i++) {
                if (m_handymenPositionX[i].active) {
                    Position position = m_handymenPositionX[i];
                    position.y -= bAmount;
                }
            }
        }
        // The background flag is cleared on every call, even when the feature is inactive.
        Main.inBackground = false;
    }

    public static boolean isSessionActive() {
        return m_handymanActive;
    }

    public static boolean isSlotOccupied(int bSlot) {
        return m_handymenPositionX[bSlot].active;
    }

    public static boolean isFeatureActive() {
        return s_handymanFeatureActive;
    }

    /**
     * Modes 0 and 2 take the collective nurture request path in runCycle.
     */
    public static boolean isEligibleMode(int bMode) {
        return bMode == 0 || bMode == 2;
    }

    public static Collector getActiveHandyman() {
        return m_handymanCollector;
    }

    /**
     * This must run before any slot method, since the slot array is created only here; setState(1)
     * raises no request flag.
     */
    public static void initialize() {
        m_handymenPositionX = new Position[3];
        for (int i = 0; i < m_handymenPositionX.length; i++) {
            m_handymenPositionX[i] = new Position();
            m_handymenPositionX[i].x = i;
            m_handymenPositionX[i].active = false;
            m_handymenPositionX[i].y = 0;
        }
        m_restingHandymanTimers = new CounterSet();
        m_restingHandymanTimers.flag = true;
        setState(1);
    }

    /**
     * Writes s_state directly, bypassing setState, so resolveRequested is left as it was.
     */
    public static void resetFlags() {
        resourcesLoaded = false;
        finishRequested = false;
        s_state = 1;
    }

    /**
     * The session flag is cleared before clearActive drops the collector and sets the timers flag.
     * State 0 is written directly, so tick does nothing until a state is set again.
     */
    public static void stopSession() {
        resourcesLoaded = false;
        s_deductedAmount = 0L;
        finishRequested = false;
        resolveRequested = false;
        ControlPanel controlPanel = (ControlPanel) ScreenManager.getView(0);
        if (controlPanel != null) {
            controlPanel.resetTimeBoxText();
        }
        m_handymanActive = false;
        clearActive();
        s_state = 0;
    }

    /**
     * Promotes the queued collector, empties the queue and stops the collector, then zeroes the
     * primary and tertiary entries of the resting timers and clears their flag.
     */
    public static void startSession() {
        m_handymanCollector = m_pendingHandymanCollector;
        m_pendingHandymanCollector = null;
        m_handymanActive = true;
        if (m_handymanCollector != null) {
            m_handymanCollector.stop();
        }
        if (m_restingHandymanTimers != null) {
            CounterSet counterSet = m_restingHandymanTimers;
            for (int i = 0; i < counterSet.primary.length; i++) {
                counterSet.primary[i] = 0;
                counterSet.tertiary[i] = 0;
            }
            m_restingHandymanTimers.flag = false;
        }
    }

    public static void clearActive() {
        m_handymanCollector = null;
        if (m_restingHandymanTimers != null) {
            m_restingHandymanTimers.flag = true;
        }
    }

    /**
     * Does nothing while the feature is off, and nothing in states 0, 1 and 5.
     */
    public static void tick() {
        if (s_handymanFeatureActive) {
            switch (s_state) {
                // runCycle runs once per resolve request; without a request the state moves on to
                // 4.
                case 2:
                    if (resolveRequested) {
                        HandymanCycle.runCycle();
                        resolveRequested = false;
                        break;
                    } else {
                        setState(4);
                        break;
                    }
                case 3:
                    if (finishRequested) {
                        HandymanCycle.finishCycle();
                        finishRequested = false;
                        break;
                    }
                    break;
                case 4:
                    for (int i = 0; i < m_handymenPositionX.length; i++) {
                        if (m_handymenPositionX[i].active) {
                            // Example: y of 100 with speed 1 and a frame delta of 16 becomes 84.
                            // Once y falls below zero, the slot is freed and the server is told.
                            m_handymenPositionX[i].y = (int) (m_handymenPositionX[i].y - (GameConfig.speed * Main.lastFrameDelta));
                            if (m_handymenPositionX[i].y < 0) {
                                releaseSlot(i, false);
                            }
                        }
                    }
                    // With a session, the active collector's shift advances along with its state.
                    // Without one, whichever of the active and queued collectors exist only
                    // advance their state.
                    if (m_handymanActive) {
                        m_handymanCollector.tickShift();
                        m_handymanCollector.advanceState();
                    } else {
                        if (m_handymanCollector != null) {
                            m_handymanCollector.advanceState();
                        }
                        if (m_pendingHandymanCollector != null) {
                            m_pendingHandymanCollector.advanceState();
                        }
                        break;
                    }
                    break;
            }
        }
    }
}
