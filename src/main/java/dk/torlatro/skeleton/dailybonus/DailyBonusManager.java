package dk.torlatro.skeleton.dailybonus;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.dynamicimages.Tween;
import dk.torlatro.skeleton.d.c.dialogs.IconMessageScreen;

/**
 * Shows queued icon messages one at a time on an {@link IconMessageScreen}.
 * Messages arriving while one is shown are kept in {@link #requestQueue}.
 */
public final class DailyBonusManager {

    /** Duration handed to the tween when it is started. */
    public static int retryDelay;
    public static int waitTicks;
    public static ObjectList requestQueue;

    /** Message currently on screen, or null when none is shown. */
    public static BonusDay currentBonus;
    public static IconMessageScreen screen;
    public static Tween connection;

    /**
     * Tween targets: loadingState while idle, readyState while a message is
     * shown.
     */
    public static int loadingState;
    public static int readyState;
    public static boolean paused;
    public static boolean loading;

    /** Shows the given message right away. */
    public static void startBonus(int iconId, String promoText) {
        // BonusDay takes the icon id as a 1-based column, so iconId must be 1 to 6 to index the
        // single six-entry grid row.
        DailyBonusManager.currentBonus = new BonusDay(0, iconId, promoText);
        DailyBonusManager.screen.showItem(DailyBonusManager.currentBonus.getCell(), DailyBonusManager.currentBonus.getText());
        resetState();
        DailyBonusManager.waitTicks = 0;
        DailyBonusManager.loading = false;
    }

    /** Shows the message now if the screen is idle, otherwise queues it. */
    public static void enqueueBonus(String promoText, int iconId) {
        // A message is shown at once only when nothing is on screen, the tween has finished
        // returning to loadingState, and the manager is not paused.
        if (DailyBonusManager.currentBonus == null && canLoad() && !paused) {
            startBonus(iconId, promoText);
        } else {
            PendingRequest req = new PendingRequest();
            req.pageName = promoText;
            req.pageIndex = iconId;
            requestQueue.add(req);
        }
    }

    /**
     * Acts only while a message is shown and the tween is not already heading to loadingState, so
     * repeated calls do not restart the tween. With completed false, currentBonus stays set and
     * hasPending stays true.
     */
    public static void commit(boolean completed) {
        if (DailyBonusManager.currentBonus != null) {
            if (DailyBonusManager.connection.getTargetIndex() != loadingState) {
                DailyBonusManager.waitTicks = 0;
                DailyBonusManager.connection.start(loadingState, retryDelay);
                if (completed) {
                    // The text is logged before currentBonus is cleared because it is read from
                    // that object.
                    GameLog.log(new LogEvent(2L, DailyBonusManager.currentBonus.getText()));
                    DailyBonusManager.currentBonus = null;
                }
            }
        }
    }

    public static boolean hasScreen() {
        return DailyBonusManager.screen != null;
    }

    public static boolean isReady() {
        return hasScreen() && DailyBonusManager.connection.getTargetIndex() == readyState;
    }

    public static boolean hasPending() {
        // A null queue counts as empty.
        return DailyBonusManager.currentBonus != null || (DailyBonusManager.requestQueue != null ? DailyBonusManager.requestQueue.size() : 0) > 0;
    }

    public static boolean canLoad() {
        // True only once the tween has both finished and targets loadingState. A tween still
        // moving back to idle does not count.
        return DailyBonusManager.connection.isFinished() && DailyBonusManager.connection.getTargetIndex() == loadingState;
    }

    public static void resetState() {
        // Sends the tween toward readyState, which makes isReady true, and enables the screen.
        DailyBonusManager.connection.start(readyState, retryDelay);
        DailyBonusManager.screen.setEnabledState(true);
    }
}
