/*
 * Collects nurture events and sends them as a single BatchCompleteNurture request. update, called
 * once per frame, adds the frame delta to elapsed and flushes when events are pending and either
 * more than 3000 has elapsed or more than 15 events are waiting. Only a flush resets elapsed.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.server.BalanceMultiplierRequest;
import dk.torlatro.skeleton.server.ThemeParkSoap;

public final class NurtureBatch {
    public static ObjectList pendingEvents = new ObjectList();
    public static long elapsed = 0;

    public static void update() {
        elapsed += Main.lastFrameDelta;
        // elapsed keeps growing while nothing is pending, so after a quiet spell longer than 3000
        // a single new event is flushed on the next update.
        if (pendingEvents.size() <= 0) {
            return;
        }
        if (elapsed > 3000) {
            flushBatch();
        } else if (pendingEvents.size() > 15) {
            flushBatch();
        }
    }

    public static void addNurture(int entityLocalId, float pointsApplied, String shopName) {
        NurtureEntry nurtureEntry = new NurtureEntry();
        nurtureEntry.entityId = entityLocalId;
        nurtureEntry.amount = pointsApplied;
        nurtureEntry.name = shopName;
        pendingEvents.add(nurtureEntry);
    }

    private static void flushBatch() {
        int[] entityIds = new int[pendingEvents.size()];
        // The whole batch carries the first entry's amount; for example, entries of 1.5 and 2.0
        // send 1.5.
        float amount = ((NurtureEntry) pendingEvents.get(0)).amount;
        String[] names = new String[pendingEvents.size()];
        for (int i = 0; i < pendingEvents.size(); i++) {
            NurtureEntry nurtureEntry = (NurtureEntry) pendingEvents.get(i);
            entityIds[i] = nurtureEntry.entityId;
            names[i] = nurtureEntry.name;
        }
        // The list is emptied before the request is built, so events added later start a new
        // batch.
        pendingEvents.clear();
        ThemeParkSoap authState = NetworkMessageManager.getAuthState();
        AsyncTask2 asyncTask = new AsyncTask2();
        BalanceMultiplierRequest balanceMultiplierRequest = new BalanceMultiplierRequest(authState, entityIds, amount, names);
        asyncTask.setJob(balanceMultiplierRequest);
        NetworkMessageManager.enqueue("BatchCompleteNurture", asyncTask, balanceMultiplierRequest);
        elapsed = 0L;
    }
}
