/*
 * Keeps the list of running tutorial scripts and mirrors their combined serialized state to the
 * server. A script is started before it is listed, advanced each tick, and removed once advance
 * reports it done; ride, shop and arrow events fan out to every listed script. saveState joins
 * every script's serialization and queues a SaveScriptState job only when that text differs from
 * the last one queued. A separate depth counter is pushed and popped by callers as a lock.
 */
package dk.torlatro.skeleton.script;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.server.SaveScriptJob;
import dk.torlatro.skeleton.server.ThemeParkSoap;

public final class ScriptManager {
    /**
     * Holds TutorialScript objects only; every loop casts its entries.
     */
    private static ObjectList scripts;
    private static int depth;
    /**
     * Stays null until the first save, so the first saveState call always queues a job, even for
     * an empty list.
     */
    private static String lastSaveState;
    private static int accumulatedTime;
    /**
     * Rises by one for each queued save and is handed to that job as its token.
     */
    private static int saveCounter;

    static {
        ScriptManager.scripts = new ObjectList();
        ScriptManager.depth = 0;
        ScriptManager.lastSaveState = null;
        ScriptManager.accumulatedTime = 0;
        ScriptManager.saveCounter = 0;
    }

    /** Saves the state, then removes all scripts and resets the persistent variables. */
    public static void clearAll() {
        // Saving first means the uploaded state still includes the scripts about to be removed.
        saveState();
        for (int i = 0; i < scripts.size(); ++i) {
            scripts.get(i);
            scripts.set(i, null);
        }
        scripts.clear();
        for (int j = 0; j < TutorialScript.persistentVars.length; ++j) {
            TutorialScript.persistentVars[j] = 0;
        }
    }

    /** Starts the script with the given id. */
    public static void stop(int id) {
        start(id, -1);
    }

    /** Starts a tutorial script by id. */
    public static void start(int id, int territory) {
        enqueue(TutorialScript.forTerritory(id, territory));
    }

    /** Starts the tutorial script and keeps it unless it finished at once. */
    public static void enqueue(TutorialScript s) {
        // While StateInGame.newGame is set nothing is started or listed; addScript has no such
        // check.
        if (!StateInGame.newGame) {
            // The script is told how many scripts with its id are already listed, for example 0
            // for the first instance.
            s.start(countScripts(s.scriptId));
            if (!s.isFinished()) {
                scripts.add(s);
                saveState();
            }
        }
    }

    /** Notifies scripts about a ride event. */
    public static void broadcastEvent(int id, int value) {
        for (int i = 0; i < scripts.size(); ++i) {
            TutorialScript s = (TutorialScript) scripts.get(i);
            s.onRideBuilt(id, value);
        }
    }

    /** Starts the script and adds it unconditionally. */
    public static void addScript(TutorialScript s) {
        s.start(countScripts(s.scriptId));
        scripts.add(s);
        saveState();
    }

    /** Persists script progress when it changed since the last save. */
    public static boolean saveState() {
        boolean changed = false;
        String serialized = "";
        for (int i = 0; i < scripts.size(); ++i) {
            serialized += ((TutorialScript) scripts.get(i)).serialize();
        }
        // Unchanged state is skipped: two calls with the same scripts queue one job, and the
        // second returns false.
        if (lastSaveState == null || !lastSaveState.equals(serialized)) {
            ThemeParkSoap soap = NetworkMessageManager.getAuthState();
            int token = ++saveCounter;
            AsyncTask2 task = new AsyncTask2();
            SaveScriptJob job = new SaveScriptJob(soap, serialized, token);
            task.setJob(job);
            NetworkMessageManager.enqueue("SaveScriptState", task, job, true);
            // Recorded as soon as the job is queued, so later calls compare against this text
            // however the upload ends.
            lastSaveState = serialized;
            changed = true;
        }
        return changed;
    }

    /** Checks whether a tutorial is running. */
    public static boolean isRunning(int scriptId) {
        boolean result = false;
        for (int i = 0; i < scripts.size(); ++i) {
            TutorialScript s = (TutorialScript) scripts.get(i);
            if (s.scriptId == scriptId) {
                result = true;
                break;
            }
        }
        return result;
    }

    /** Returns the number of scripts with the given id. */
    private static int countScripts(int scriptId) {
        int count = 0;
        for (int i = 0; i < scripts.size(); ++i) {
            TutorialScript s = (TutorialScript) scripts.get(i);
            if (s.scriptId == scriptId) {
                ++count;
            }
        }
        return count;
    }

    /** Updates all active scripts. */
    public static void tick() {
        for (int i = 0; i < scripts.size(); ++i) {
            TutorialScript s = (TutorialScript) scripts.get(i);
            // When advance returns true, the script is removed and i is stepped back, so the
            // script shifted into slot i is not skipped.
            if (s.advance((int) Main.effectiveDelta)) {
                scripts.removeAt(i);
                --i;
                // complete runs after removal, so the following save no longer contains the
                // finished script.
                s.complete();
                saveState();
            }
        }
        // While waitStarted is set, delta accumulates until it exceeds 2000. With deltas of 20
        // that takes 101 ticks, because 100 ticks reach exactly 2000, which is not enough. Then
        // one save runs and both the flag and the total reset.
        if (TutorialScript.waitStarted) {
            accumulatedTime += (int) Main.effectiveDelta;
            if (accumulatedTime > 2000) {
                saveState();
                TutorialScript.waitStarted = false;
                accumulatedTime = 0;
            }
        }
    }

    /** Forwards a shop event to every script. */
    public static void dispatch(int iID, int iWaveTime) {
        for (int i = 0; i < scripts.size(); ++i) {
            TutorialScript s = (TutorialScript) scripts.get(i);
            s.onShopBuilt(iID, iWaveTime);
        }
    }

    /** Notifies every script that the arrow was dismissed. */
    public static void paintAll() {
        for (int i = 0; i < scripts.size(); ++i) {
            ((TutorialScript) scripts.get(i)).onArrowDismissed();
        }
    }

    /**
     * Each pushLock needs a matching popLock; isLocked stays true while depth is above zero.
     */
    public static void pushLock() { ++depth; }

    public static void popLock() { --depth; }

    public static int getLockDepth() { return depth; }

    public static boolean isLocked() { return depth > 0; }
}
