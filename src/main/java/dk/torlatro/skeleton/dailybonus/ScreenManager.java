/*
 * Owns the array of screen views, a full-screen particle backdrop, and the animated counters for
 * cash, tickets, XP and the handyman ratio. init() builds every view in a fixed order and shows
 * view 0; many helpers cast a fixed index of that array to a concrete screen type, so they rely on
 * that order. switchView either swaps views at once when the current ones are idle, or hides them
 * and parks the targets as pending until update() sees the current view stop animating. update()
 * also runs a timed burst of rocket particles and, every 50 ms, moves a step of each pending
 * amount into LevelManager, so displayed values count up over roughly 30 steps.
 */
package dk.torlatro.skeleton.dailybonus;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.util.LocaleUtil;
import dk.torlatro.util.LcgRandom;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.d.c.screens.AdvisorListScreen;
import dk.torlatro.skeleton.d.c.screens.AdvisorScreen;
import dk.torlatro.skeleton.d.c.screens.ConfirmDialog;
import dk.torlatro.skeleton.d.c.screens.ControlPanel;
import dk.torlatro.skeleton.d.c.screens.CreditsScreen;
import dk.torlatro.skeleton.d.c.screens.EulaScreen;
import dk.torlatro.skeleton.d.c.screens.FacebookFriendsScreen;
import dk.torlatro.skeleton.d.c.screens.FriendListScreen;
import dk.torlatro.skeleton.d.c.screens.FriendsScreen;
import dk.torlatro.skeleton.d.c.screens.GameIdScreen;
import dk.torlatro.skeleton.d.c.screens.HomeScreen;
import dk.torlatro.skeleton.d.c.screens.InviteFriendsScreen;
import dk.torlatro.skeleton.d.c.screens.LevelPanel;
import dk.torlatro.skeleton.d.c.screens.MainMenuScreen;
import dk.torlatro.skeleton.d.c.screens.ParkEntranceMenu;
import dk.torlatro.skeleton.d.c.screens.ParkOfficeMenu;
import dk.torlatro.skeleton.d.c.screens.ParkVolumeMenu;
import dk.torlatro.skeleton.d.c.screens.ProgressScreen;
import dk.torlatro.skeleton.d.c.screens.SplashScreen;
import dk.torlatro.skeleton.d.c.screens.TelemetryScreen;
import dk.torlatro.skeleton.d.c.screens.TransitionState;
import dk.torlatro.skeleton.social.ranking.MultiplierRow;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.gameplay.ParticleSystem;
import dk.torlatro.skeleton.quest.HandymanSettings;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.ArrowIndicator;

public final class ScreenManager {

    /**
     * Particle layer covering the whole canvas; rockets are spawned into it while shakeTimer runs.
     */
    private static ParticleSystem backdrop;
    /**
     * Views indexed in the order built by init(); getView and the cast helpers depend on these
     * positions.
     */
    private static TransitionState[] views;
    private static TransitionState currentView;
    private static TransitionState secondaryView;
    /**
     * Targets chosen by switchView while the current views were busy; update() shows them once
     * currentView stops animating.
     */
    private static TransitionState pendingView;
    private static TransitionState pendingSecondaryView;
    private static AnimatedWidget dialog;
    /**
     * Cash, ticket and XP amounts already granted but not yet passed to LevelManager. getScrollX,
     * getScrollY and getScrollZ add them back so callers see the final totals.
     */
    private static int scrollAccumX;
    private static int scrollAccumY;
    private static int scrollAccumZ;
    /**
     * Distance still to cover before scrollPos reaches the ratio set in computeScrollStep.
     */
    private static float scrollTarget;
    private static float scrollPos;
    /**
     * Per-tick payout for each backlog: about 1/30 of the backlog at its last change, forced to ±1
     * when that division gives 0.
     */
    private static int scrollStepX;
    private static int scrollStepY;
    private static int scrollStepZ;
    private static float scrollStep;
    private static float scrollSpeed;
    /**
     * Milliseconds carried between frames for the fixed 50 ms step in update().
     */
    private static int updateTick;
    /**
     * Rockets per second of shake, and half the size of the final burst.
     */
    private static float zoom;
    /**
     * Seconds of rocket burst left; shakeAccum counts seconds since the last batch was spawned.
     */
    private static float shakeTimer;
    private static float shakeAccum;

    static {
        scrollAccumX = 0;
        scrollAccumY = 0;
        scrollAccumZ = 0;
        scrollTarget = 0.0f;
        scrollPos = 0.0f;
        scrollStepX = 0;
        scrollStepY = 0;
        scrollStepZ = 0;
        scrollStep = 0.0f;
        scrollSpeed = 0.0f;
        updateTick = 0;
        zoom = 4.0f;
        shakeTimer = 0.0f;
        shakeAccum = 0.0f;
    }

    /**
     * Base values for getCodeOffset, one per index. The cached language picks a block start (a
     * multiple of the array length) that is added on top.
     */
    public static final int[] offsets = {314, 315, 316, 317, 318, 319, 320, 321, 322, 323, 324, 325, 326, 327, 328, 329, 330, 331, 332, 333, 334, 335, 336, 337, 338, 339, 340, 341, 342, 343, 344, 345, 346, 347, 348, 349, 350, 351, 352};

    /**
     * Asks the view at index 6 to send its invites.
     */
    public static void pauseAnimation() {
        ((FriendListScreen) views[6]).sendInvites();
    }

    /**
     * Releases every view and nulls the array, after which getView returns null and isLoaded is
     * false. backdrop is dereferenced here, so init() must have run first.
     */
    public static void dispose() {
        shakeTimer = 0.0f;
        backdrop.dispose();
        backdrop = null;
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
        for (int i = 0; i < views.length; ++i) {
            views[i].release();
            views[i] = null;
        }
        views = null;
        ScreenManager.currentView = null;
        ScreenManager.secondaryView = null;
        ScreenManager.pendingView = null;
        ScreenManager.pendingSecondaryView = null;
    }

    /**
     * If the current view and any secondary view are in state 0, the targets are shown at once.
     * Otherwise they are stored as pending and the current ones are hidden, and update() completes
     * the swap. A secondaryIndex of -1 means no second view; another call before the swap replaces
     * the pending pair.
     */
    public static void switchView(final int primaryIndex, final int secondaryIndex) {
        if (ScreenManager.currentView.getState() == 0 && (ScreenManager.secondaryView == null || ScreenManager.secondaryView.getState() == 0)) {
            ScreenManager.currentView = views[primaryIndex];
            ScreenManager.currentView.show();
            if (secondaryIndex != -1) {
                ScreenManager.secondaryView = views[secondaryIndex];
                ScreenManager.secondaryView.show();
            } else {
                ScreenManager.secondaryView = null;
            }
        } else {
            ScreenManager.pendingView = views[primaryIndex];
            if (secondaryIndex != -1) {
                ScreenManager.pendingSecondaryView = views[secondaryIndex];
            } else {
                ScreenManager.pendingSecondaryView = null;
            }
            ScreenManager.currentView.hide();
            if (ScreenManager.secondaryView != null) {
                ScreenManager.secondaryView.hide();
            }
        }
    }

    public static void onResume() {
    }

    /**
     * Bottom edge of the dialog at its end animation frame (that frame's y plus the height), or 0
     * when there is no dialog.
     */
    public static int getDialogHeight() {
        return (dialog != null) ? (dialog.animFrame(dialog.endAnim).y + dialog.getHeight()) : 0;
    }

    /**
     * Returns null before init() or after dispose(); index is used as given.
     */
    public static TransitionState getView(final int index) {
        return (ScreenManager.views != null && ScreenManager.views.length != 0) ? ScreenManager.views[index] : null;
    }

    public static void hideDialog() {
        if (dialog != null) {
            dialog.playEnd(false);
        }
    }

    public static void refreshStatus() {
        ((ControlPanel) views[0]).fireButton.startAnimation(ArrowIndicator.SIDE_RIGHT, Logger.isEnabled());
    }

    public static void startTimer() {
        ((AdvisorScreen) views[9]).showAdvisorInfo();
    }

    /**
     * Adds shake seconds to the time still running instead of replacing it, and sets the rocket
     * rate.
     */
    public static void scrollBy(final float shake, final float zoomVal) {
        setZoom(shakeTimer + shake, zoomVal);
    }

    /**
     * Sets the target to (working - idle) / max(working, idle), which lies between -1 and 1. For
     * example, 3 working and 1 idle give 2/3. The distance from scrollPos is split into 30 steps.
     * Skipped during a new game.
     */
    public static void computeScrollStep() {
        if (!StateInGame.newGame) {
            final float diff = HandymanSettings.workingHandymen - HandymanSettings.idleHandymen;
            float ratio;
            if (Math.max(HandymanSettings.workingHandymen, HandymanSettings.idleHandymen) == 0) {
                ratio = 0.0f;
            } else {
                ratio = diff / Math.max(HandymanSettings.workingHandymen, HandymanSettings.idleHandymen);
            }
            scrollTarget = ratio - scrollPos;
            ScreenManager.scrollStep = scrollTarget / 30.0f;
            // The ±1 fallback cannot overshoot, because update() clamps each step to the remaining
            // scrollTarget.
            if (scrollTarget > 0.0f && ScreenManager.scrollStep == 0.0f) {
                ScreenManager.scrollStep = 1.0f;
            } else if (scrollTarget < 0.0f && ScreenManager.scrollStep == 0.0f) {
                ScreenManager.scrollStep = -1.0f;
            }
        }
    }

    public static long getScrollX() {
        return LevelManager.getCash(false) + ScreenManager.scrollAccumX;
    }

    public static void markFirstInvite() {
        ((FacebookFriendsScreen) views[5]).markFirstInvite();
    }

    /**
     * Adds a per-language block start to offsets[index]. With 39 entries, language 6 gives 234 +
     * offsets[index]. Languages 3 and 4 map to blocks 4 and 3 respectively, and any language not
     * listed maps to block 0.
     */
    public static int getCodeOffset(int index) {
        int n = 0;
        switch (LocaleUtil.getCachedLanguage()) {
            case 6: {
                n = ScreenManager.offsets.length * 6;
                break;
            }
            case 7: {
                n = ScreenManager.offsets.length * 7;
                break;
            }
            case 5: {
                n = ScreenManager.offsets.length * 5;
                break;
            }
            case 3: {
                n = ScreenManager.offsets.length * 4;
                break;
            }
            case 4: {
                n = ScreenManager.offsets.length * 3;
                break;
            }
            case 1: {
                n = ScreenManager.offsets.length * 2;
                break;
            }
            case 2: {
                n = ScreenManager.offsets.length;
                break;
            }
        }
        return n + ScreenManager.offsets[index];
    }

    /**
     * Current, pending, secondary and pending-secondary views are updated first, so a view that is
     * showing or hiding keeps animating during a switch.
     */
    public static void update() {
        ScreenManager.currentView.update();
        if (ScreenManager.pendingView != null) {
            ScreenManager.pendingView.update();
        }
        if (ScreenManager.secondaryView != null) {
            ScreenManager.secondaryView.update();
        }
        if (ScreenManager.pendingSecondaryView != null) {
            ScreenManager.pendingSecondaryView.update();
        }
        // In each frame of a shake, batches of shakeAccum * zoom rockets spawn once that product
        // reaches 1, but only while at least 1 s remains. Nothing spawns in the last second, and a
        // final burst of zoom * 2 fires when the timer runs out. At zoom 4, a batch needs 0.25 s
        // of accumulated time.
        if (ScreenManager.shakeTimer > 0.0f) {
            shakeAccum += Main.rawDelta / 1000.0f;
            ScreenManager.shakeTimer -= Main.rawDelta / 1000.0f;
            int n = 0;
            if (ScreenManager.shakeTimer < 0.0f) {
                ScreenManager.shakeTimer = 0.0f;
                n = (int) (zoom * 2.0f);
            } else if (ScreenManager.shakeTimer < 1.0f) {
                n = 0;
            } else {
                n = (int) (ScreenManager.shakeAccum * (zoom * 1.0f));
            }
            if (n > 0) {
                ScreenManager.shakeAccum = 0.0f;
                while (n > 0) {
                    // Each rocket starts at a randomly chosen bottom corner, right or left, with
                    // mirrored direction values.
                    if ((LcgRandom.nextByte() & 0x1) != 0x0) {
                        backdrop.spawnRocket(Canvas2.width, Canvas2.height, 165.0f, 15.0f, 700.0f, 100.0f);
                    } else {
                        backdrop.spawnRocket(0.0f, Canvas2.height, 195.0f, 15.0f, 700.0f, 100.0f);
                    }
                    --n;
                }
            }
        }
        backdrop.tick();
        // Fixed-step loop: each full 50 ms of clamped delta runs one step, so a long frame runs
        // several steps and the remainder carries over.
        ScreenManager.updateTick += Main.clampedDelta;
        while (ScreenManager.updateTick > 50) {
            final MultiplierRow clockPanel = ((ControlPanel) getView(0)).clockPanel;
            clockPanel.setStage(LevelManager.levelBracket);
            clockPanel.setMultiplier(LevelManager.multiplier);
            // Moves one step toward zero without passing the backlog (min when positive, max when
            // negative). For example, a backlog of 95 with step 3 pays 3 per tick until 2 remain,
            // then pays 2.
            int n2 = ScreenManager.scrollStepX;
            if (ScreenManager.scrollStepX > 0) {
                n2 = Math.min(ScreenManager.scrollStepX, ScreenManager.scrollAccumX);
            } else if (ScreenManager.scrollStepX < 0) {
                n2 = Math.max(ScreenManager.scrollStepX, ScreenManager.scrollAccumX);
            }
            // Cash is only added for a nonzero amount; XP further down is passed on even when the
            // amount is 0.
            if (n2 != 0) {
                LevelManager.addCash(n2, true, false);
                ScreenManager.scrollAccumX -= n2;
            }
            int n3 = ScreenManager.scrollStepY;
            if (ScreenManager.scrollStepY != 0) {
                n3 = ScreenManager.scrollStepY;
                if (ScreenManager.scrollStepY > 0) {
                    n3 = Math.min(ScreenManager.scrollStepY, ScreenManager.scrollAccumY);
                } else if (ScreenManager.scrollStepY < 0) {
                    n3 = Math.max(ScreenManager.scrollStepY, ScreenManager.scrollAccumY);
                }
                LevelManager.addTickets(n3, true);
                ScreenManager.scrollAccumY -= n3;
            }
            int n4 = ScreenManager.scrollStepZ;
            if (ScreenManager.scrollStepZ > 0) {
                n4 = Math.min(ScreenManager.scrollStepZ, ScreenManager.scrollAccumZ);
            } else if (ScreenManager.scrollStepZ < 0) {
                n4 = Math.max(ScreenManager.scrollStepZ, ScreenManager.scrollAccumZ);
            }
            LevelManager.addXp(n4, true);
            ScreenManager.scrollAccumZ -= n4;
            // Same clamped stepping, applied to the handyman ratio animation.
            float n5 = ScreenManager.scrollStep;
            if (ScreenManager.scrollStep > 0.0f) {
                n5 = Math.min(ScreenManager.scrollStep, ScreenManager.scrollTarget);
            } else if (ScreenManager.scrollStep < 0.0f) {
                n5 = Math.max(ScreenManager.scrollStep, ScreenManager.scrollTarget);
            }
            ScreenManager.scrollPos += n5;
            ScreenManager.scrollTarget -= n5;
            ScreenManager.updateTick -= 50;
        }
        // The swap only checks currentView's animation; it then shows the pending pair and clears
        // both pending slots.
        if (ScreenManager.pendingView != null) {
            if (!ScreenManager.currentView.isAnimating()) {
                (ScreenManager.currentView = ScreenManager.pendingView).show();
                if ((ScreenManager.secondaryView = ScreenManager.pendingSecondaryView) != null) {
                    ScreenManager.secondaryView.show();
                }
                ScreenManager.pendingView = null;
                ScreenManager.pendingSecondaryView = null;
            }
        }
    }

    public static void reset() {
    }

    /**
     * Drops the amounts still waiting to be counted: a park loaded from the server holds them
     * already.
     */
    public static void clearScrollDeltas() {
        // Step sizes are left unchanged; with a zero backlog, the clamps in update() make each
        // payout 0.
        scrollAccumX = 0;
        scrollAccumY = 0;
        scrollAccumZ = 0;
    }

    /**
     * Returns 5 when the Logger level is 0, otherwise 2.
     */
    public static float getScale() {
        return (Logger.getLevel() == 0) ? 5.0f : 2.0f;
    }

    public static Vector2 getHeaderBounds() {
        return ((HomeScreen) views[0]).topLabel.getAbsolutePosition();
    }

    /**
     * Adds to the cash backlog (narrowed to int) and recomputes the step as backlog / 30. For
     * example, adding 100 gives step 3, so payout takes 34 ticks (33 of 3, then 1), or 1.7 s.
     * Ignored during a new game.
     */
    public static void addScrollDeltaX(long n) {
        if (!StateInGame.newGame) {
            ScreenManager.scrollStepX = (ScreenManager.scrollAccumX = (int) (ScreenManager.scrollAccumX + n)) / 30;
            if (ScreenManager.scrollAccumX > 0 && ScreenManager.scrollStepX == 0) {
                ScreenManager.scrollStepX = 1;
            } else if (ScreenManager.scrollAccumX < 0) {
                if (ScreenManager.scrollStepX == 0) {
                    ScreenManager.scrollStepX = -1;
                }
            }
        }
    }

    public static Vector2 getFooterBounds() {
        return ((LevelPanel) views[0]).digitHigh.getAbsolutePosition();
    }

    public static int getScrollY() {
        return LevelManager.getTickets(false) + ScreenManager.scrollAccumY;
    }

    /**
     * Same backlog and step rule as addScrollDeltaX, applied to tickets.
     */
    public static void addScrollDeltaY(int n) {
        if (!StateInGame.newGame) {
            ScreenManager.scrollStepY = (ScreenManager.scrollAccumY += n) / 30;
            if (ScreenManager.scrollAccumY > 0 && ScreenManager.scrollStepY == 0) {
                ScreenManager.scrollStepY = 1;
            } else if (ScreenManager.scrollAccumY < 0) {
                if (ScreenManager.scrollStepY == 0) {
                    ScreenManager.scrollStepY = -1;
                }
            }
        }
    }

    /**
     * Replaces the remaining shake time and the rocket rate; scrollBy adds to the time instead.
     */
    public static void setZoom(float shake, float zoomVal) {
        ScreenManager.shakeTimer = shake;
        ScreenManager.zoom = zoomVal;
    }

    public static Vector2 getPromptBounds() {
        return ((HomeScreen) views[0]).bottomLabel.getAbsolutePosition();
    }

    public static void enterCurrent() {
        currentView.show();
        if (secondaryView != null) {
            secondaryView.show();
        }
    }

    public static void setHapticMode() {
        ((ControlPanel) views[0]).gaugeBar.startAnimation(ArrowIndicator.SIDE_RIGHT);
    }

    public static void setSpeedMode() {
        ((ControlPanel) views[0]).fireButton.startAnimation(ArrowIndicator.SIDE_RIGHT);
    }

    /**
     * Busy while a view animates or while cash or XP are still counting up; the ticket backlog is
     * not part of this check.
     */
    public static boolean isBusy() {
        return currentView.isAnimating() || (pendingView != null && pendingView.isAnimating()) || ScreenManager.scrollAccumZ != 0 || ScreenManager.scrollAccumX != 0;
    }

    /**
     * Builds the views in the index order that getView and the cast helpers rely on, resets each
     * one, then shows view 0 with no secondary view.
     */
    public static void init() {
        (backdrop = new ParticleSystem(0, 0, Canvas2.width, Canvas2.height)).setParticleCount(200);
        ScreenManager.views = new TransitionState[]{new ControlPanel(), new HomeScreen(), new LevelPanel(), new MainMenuScreen(), new ProgressScreen(), new FacebookFriendsScreen(), new FriendListScreen(), new ParkEntranceMenu(), new ParkOfficeMenu(), new AdvisorScreen(), new AdvisorListScreen(), new CreditsScreen(), new EulaScreen(), new GameIdScreen(), new TelemetryScreen(), new ParkVolumeMenu(), new SplashScreen(), new ConfirmDialog(), new FriendsScreen(), new InviteFriendsScreen()};
        for (int i = 0; i < ScreenManager.views.length; ++i) {
            ScreenManager.views[i].reset();
        }
        ScreenManager.currentView = ScreenManager.views[0];
        ScreenManager.secondaryView = null;
        ScreenManager.pendingView = null;
        ScreenManager.pendingSecondaryView = null;
        enterCurrent();
    }

    /**
     * Views are refreshed before the backdrop is updated.
     */
    public static void render() {
        currentView.refresh();
        if (secondaryView != null) {
            secondaryView.refresh();
        }
        if (ScreenManager.pendingView != null) {
            ScreenManager.pendingView.refresh();
        }
        if (ScreenManager.pendingSecondaryView != null) {
            ScreenManager.pendingSecondaryView.refresh();
        }
        backdrop.update();
    }

    public static void leaveCurrent() {
        currentView.hide();
        if (secondaryView != null) {
            secondaryView.hide();
        }
    }

    /**
     * When the dialog's tick returns 0 and drawForeground is true, plays sound 133 and advances
     * StateInGame once.
     */
    public static void checkDialog() {
        if (dialog != null && dialog.tick() == 0 && dialog != null && dialog.drawForeground()) {
            SoundPlayer.play(133);
            StateInGame.tick();
        }
    }

    /**
     * Same backlog and step rule as addScrollDeltaX, applied to XP.
     */
    public static void addScrollDeltaZ(int n) {
        if (!StateInGame.newGame) {
            ScreenManager.scrollStepZ = (ScreenManager.scrollAccumZ += n) / 30;
            if (ScreenManager.scrollAccumZ > 0 && ScreenManager.scrollStepZ == 0) {
                ScreenManager.scrollStepZ = 1;
            } else if (ScreenManager.scrollAccumZ < 0) {
                if (ScreenManager.scrollStepZ == 0) {
                    ScreenManager.scrollStepZ = -1;
                }
            }
        }
    }

    /**
     * Does nothing before init(). Otherwise flags each view to refill its ticker and then requests
     * the store ticker.
     */
    public static void updateAll() {
        if (ScreenManager.views != null) {
            for (int i = 0; i < ScreenManager.views.length; ++i) {
                ScreenManager.views[i].markFinished();
            }
            StoreManager.requestTicker();
        }
    }

    /**
     * False before init() and after dispose().
     */
    public static boolean isTransitioning() {
        return ScreenManager.currentView != null && ScreenManager.currentView.isAnimating();
    }

    public static void showFooter() {
        ((ParkEntranceMenu) views[7]).secondButton.startAnimation(ArrowIndicator.SIDE_RIGHT);
    }

    public static void showHeader() {
        ((ParkEntranceMenu) views[7]).firstButton.startAnimation(ArrowIndicator.SIDE_RIGHT);
    }

    /**
     * True from init() until dispose().
     */
    public static boolean isLoaded() {
        return views != null;
    }

    public static void showDialog() {
        if (dialog != null) {
            dialog.playStart(false);
        }
    }

    public static void setSoundMode() {
        ((ControlPanel) views[0]).clockPanel.startAnimation(ArrowIndicator.SIDE_RIGHT);
    }

    public static void cancelPrompt() {
        ((ParkOfficeMenu) views[8]).clearSelection();
    }

    /**
     * Renders the dialog while its foreground draws or its animation has not finished.
     */
    public static void tickDialog() {
        if (dialog != null && (dialog.drawForeground() || !dialog.isFinished())) {
            dialog.render();
        }
    }

    /**
     * Level progress including XP not yet passed to LevelManager.
     */
    public static int getScrollZ() {
        return LevelManager.getLevelProgress(false) + ScreenManager.scrollAccumZ;
    }

    public static void stopTimer() {
        ((AdvisorScreen) views[9]).focusFirstSlot();
    }
}
