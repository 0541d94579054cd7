/*
 * Shows prompts in the right pane of view 0 and, on a timer, rolls for a random prompt to offer.
 * update() adds each frame's delta to elapsedMs. Once the interval is reached outside state 18, a
 * roll picks bucket 1, 2 or 3, and a prompt appears only if the handyman feature is active, no
 * session is running, and the park has what that bucket needs. Showing a prompt resets the timer
 * and switches the interval to maxIntervalMs. update() also ticks the active prompt and tears it
 * down when it reports -1.
 */
package dk.torlatro.skeleton.dailybonus;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.d.c.screens.ControlPanel;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.widget.Prompt;
import dk.torlatro.skeleton.widget.Widget;
import dk.torlatro.util.StringTable;

public final class DialogManager2 {

    /**
     * Prompts currently attached to the right pane; setActive appends to the end.
     */
    private static ObjectList dialogQueue;
    private static Prompt activeDialog;
    /**
     * Milliseconds accumulated since the last shown prompt or reset().
     */
    public static long elapsedMs;
    /**
     * The first roll waits 1200000 / 20 = 60000 ms; after a prompt is shown, the interval becomes
     * maxIntervalMs (180000 ms).
     */
    public static long intervalMs;
    public static long maxIntervalMs;
    /**
     * Outcome class of the last roll: 0 until the first roll, then 1 to 3.
     */
    public static int rollBucket;
    public static int lastRoll;
    public static boolean rollEnabled;

    static {
        dialogQueue = new ObjectList();
        activeDialog = null;
        elapsedMs = 0L;
        intervalMs = 1200000L / 20L;
        maxIntervalMs = 180000L;
        rollBucket = 0;
        DialogManager2.rollEnabled = false;
    }

    /**
     * A null prompt is ignored. Otherwise the queue is closed first, then the new prompt is
     * appended, attached first in view 0's right pane, shown, and sound 127 is played.
     */
    public static void setActive(final Prompt activeDialog) {
        if (activeDialog != null) {
            log("setActiveDialog:" + activeDialog.describe());
            closeActive();
            DialogManager2.dialogQueue.insert(DialogManager2.dialogQueue.size(), activeDialog);
            final ControlPanel controlPanel = (ControlPanel) ScreenManager.getView(0);
            DialogManager2.activeDialog = activeDialog;
            controlPanel.getRightPane().addChildFirst(DialogManager2.activeDialog);
            DialogManager2.activeDialog.show();
            SoundPlayer.play(127);
        }
    }

    private static void log(final String str) {
        GameLog.log(new LogEvent(2097152L, "DialogManager: " + str));
    }

    public static void reset() {
        DialogManager2.elapsedMs = 0L;
        DialogManager2.rollBucket = 0;
    }

    /**
     * For each queue entry visited: hides it if it is the active prompt (clearing activeDialog),
     * then disposes it, detaches it from the right pane and removes it from the queue.
     */
    private static void closeActive() {
        final ControlPanel controlPanel = (ControlPanel) ScreenManager.getView(0);
        for (int i = 0; i < DialogManager2.dialogQueue.size(); ++i) {
            final Prompt activeDialog = (Prompt) DialogManager2.dialogQueue.get(i);
            if (activeDialog == DialogManager2.activeDialog) {
                activeDialog.hide();
                DialogManager2.activeDialog = null;
            }
            activeDialog.dispose();
            controlPanel.getRightPane().removeChild(activeDialog);
            DialogManager2.dialogQueue.removeAt(i);
        }
    }

    public static void update() {
        // elapsedMs keeps growing while state 18 blocks the roll, so a roll fires on the first
        // frame after that state ends.
        if ((DialogManager2.elapsedMs += Main.lastFrameDelta) >= DialogManager2.intervalMs && StateInGame.getCurrentState() != 18) {
            DialogManager2.lastRoll = GameUtils.randomInt(0, 100);
            // Thresholds 50 and 85 split the roll: below 50 gives bucket 1, 50 to 84 gives bucket
            // 2, and anything higher gives bucket 3.
            if (DialogManager2.lastRoll < 50) {
                DialogManager2.rollBucket = 1;
            } else if (DialogManager2.lastRoll < 85) {
                DialogManager2.rollBucket = 2;
            } else {
                DialogManager2.rollBucket = 3;
            }
            // When this test fails, elapsedMs is not reset and stays above the interval, so a
            // fresh roll runs every frame until it passes.
            if (HandymanManager.isFeatureActive() && !HandymanManager.isSessionActive()) {
                boolean b = false;
                switch (DialogManager2.rollBucket) {
                    // Bucket 1 qualifies if any ride has type 18, or, failing that, any shop has
                    // type 18.
                    case 1: {
                        int i = 0;
                        while (i < StateInGame.getRideCount()) {
                            if (StateInGame.getRide(i).getType() == 18) {
                                b = true;
                                break;
                            }
                            ++i;
                        }
                        if (!b) {
                            int j = 0;
                            while (j < StateInGame.getShopCount()) {
                                if (StateInGame.getShop(j).getType() == 18) {
                                    b = true;
                                    break;
                                }
                                ++j;
                            }
                        }
                        break;
                    }
                    // Bucket 2 qualifies only if some shop has type 17.
                    case 2: {
                        int k = 0;
                        while (k < StateInGame.getShopCount()) {
                            if (StateInGame.getShop(k).getType() == 17) {
                                b = true;
                                break;
                            }
                            ++k;
                        }
                        break;
                    }
                    // Bucket 3 qualifies unconditionally.
                    case 3: {
                        b = true;
                        break;
                    }
                }
                // If nothing qualified, the timer is left running, so the next frame rolls again
                // and may land in another bucket.
                if (b) {
                    DialogManager2.elapsedMs = 0L;
                    DialogManager2.intervalMs = DialogManager2.maxIntervalMs;
                    final String gameUuid = "title";
                    final boolean b2 = false;
                    switch (DialogManager2.rollBucket) {
                        case 1: {
                            setActive(createDialog(StringTable.lookup(2949137), gameUuid, b2));
                            break;
                        }
                        case 2: {
                            setActive(createDialog(StringTable.lookup(2949138), gameUuid, b2));
                            break;
                        }
                        case 3: {
                            setActive(createDialog(StringTable.lookup(2949139), gameUuid, b2));
                            break;
                        }
                    }
                }
            }
        }
        // The active prompt is ticked every frame; a return of -1 means it has finished and must
        // be hidden, disposed and detached here.
        if (DialogManager2.activeDialog != null) {
            final int tick = DialogManager2.activeDialog.tick();
            final Prompt activeDialog = DialogManager2.activeDialog;
            if (tick == -1 && DialogManager2.activeDialog != null) {
                final Prompt activeDialog2 = DialogManager2.activeDialog;
                if (activeDialog2 != null) {
                    if (activeDialog2 == DialogManager2.activeDialog) {
                        log("forceCloseDialog wasActive:" + activeDialog2.describe());
                        activeDialog2.hide();
                    } else {
                        log("forceCloseDialog:" + activeDialog2.describe());
                    }
                    activeDialog2.dispose();
                    // Finds the prompt's slot in the queue so it can be detached from the right
                    // pane and removed; if the prompt is not queued, it is only disposed.
                    int index = -1;
                    for (int l = 0; l < DialogManager2.dialogQueue.size(); ++l) {
                        if (DialogManager2.dialogQueue.get(l) == activeDialog2) {
                            index = l;
                            break;
                        }
                    }
                    if (index >= 0) {
                        ((ControlPanel) ScreenManager.getView(0)).getRightPane().detachChild((Widget) DialogManager2.dialogQueue.get(index));
                        DialogManager2.dialogQueue.removeAt(index);
                    }
                    if (activeDialog2 == DialogManager2.activeDialog) {
                        DialogManager2.activeDialog = null;
                    }
                    // If entries remain, the one at the head of the queue is handed to setActive
                    // to be shown next.
                    if (DialogManager2.dialogQueue.size() > 0) {
                        setActive((Prompt) DialogManager2.dialogQueue.get(0));
                    }
                    return;
                }
            }
        }
    }

    /**
     * Wraps text s in a new Prompt whose third argument is fixed to false.
     */
    public static Prompt createDialog(final String s, final String s2, final boolean b) {
        return new Prompt(s, s2, false);
    }
}
