/*
 * Serializes server messages through one shared queue, running only the head at a time. enqueue
 * appends, prioritizes or merges entries. processHead, polled repeatedly, starts the head and,
 * once it finishes, retries it, reports an error or drops it; finishCurrentTask pops the head and
 * starts the next. waitTillTasksComplete drains the same queue synchronously instead. While
 * StoreManager.getAccountState() returns 2, nothing is queued or processed and waiting returns
 * true at once.
 */
package dk.torlatro.skeleton;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dynamicimages.MessageIds;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.quest.StoreManager;
import dk.torlatro.skeleton.server.QAwardEntityLicenseAction;
import dk.torlatro.skeleton.server.SaveScriptJob;
import dk.torlatro.skeleton.server.SetStateJob;
import dk.torlatro.skeleton.server.StartQuestAction;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.util.StringTable;

/**
 * Static FIFO of server messages. Index 0 is the head, the one that is started and awaited.
 * Merging and prioritized inserts never touch the head.
 */
public final class NetworkMessageManager {

    private static ObjectList queue = new ObjectList();
    private static AsyncTask2 currentTask = null;
    /**
     * Error message and code of the latest task that did not succeed.
     */
    private static int lastErrorCode = -1;
    private static int maxRetries = 3;
    private static String lastErrorReason = "";
    private static String sessionId = "NOSESSION";
    /**
     * Reinitialized by resetAuth, and before a message that got a 401 is retried.
     */
    private static ThemeParkSoap authState = new ThemeParkSoap();
    private static String lastSessionToken = null;

    /**
     * Only clears the list; nothing is called on the head or on the dropped entries.
     */
    public static final void reset() {
        log("Reset. NetworkMessages cleared");
        queue.clear();
    }

    /**
     * Sets visible as the entry's started mark, which processHead checks so the head is not
     * started twice. Entries keep the task in primary, the payload in secondary, the label id in
     * count and the retry count in priority.
     */
    private static final void startMessage(Tagged task) {
        task.primary.start();
        task.visible = true;
        log("Started msg:" + task.describe());
    }

    private static final void log(String msg) {
        Logger.log("NetworkMsgMgr: " + msg);
    }

    /**
     * A plain append, skipped while StateInGame.newGame is set.
     */
    public static final void enqueue(String label, EventHandler listener, AsyncJob payload) {
        enqueue(label, listener, payload, false, false);
    }

    /**
     * Passes updateExisting as true and prioritize as false whatever the fourth argument is, so
     * the message is queued even during a new game.
     */
    public static final void enqueue(String label, EventHandler listener, AsyncJob payload, boolean useAdvanced) {
        enqueue(label, listener, payload, true, false);
    }

    /**
     * Drops the message while a new game is active (unless updateExisting is set) or while the
     * account state is 2. Otherwise it merges into a queued entry with the same label id where
     * that is supported, or else appends, or inserts right behind the head when prioritize is set.
     */
    public static final void enqueue(String label, EventHandler listener, AsyncJob payload, boolean updateExisting, boolean prioritize) {

        if (!updateExisting && StateInGame.newGame) {
            return;
        }
        if (StoreManager.getAccountState() == 2) {
            return;
        }
        int labelHash = MessageIds.idOf(label);

        // Only the newest entry is compared. A save queued behind a different message or a lone
        // head becomes its own entry, and a save behind a non-head save replaces its body in place.
        // Example: [A, Save1] plus Save2 gives [A, Save1 with Save2's body], still size 2.
        if (queue.size() > 1 && labelHash == MessageIds.idOf("SaveScriptState")) {
            Tagged saveMsg = (Tagged) queue.get(queue.size() - 1);
            if (saveMsg.count == labelHash) {
                SaveScriptJob existingJob = (SaveScriptJob) saveMsg.secondary;
                SaveScriptJob newJob = (SaveScriptJob) payload;
                existingJob.scriptBody = newJob.scriptBody;
                existingJob.verifier = newJob.verifier;
                log("Two save scripts in a row. Replacing one at back with new one.");
                return;
            }
        } else {
            // Scanning starts at 1, so the running head is never changed. For UnlockEntities,
            // StartQuests and UpdateQuestState the first match absorbs the new values as
            // comma-joined lists: StartQuests "q1" then "q2" gives one entry with "q1,q2". Other
            // duplicates are only logged and still appended.
            for (int i = 1; i < queue.size(); i++) {
                Tagged entry = (Tagged) queue.get(i);
                if (entry.count == labelHash) {
                    if (labelHash == MessageIds.idOf("UnlockEntities")) {
                        QAwardEntityLicenseAction action = (QAwardEntityLicenseAction) entry.secondary;
                        QAwardEntityLicenseAction newAction = (QAwardEntityLicenseAction) payload;
                        // Only the new values are trimmed; the existing list is kept as it is.
                        action.awardId = action.awardId + "," + newAction.awardId.trim();
                        action.instanceType = action.instanceType + "," + newAction.instanceType.trim();
                        log("Merged " + label + " job with task at position " + i + ".");
                        return;
                    }
                    if (labelHash == MessageIds.idOf("StartQuests")) {
                        StartQuestAction action = (StartQuestAction) entry.secondary;
                        StartQuestAction newAction = (StartQuestAction) payload;
                        action.questId = action.questId + "," + newAction.questId;
                        log("Merged " + label + " job with task at position " + i + ".");
                        return;
                    }
                    if (labelHash == MessageIds.idOf("UpdateQuestState")) {
                        SetStateJob job = (SetStateJob) entry.secondary;
                        SetStateJob newJob = (SetStateJob) payload;
                        job.stateName = job.stateName + "," + newJob.stateName;
                        job.targetState = job.targetState + "," + newJob.targetState;
                        log("Merged " + label + " job with task at position " + i + ".");
                        return;
                    }
                    log("Duplicate message " + label + ". Possible candidate for batching?");
                }
            }
        }
        Tagged newTask = new Tagged();
        newTask.primary = listener;
        newTask.label = label;
        newTask.count = labelHash;
        newTask.secondary = payload;
        if (prioritize) {
            log("Added message to front of queue:" + newTask.describe());
            // Index 1 places the entry right after the head. On an empty queue min gives 0, making
            // it the head, which processHead or waitTillTasksComplete starts later rather than
            // this method.
            queue.insert(Math.min(1, queue.size()), newTask);
        } else {
            queue.add(newTask);
            log("Added message:" + newTask.describe());
        }
        log(queue.size() + " messages in queue.");
    }

    /**
     * Blocks until every queued message, head included, has run and been removed, then returns
     * true. If more than timeoutMs passes it clears the queue and returns false; a timeoutMs of 0
     * disables the limit. Unlike processHead it never retries, and every finished message is
     * removed whatever its result.
     */
    public static boolean waitTillTasksComplete(long timeoutMs) {
        if (StoreManager.getAccountState() == 2) {
            return true;
        }

        long startTime = Logger.now();
        int initialQueueSize = queue.size();

        // Runs every queued message to completion in order, busy-waiting; gives up after timeoutMs.
        while (true) {
            if (queue.size() <= 0) {
                long endTime = Logger.now();
                GameLog.log(new LogEvent(8192L, "waitTillTasksComplete " + initialQueueSize + " tasks completed in:" + (endTime - startTime) + " ms (Max:" + timeoutMs + ")"));
                break;
            }

            Tagged task = (Tagged) queue.get(0);
            // The head is started unless it is both started and marked visible, as it may already
            // be running from processHead.
            if (task.primary == null || !task.primary.isStarted() || !task.visible) {
                startMessage(task);
            }

            int loopCounter = 0;
            while (!task.primary.isFinished()) {
                loopCounter++;
                // The clock is read only once every 1000 polls. The timeoutMs budget covers the
                // whole drain, not each message.
                if (timeoutMs != 0L && loopCounter > 1000) {
                    loopCounter = 0;
                    long elapsed = Logger.now() - startTime;
                    if (elapsed > timeoutMs) {
                        GameLog.log(new LogEvent(4096L, "WARNING: waitTillTasksComplete timed out with a max time of:" + elapsed + " ms. " + queue.size() + " remaining messages of " + initialQueueSize));
                        reset();
                        return false;
                    }
                }
            }

            if (task.primary.isSuccessful()) {
                AsyncTask2 asyncTask = (AsyncTask2) task.primary;
                // The code defaults to 200 and is overridden by the first three characters of the
                // response when they are numeric: "404 Not Found" gives 404. A response shorter
                // than three characters keeps 200.
                int responseCode = 200;
                if (asyncTask.result != null && asyncTask.result.length() >= 3 && Logger.isNumeric(asyncTask.result.substring(0, 3))) {
                    responseCode = Integer.parseInt(asyncTask.result.substring(0, 3));
                }

                // Any code below 300 counts as success here, whereas processHead retries every
                // code other than 200.
                if (responseCode >= 300) {
                    String errorMsg = "Error Code: " + responseCode + "\nReason: " + task.label;
                    GameLog.log(new LogEvent(4096L, errorMsg));
                    String reason = "Unexpected response from server for task " + task.label + ".\nError Code: " + responseCode;
                    boolean showDetails = true;
                    // A 503 is also reported to PMiPSP as a connectivity error.
                    if (responseCode == 503) {
                        PMiPSP.EventConnectivityError("Error Code: " + responseCode, errorMsg);
                        reason = StringTable.lookup(786461);
                        showDetails = false;
                    }
                    DialogManager.createTextDialog(StringTable.lookup(786556), true, showDetails);
                } else {
                    log(task.label + " Message received " + responseCode);
                }
            } else {
                // A task that did not succeed shows the generic dialog; its reason and code go
                // only to the logs.
                lastErrorReason = task.primary.getErrorMessage();
                lastErrorCode = task.primary.getErrorCode();
                String errorMsg = "Error Code: " + lastErrorCode + "\nReason: " + lastErrorReason;
                GameLog.log(new LogEvent(4096L, errorMsg));
                String reason = lastErrorReason + "\nError Code: " + lastErrorCode;
                boolean showDetails = false;
                if (lastErrorCode == 503) {
                    PMiPSP.EventConnectivityError("Error Code: " + lastErrorCode, lastErrorReason);
                    StringTable.lookup(786461);
                }
                DialogManager.createTextDialog(StringTable.lookup(786556), true, showDetails);
                log(reason);
            }

            // Removing the head also starts the next one, so the next pass finds it already
            // started.
            finishCurrentTask();
        }
        return true;
    }

    public static final void resetAuth() {
        authState.initParams();
    }

    public static final String getSessionId() {
        return sessionId;
    }

    public static final ThemeParkSoap getAuthState() {
        return authState;
    }

    /**
     * Advances the head by at most one step per call and never blocks, so it has to be polled. A
     * head that is still running is left alone.
     */
    public static void processHead() {
        if (StoreManager.getAccountState() == 2) {
            return;
        }
        if (queue.size() > 0) {
            Tagged task = (Tagged) queue.get(0);
            // visible stays set after the first start, so a head that is retried or already
            // started is not started again here.
            if (!task.primary.isStarted() && !task.visible) {
                startMessage((Tagged) queue.get(0));
            }
        }
        if (queue.size() > 0) {
            Tagged task = (Tagged) queue.get(0);
            if (task.primary.isFinished()) {
                if (task.primary.isSuccessful()) {
                    AsyncTask2 asyncTask = (AsyncTask2) task.primary;
                    int responseCode = 200;
                    if (asyncTask.result != null && asyncTask.result.length() >= 3 && Logger.isNumeric(asyncTask.result.substring(0, 3))) {
                        responseCode = Integer.parseInt(asyncTask.result.substring(0, 3));
                    }
                    // The priority field counts retries: a non-200 code, including other 2xx
                    // codes, restarts the same task at priority 0, 1 and 2, so there are at most
                    // four attempts. A response shorter than five characters gives an empty
                    // detail text.
                    if (responseCode != 200 && task.priority < 3) {
                        // A 401 resets authState before the same task is sent again.
                        if (responseCode == 401) {
                            authState.initParams();
                        }
                        log("ERROR " + responseCode + ". " + (asyncTask.result.length() >= 5 ? asyncTask.result.substring(5) : "") + ". Retrying (" + task.priority + ")");
                        task.priority++;
                        task.primary.start();
                    } else if (responseCode != 200) {
                        String errorMsg = "Error Code: " + responseCode + "\nReason: " + (asyncTask.result.length() >= 5 ? asyncTask.result.substring(5) : "");
                        Logger.error("NetworkMsgMgr: " + errorMsg);
                        GameLog.log(new LogEvent(4096L, errorMsg));
                        DialogManager.createQuickDialog(StringTable.lookup(786556), true);
                        finishCurrentTask();
                    } else {
                        log(task.label + " Message received " + responseCode);
                        finishCurrentTask();
                    }
                } else {
                    lastErrorReason = task.primary.getErrorMessage();
                    lastErrorCode = task.primary.getErrorCode();
                    DialogManager.createQuickDialog(StringTable.lookup(786556), true);
                    log(lastErrorReason + "\nError Code: " + lastErrorCode);
                    finishCurrentTask();
                }
            }
        }
    }

    /**
     * The count includes the head.
     */
    public static final int getQueueSize() {
        return queue.size();
    }

    /**
     * Pops the head and starts the new head at once, so after this returns a non-empty queue's
     * head has been started.
     */
    private static final void finishCurrentTask() {
        if (queue.size() > 0) {
            log("Msg complete: " + ((Tagged) queue.get(0)).describe());
            queue.removeAt(0);
        }
        if (queue.size() > 0) {
            startMessage((Tagged) queue.get(0));
        }
        log(queue.size() + " messages in queue");
    }
}
