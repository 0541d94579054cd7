/*
 * Keeps an in-memory list of log events and stamps each with the current time. It prints a line
 * with the category name and the time since the previous event when the event asks for it or
 * verbose mode is on. The list is created on the first log and emptied once it holds 1000 events.
 */
package dk.torlatro.skeleton;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.quest.Logger;

public final class GameLog {

    private static long lastTime = 0;

    private static boolean verbose = false;

    private static ObjectList events;

    public static final String[] CATEGORIES = {"<*>", "AD", "NQ", "QC", "UN", "TR", "LU", "SCRIPT", "PROFILER", "*DEBUG*", "TOUCH", "STATE", "ERROR_NET", "SYSTEM", "ACCOUNT", "FRONTEND", "LOG", "NETWORK", "QUEST", "STORE", "DYNAMIC IMG", "UI"};

    // Name of the lowest category bit set in the mask.
    private static String categoryName(long mask) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            // Mask 6 (bits 1 and 2) returns "AD", the entry for its lowest set bit. A mask with no
            // listed bit returns an empty string.
            if (((1 << i) & mask) != 0) {
                return CATEGORIES[i];
            }
        }
        return "";
    }

    public static void clear() {
        if (events != null) {
            events.clear();
        }
    }

    public static void log(LogEvent event) {
        if (events == null) {
            events = new ObjectList(1000);
        } else if (events.size() >= 1000) {
            events.clear();
        }
        long previous = lastTime;
        // The first event's gap is measured from zero, since lastTime starts at 0.
        lastTime = Logger.now();
        event.timestamp = lastTime;
        events.add(event);
        String logLine = categoryName(event.category) + " : " + event.message + "  (" + (event.timestamp - previous) + "ms)";
        if (event.alwaysPrint | verbose) {
            Logger.log("GAMELOG :" + logLine);
        }
    }

    public static void setVerbose(boolean verbose) {
        GameLog.verbose = verbose;
    }
}
