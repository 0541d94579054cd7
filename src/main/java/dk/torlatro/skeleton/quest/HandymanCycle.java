/*
 * Runs one handyman work cycle as a short sequence driven by HandymanManager's state.
 * beginHandyman records the job, the mode and whether offline time went past the job's shift, then
 * sets state 2. HandymanManager.tick then calls runCycle once. runCycle queues a collective
 * nurture request for modes 0 and 2, deducts time from rides and shops directly for mode 1, or
 * moves to state 3 or 4. In state 3, tick calls finishCycle, which shows a result dialog for the
 * mode, zeroes every field and returns to state 4. All state is static, so a second beginHandyman
 * before finishCycle overwrites the first.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.attractions.Path;
import dk.torlatro.skeleton.server.CollectiveNurtureRequest;
import dk.torlatro.skeleton.server.GameObjectState;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.building.Ride;
import dk.torlatro.skeleton.building.Shop;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.dynamicimages.GameUtils;

public final class HandymanCycle {
    private static Path m_pendingPart = null;
    /**
     * A value of -1 means no cycle. beginHandyman sets it from its last argument and finishCycle
     * puts it back to -1; runCycle treats 0 and 2 as server-request modes and 1 as the local
     * countdown mode.
     */
    private static int m_cycleMode = -1;
    private static boolean m_cycleNotify = false;
    private static long m_totalTimeReduced = 0;
    private static int m_totalXpGained = 0;
    private static int m_nursedShops = 0;
    private static int m_deductedNurturePoints = 0;
    private static boolean m_cycleHasChunks = false;

    /**
     * Negative amounts are ignored and the earlier value is kept; finishCycle shows this number in
     * mode 2 and then clears it.
     */
    public static void setPendingAmount(int bAmount) {
        if (bAmount >= 0) {
            m_deductedNurturePoints = bAmount;
        }
    }

    /**
     * Both totals are overwritten rather than added to; finishCycle shows the time total in mode 0
     * and then zeroes both.
     */
    public static void setPendingTime(long bTimeReduced, int bXpGained) {
        m_totalTimeReduced = bTimeReduced;
        m_totalXpGained = bXpGained;
    }

    /**
     * bOffset becomes the mode even when the job is unknown and the method returns early. A known
     * job moves the manager to state 2, where tick runs the cycle once.
     */
    public static void beginHandyman(long bHiredTime, long bOfflineTimestamp, boolean bSilent, int bJobLocalId, int bOffset) {
        m_cycleMode = bOffset;
        int jobIndex = PartManager.indexOfJob(bJobLocalId);
        if (jobIndex < 0) {
            return;
        }
        m_pendingPart = PartManager.jobAt(jobIndex);
        // If offline time exceeds the part's shift length, the cycle is chunked and runCycle skips
        // straight to state 4. For example, hired at 1000 and offline at 5000 gives 4000, which
        // exceeds a shift of 3000 seconds. The notify flag changes only in the non-chunked case.
        long elapsed = bOfflineTimestamp - bHiredTime;
        if (m_pendingPart.time < ((int) elapsed)) {
            m_cycleHasChunks = true;
        } else {
            m_cycleHasChunks = false;
            m_cycleNotify = !bSilent;
        }
        // setState(2) also raises resolveRequested, which is what makes the next tick call
        // runCycle.
        HandymanManager.setState(2);
    }

    /**
     * Reached from tick in state 2. It resolves the pending part according to m_cycleMode and
     * always either sends a request, changes state, or leaves state 2 for tick to move on to 4.
     */
    public static void runCycle() {
        if (m_cycleHasChunks) {
            HandymanManager.setState(4);
            return;
        }
        if (m_pendingPart != null) {
            if (HandymanManager.isEligibleMode(m_cycleMode)) {
                ObjectList objectList = new ObjectList();
                // Mode 0 collects every object of instance type 3 or 4 whose nurtureTime is -1.
                // Mode 2 takes only type 4 with nurtureTime -1 whose shop config, cast to
                // attractions.Ride, has a counter different from the object's nurtureClicks. IDs
                // are added as strings.
                for (GameObjectState gameObjectState : StateInGame.saveData.gameObjects) {
                    if (m_cycleMode == 0 && (gameObjectState.instanceType == 3 || gameObjectState.instanceType == 4)) {
                        if (gameObjectState.nurtureTime == -1) {
                            objectList.add(String.valueOf(gameObjectState.localId));
                        }
                    } else if (m_cycleMode == 2 && gameObjectState.instanceType == 4 && gameObjectState.nurtureTime == -1 && ((dk.torlatro.skeleton.attractions.Ride) StateInGame.findShopById(gameObjectState.localId).config).counter != gameObjectState.nurtureClicks) {
                        objectList.add(String.valueOf(gameObjectState.localId));
                    }
                }
                if (objectList.size() > 0) {
                    LevelManager.refreshLevelBracket();
                    // Example: a level multiplier of 0.25 gives 1.25, which is sent with the
                    // request.
                    float multiplier = 1.0f + LevelManager.multiplier;
                    ThemeParkSoap authState = NetworkMessageManager.getAuthState();
                    String sessionId = NetworkMessageManager.getSessionId();
                    AsyncTask2 asyncTask = new AsyncTask2();
                    CollectiveNurtureRequest collectiveNurtureRequest = new CollectiveNurtureRequest(authState, sessionId, objectList, multiplier);
                    asyncTask.setJob(collectiveNurtureRequest);
                    // This returns with the state still 2. tick clears resolveRequested after this
                    // call, so the next tick in state 2 moves to state 4 unless the state is
                    // changed first.
                    NetworkMessageManager.enqueue("CollectiveNurtureJob", asyncTask, collectiveNurtureRequest);
                    return;
                }
                // No object qualified, so the cycle goes straight to finishCycle through state 3.
                HandymanManager.setState(3);
                return;
            }
            Path part = m_pendingPart;
            int mode = m_cycleMode;
            boolean notify = m_cycleNotify;
            // Modes 0 and 2 were handled above, so only mode 1 enters here; any other mode leaves
            // the state at 2, and the next tick moves it to 4.
            if (mode == 2 || mode == 0 || mode == 1) {
                m_pendingPart = part;
                m_cycleNotify = notify;
                m_cycleMode = mode;
                // The counters start from zero for this pass; m_nursedShops counts the rides and
                // shops that end this pass finished or already were finished.
                m_nursedShops = 0;
                m_totalTimeReduced = 0L;
                m_totalXpGained = 0;
                for (int i = 0; i < StateInGame.getRideCount(); i++) {
                    Ride ride = StateInGame.getRide(i);
                    long deductedAmount = HandymanManager.getDeductedAmount();
                    if (m_cycleMode == 1) {
                        if (ride.getState() == 4) {
                            // The deduction is clamped at zero before the int cast. For example, a
                            // countdown of 5000 minus 8000 gives 0, so the ride is finished and
                            // moves to pending state 18.
                            ride.countdown = (int) Math.max(0L, ride.countdown - deductedAmount);
                            if (ride.countdown == 0) {
                                ride.setPendingState(18);
                                m_nursedShops++;
                            }
                        } else if (ride.getState() == 18) {
                            ride.countdown = (int) Math.max(0L, ride.countdown - deductedAmount);
                            m_nursedShops++;
                        }
                    }
                }
                for (int i = 0; i < StateInGame.getShopCount(); i++) {
                    Shop shop = StateInGame.getShop(i);
                    long deductedAmount = HandymanManager.getDeductedAmount();
                    if (m_cycleMode == 1) {
                        if (shop.getState() == 4) {
                            shop.countdown = (int) Math.max(0L, shop.countdown - deductedAmount);
                            // The shop's spec is looked up by config id and must be an
                            // attractions.Ride; its counter is the number of nurture rounds.
                            dk.torlatro.skeleton.attractions.Ride spec = (dk.torlatro.skeleton.attractions.Ride) PartManager.findById(shop.config.id);
                            if (shop.countdown == 0) {
                                shop.nurtureCount++;
                                // Example: nurtureCount 2 becomes 3. With a counter of 3 it is not
                                // below, so the shop is counted, goes to state 18 and its count
                                // resets to 0. With a counter of 5 it goes to state 17 for another
                                // round.
                                if (shop.nurtureCount < spec.counter) {
                                    shop.setPendingState(17);
                                } else {
                                    m_nursedShops++;
                                    shop.setPendingState(18);
                                    shop.nurtureCount = 0;
                                }
                            }
                        } else if (shop.getState() == 18) {
                            m_nursedShops++;
                        }
                    }
                }
                LevelManager.addCashDefault(m_totalTimeReduced, false);
                LevelManager.addXp(m_totalXpGained, false);
                // State 3 makes the next tick call finishCycle.
                HandymanManager.setState(3);
            }
        } else {
            // Without a pending part nothing is resolved, and the manager returns to normal
            // countdown ticking.
            HandymanManager.setState(4);
        }
    }

    /**
     * Shows at most one dialog, chosen by the mode and by whether anything was gained, then clears
     * every field. m_pendingPart must be non-null whenever a dialog is shown, since its size is
     * passed along. Mode 1 checks m_cycleNotify before m_nursedShops, the reverse of modes 0 and
     * 2.
     */
    public static void finishCycle() {
        if (m_cycleMode == 0) {
            if (m_totalTimeReduced > 0) {
                DialogManager.createItemOkDialog("", GameUtils.replaceFirstPlaceholder(StringTable.lookup(2949132), "" + m_totalTimeReduced), null, 0, -1, false, m_cycleNotify, m_pendingPart.size, m_cycleMode);
            } else if (m_cycleNotify) {
                DialogManager.createEntryDialog(StringTable.lookup(786472), -1, null, 55, 0, false, m_pendingPart.size);
            }
        } else if (m_cycleMode == 2) {
            if (m_deductedNurturePoints > 0) {
                DialogManager.createItemOkDialog("", GameUtils.replaceFirstPlaceholder(StringTable.lookup(2949133), "" + m_deductedNurturePoints), null, 0, -1, false, m_cycleNotify, m_pendingPart.size, m_cycleMode);
            } else if (m_cycleNotify) {
                DialogManager.createEntryDialog(StringTable.lookup(786472), -1, null, 55, 0, false, m_pendingPart.size);
            }
        } else if (m_cycleMode == 1) {
            if (m_cycleNotify) {
                DialogManager.createEntryDialog(StringTable.lookup(786472), -1, null, 55, 0, false, m_pendingPart.size);
            } else if (m_nursedShops > 0) {
                DialogManager.createItemOkDialog("", GameUtils.replaceFirstPlaceholder(StringTable.lookup(2949134), "" + m_nursedShops), null, 0, -1, false, m_cycleNotify, m_pendingPart.size, m_cycleMode);
            }
        }
        // Resetting here lets the next beginHandyman start clean, and state 4 resumes the slot
        // countdowns in tick.
        m_totalTimeReduced = 0L;
        m_totalXpGained = 0;
        m_nursedShops = 0;
        m_deductedNurturePoints = 0;
        m_cycleMode = -1;
        m_cycleNotify = false;
        m_pendingPart = null;
        HandymanManager.setState(4);
    }
}
