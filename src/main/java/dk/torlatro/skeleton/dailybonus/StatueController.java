/*
 * Runs a building's close-up view: it builds two overlay panels of buttons and reward labels,
 * moves the camera in, slides the panels on screen, turns button actions into building calls, and
 * slides everything away again. A caller is expected to run computeCenter and buildUi before
 * enter, then call update and render each frame and dispose when done; all state lives in static
 * fields shared by these methods. update drives a state machine (1 waits for the camera, 0 starts
 * the slide-in, 3 slides in, 4 is idle, 5 slides out, 2 follows slide-out or the theme menu). For
 * rides it also tracks a drag gesture through moveProgress, awarding a reward when held in the
 * middle band and a breakdown when pushed past it.
 */
package dk.torlatro.skeleton.dailybonus;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.movement.Building;
import dk.torlatro.skeleton.attractions.Group;
import dk.torlatro.skeleton.attractions.Guest;
import dk.torlatro.skeleton.quest.CameraController;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.ParticleManager;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.building.Ride;
import dk.torlatro.skeleton.building.StaffBuilding;
import dk.torlatro.skeleton.building.TerritoryBuilding;
import dk.torlatro.skeleton.d.c.dialogs.StatsPopup;
import dk.torlatro.skeleton.server.GestureJob;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.ArrowIndicator;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.HiddenWidget;
import dk.torlatro.skeleton.widget.IconLabel;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.RowLayout;
import dk.torlatro.skeleton.widget.Sprite;
import dk.torlatro.skeleton.widget.TextWidget;

public final class StatueController {

    /**
     * Building shown by the view; startTransition sets it to null, after which update and render
     * skip every building-specific branch.
     */
    public static Building building;
    /**
     * Half the canvas size, from computeCenter; buildUi places the panels here, startTransition
     * slides them back here, and case 4 of update jumps them here.
     */
    public static int centerX;
    public static int centerY;
    /**
     * Set true once buildUi creates the action button and false when the close action starts the
     * slide-out.
     */
    public static boolean active = false;
    /**
     * True only while collect runs from action 6, so other code reached during that call can tell
     * the collect came from this view.
     */
    public static boolean ignoreEvents = false;

    /**
     * Bottom bar widget holding the building buttons and reward row; it is a child of lowerPanel
     * and moves with it.
     */
    private static AnimatedWidget rootPanel = null;
    /**
     * Slides vertically: hidden at y = centerY, shown at y = 0.
     */
    private static HiddenWidget lowerPanel = null;
    /**
     * Slides horizontally: hidden at x = centerX, shown at x = 0. Holds the gear, info and three
     * state buttons.
     */
    private static HiddenWidget upperPanel = null;
    private static Button2 actionButton = null;
    private static Button2 leftButton = null;
    private static Button2 extraButton = null;
    private static Button2 rightButton = null;
    private static Button2 costButton = null;
    private static TextWidget scoreLabel = null;
    /**
     * One action id saved by triggerAction while costButton does not exist or does not accept it;
     * -1 means none, and a later call overwrites an earlier one.
     */
    private static int pendingEvent = -1;
    /**
     * Milliseconds left in the current slide; every slide starts from 250.
     */
    private static int transitionTimer = 0;
    /**
     * Starts at 4 (idle) so update does nothing panel-related until enter sets 1.
     */
    private static int state = 4;
    private static int targetY = 0;
    private static int startY = 0;
    private static int targetX = 0;
    private static int startX = 0;
    /**
     * Time spent with moveProgress in the 0.25..0.75 band; reaching GameConfig.timeout earns the
     * gesture reward and resets it.
     */
    private static int gestureCharge = 0;
    /**
     * Time spent with moveProgress above 0.75; compared against GameConfig.timeout (or half of it)
     * to allow a breakdown.
     */
    private static int holdTime = 0;
    /**
     * Time since the ride sound last played during states 0x19 and 0x1d; reset each time the sound
     * plays.
     */
    private static int cycleTimer = 0;
    /**
     * Set by action 9 so that, once the slide-out ends, state 0x14 is pushed after the view's own
     * state is popped.
     */
    private static boolean playSoundOnEnd = false;
    /**
     * Latches after the first touch or drag so QuestManager.pauseAll runs once per gesture;
     * cleared when a reward or breakdown ends it.
     */
    private static boolean attractionShown = false;
    /**
     * Ten gauge sparkles, each {x offset, y offset, scale, remaining life}; created in enter and
     * updated in render.
     */
    private static int[][] particles = null;

    /**
     * Halving with a shift; e.g. a 1280x720 canvas gives centerX 640 and centerY 360. Must run
     * before buildUi and startTransition, which read these values.
     */
    public static void computeCenter() {
        centerX = Canvas2.width >> 1;
        centerY = Canvas2.height >> 1;
    }

    /**
     * When the cost button exists and the building accepts id, the arrow animation plays at once;
     * otherwise id is kept in pendingEvent, and buildUi replays it after creating the cost button.
     */
    public static void triggerAction(int id) {
        if (costButton != null && building != null && building.acceptsType(id)) {
            costButton.startAnimation(ArrowIndicator.SIDE_RIGHT, true);
        } else {
            pendingEvent = id;
        }
    }

    /**
     * Creates both panels at their hidden offsets (lower at half height, upper at half width), so
     * the slide-in in update moves them to zero. Buttons on the bottom bar are laid out right to
     * left: x starts three paddings in from the panel's right edge, each button is centred on x,
     * then x steps left by its width plus four paddings.
     */
    public static void buildUi(Building b) {
        building = b;
        lowerPanel = new HiddenWidget();
        lowerPanel.setAbsolutePosition(0, Canvas2.height >> 1);
        lowerPanel.setVisible(true);
        upperPanel = new HiddenWidget();
        upperPanel.setAbsolutePosition(Canvas2.width >> 1, 0);
        upperPanel.setVisible(true);
        int padding = MenuRenderer.PADDING;
        int panelW = Canvas2.width - (padding << 1);
        int panelH = Dimens.bottomBarHeight >> 1;
        // Bar spans the canvas minus a padding on each side and half the bottom-bar height; (width
        // - panelW) >> 1 centres it, and its top sits panelH above the canvas bottom.
        rootPanel = new AnimatedWidget(true, MenuRenderer.normalFrames,
                0xFF, Canvas2.width - panelW >> 1, Canvas2.height - panelH, panelW, panelH);
        rootPanel.setOffset(0, 0, 0, MenuRenderer.frameBottom(MenuRenderer.normalFrames));
        lowerPanel.addChild(rootPanel);
        // Only buildings accepting this type get the sell, upgrade, skip and reward widgets; the
        // config and building casts below depend on this check.
        if (building.acceptsType(dk.torlatro.skeleton.quest.building.Building.isUpgrading())) {
            dk.torlatro.skeleton.quest.building.Building db = (dk.torlatro.skeleton.quest.building.Building) b;
            dk.torlatro.skeleton.attractions.Ride config = (dk.torlatro.skeleton.attractions.Ride) b.config;
            int x = rootPanel.getWidth() - padding * 3;
            // This button's label shows the config sellPrice prefixed with "+".
            if (LevelManager.thirdLevelUnlocked) {
                Button2 b1 = new Button2(false, null,
                        ScreenManager.getCodeOffset(19), 226, 226, 226, 0, 0);
                b1.setAbsolutePosition(x - (b1.getWidth() >> 1), 0);
                x -= b1.getWidth() + padding * 4;
                b1.setSlot(1, 1, 122);
                rootPanel.addChild(b1);
                TextWidget label = new TextWidget(-Dimens.buttonWidth, -padding, Dimens.buttonWidth << 1,
                        DebugFont.lineHeights[0xb], 0, "+" + GameUtils.formatWithUnit(1, config.sellPrice, "$"), 0xb);
                label.setOffset(1);
                label.setCentered(true);
                b1.addChild(label);
            }
            // The upgrade button's two labels stack the upgrade cost, prefixed with "-", over the
            // build time, the second label one line height lower.
            if (b.canUpgrade()) {
                costButton = new Button2(false, null,
                        ScreenManager.getCodeOffset(25), 301, 301, 302, 0, 0);
                costButton.setAbsolutePosition(x - (costButton.getWidth() >> 1), 0);
                x -= costButton.getWidth() + padding * 4;
                costButton.setSlot(1, 0, 122);
                rootPanel.addChild(costButton);
                TextWidget costLabel = new TextWidget(-(Dimens.labelWidth >> 1) - padding, -padding, Dimens.labelWidth,
                        DebugFont.lineHeights[0xb], 0, "-" + GameUtils.formatWithUnit(3, config.upgradeCost, "$"), 0xb);
                costLabel.setOffset(1);
                costLabel.setCentered(true);
                costButton.addChild(costLabel);
                TextWidget timeLabel = new TextWidget(-Dimens.labelWidth, -padding + DebugFont.lineHeights[0xb] - padding,
                        Dimens.labelWidth * 2, DebugFont.lineHeights[0xb], 0,
                        GameUtils.formatDurationUnits((long) db.getBuildTime(), 2), 0xb);
                timeLabel.setOffset(1);
                timeLabel.setCentered(true);
                costButton.addChild(timeLabel);
                // an action requested before the button existed is replayed now
                if (pendingEvent != -1 && building != null
                        && building.acceptsType(pendingEvent)) {
                    pendingEvent = -1;
                    costButton.startAnimation(ArrowIndicator.SIDE_RIGHT, true);
                }
            }
            // Buildings not accepting the staff footprint type get the skip button and the three
            // hidden state buttons; the rest only get the countdown label on the bar itself.
            if (!building.acceptsType(StaffBuilding.getBaseFootprint())) {
                actionButton = new Button2(false, null,
                        ScreenManager.getCodeOffset(28), 226, 226, 226, 0, 0);
                actionButton.setAbsolutePosition(x - (actionButton.getWidth() >> 1), 0);
                actionButton.getWidth();
                actionButton.setSlot(1, 3, 122);
                rootPanel.addChild(actionButton);
                // Sprite anchored at its centre so the skip-cost label, offset by minus half its
                // width and height, sits centred on it.
                Sprite gridSprite = new Sprite(0xe5, 0, actionButton.getHeight() >> 2);
                gridSprite.setAnchor(0.5f, 0.5f);
                TextWidget certLabel = new TextWidget(-(gridSprite.getWidth() >> 1), -DebugFont.lineHeights[9] >> 1,
                        gridSprite.getWidth(), DebugFont.lineHeights[9], 0, "" + config.skipCost, 9);
                certLabel.setOffset(1);
                certLabel.setCentered(true);
                gridSprite.addChild(certLabel);
                actionButton.addChild(gridSprite);
                // Initial time shown is cycleTime minus countdown; update replaces it each frame
                // with the countdown value.
                int countdown = db.cycleTime - db.countdown;
                scoreLabel = new TextWidget(-(Dimens.labelWidth >> 1), DebugFont.lineHeights[9], Dimens.labelWidth,
                        DebugFont.lineHeights[0xc], 0, GameUtils.formatDuration((long) countdown), 0xc);
                scoreLabel.setOffset(1);
                scoreLabel.setCentered(true);
                actionButton.addChild(scoreLabel);
                // All three state buttons share one spot, an eighth of the canvas height down at
                // the centre; update makes at most one visible according to the building state.
                int signX = Canvas2.width >> 1;
                int signY = Canvas2.height >> 3;
                leftButton = new Button2(false, null, 0xd9, 215, 215, 215, signX, signY);
                leftButton.setSlot(1, 6, 83);
                leftButton.setVisible(false);
                upperPanel.addChild(leftButton);
                rightButton = new Button2(false, null, 0xdb, 215, 215, 215, signX, signY);
                rightButton.setSlot(1, 8, 83);
                rightButton.setVisible(false);
                upperPanel.addChild(rightButton);
                extraButton = new Button2(false, null, 0xdc, 215, 215, 215, signX, signY);
                extraButton.setSlot(1, 7, 126);
                extraButton.setVisible(false);
                upperPanel.addChild(extraButton);
                // Only this branch sets active; buildings without the skip button leave it
                // unchanged.
                active = true;
            } else {
                int countdown = db.cycleTime - db.countdown;
                scoreLabel = new TextWidget(lowerPanel.getRight() - Dimens.labelWidth,
                        DebugFont.lineHeights[9], Dimens.labelWidth, DebugFont.lineHeights[0xc], 0,
                        GameUtils.formatDuration((long) countdown), 0xc);
                scoreLabel.setOffset(1);
                scoreLabel.setCentered(true);
                rootPanel.addChild(scoreLabel);
            }
            String rideTime;
            rideTime = GameUtils.formatDurationUnits((long) (config.count * 1000), 2);
            String earned = GameUtils.formatWithUnit(1, db.credits, "$");
            String paid = GameUtils.formatThousands(db.paidCredits);
            String xp = GameUtils.formatThousands(db.xp);
            // Reward row: duration, "=", then whichever of credits, xp and paid credits are
            // non-zero, with a "+" only between filled entries. E.g. credits 0, xp 5, paid 2 fills
            // rows 2 (xp), 3 ("+") and 4 (paid).
            RowLayout col = new RowLayout(false, 7, padding, 0,
                    (rootPanel.getWidth() >> 1) - (padding << 1), rootPanel.getHeight());
            col.addToRow(0, new IconLabel(Sprite.forImage(0x129), 0, rideTime, 0, 0, Canvas2.width), false);
            IconLabel eq = new IconLabel(7, "=", 0, 0);
            col.addToRow(1, eq, false);
            int idx = 2;
            // Tracks whether an earlier reward entry was placed, so no "+" is added before the
            // first one shown.
            boolean prevFilled = false;
            if (db.credits != 0) {
                col.addToRow(idx, new IconLabel(Sprite.forImage(0x127), 0, earned, 0, 0, Canvas2.width), false);
                idx++;
                prevFilled = true;
            }
            if (db.xp > 0) {
                if (prevFilled) {
                    col.addToRow(idx, new IconLabel(7, "+", 0, 0), false);
                    idx++;
                }
                col.addToRow(idx, new IconLabel(Sprite.forImage(0x12a), 0, xp, 0, 0, Canvas2.width), false);
                idx++;
                prevFilled = true;
            }
            if (db.paidCredits > 0) {
                if (prevFilled) {
                    col.addToRow(idx, new IconLabel(7, "+", 0, 0), false);
                    idx++;
                }
                col.addToRow(idx, new IconLabel(Sprite.forImage(0x136), 0, paid, 0, 0, Canvas2.width), false);
            }
            col.layoutRows();
            rootPanel.addChild(col);
        } else if (building.acceptsType(TerritoryBuilding.isUpgrading())) {
            // Territory buildings get only the theme button; its setSlot number 4 matches the
            // update case that opens the theme menu.
            Button2 themeBtn = new Button2(false, StringTable.lookup(1900591), -1, 301, 301, 302,
                    panelW - padding * 2 - Dimens.labelWidth - (Dimens.labelWidth >> 1), 0);
            themeBtn.setSlot(1, 4, 122);
            rootPanel.addChild(themeBtn);
        }
        // Gear button in the top-right corner, added for every building; its setSlot number 5
        // matches the action update treats as close.
        Button2 gearBtn = new Button2(false, 238, Canvas2.width - padding - (Dimens.buttonWidth >> 1),
                (Dimens.buttonHeight >> 1) + padding);
        gearBtn.setSlot(1, 5, 122);
        gearBtn.enableHitTest(4);
        upperPanel.addChild(gearBtn);
        // The info button sits one button height plus a padding below the gear button; its number
        // 9 matches the move-mode case in update.
        if (LevelManager.fifthLevelUnlocked && building.acceptsType(dk.torlatro.skeleton.quest.building.Building.isUpgrading())) {
            Button2 infoBtn = new Button2(false, 211, 0, 0);
            infoBtn.setAbsolutePosition(Canvas2.width - padding - (Dimens.buttonWidth >> 1),
                    padding * 2 + Dimens.buttonHeight + (Dimens.buttonHeight >> 1));
            infoBtn.setSlot(1, 9, 122);
            upperPanel.addChild(infoBtn);
        }
    }

    /**
     * Disposes both panels, clears every widget and building reference so a later update returns
     * the no-action value at once, then hands the screen back through ScreenManager.
     */
    public static void dispose() {
        if (lowerPanel != null) {
            lowerPanel.dispose();
            lowerPanel = null;
        }
        if (upperPanel != null) {
            upperPanel.dispose();
            upperPanel = null;
        }
        building = null;
        rootPanel = null;
        lowerPanel = null;
        upperPanel = null;
        actionButton = null;
        leftButton = null;
        extraButton = null;
        rightButton = null;
        costButton = null;
        scoreLabel = null;
        ScreenManager.switchView(0, -1);
        ScreenManager.enterCurrent();
    }

    /**
     * Needs building set by buildUi. Sets state 1 so update waits for the camera before sliding
     * in, and resets attractionShown so the first touch in this visit pauses quests again.
     */
    public static void enter() {
        state = 1;
        ScreenManager.leaveCurrent();
        attractionShown = false;
        Vector3 lookAt = new Vector3(building.getModel().getPosition());
        // Defaults (eye direction 0.2, -1, 1 at distance 300) hold for building types outside both
        // branches below.
        Vector3 eye = new Vector3(0.2f, -1.0f, 1.0f);
        float dist = 300.0f;
        // Upgradable buildings take focus offset, eye direction and distance from the config;
        // territory buildings look 30 units higher from distance 400.
        if (building.acceptsType(dk.torlatro.skeleton.quest.building.Building.isUpgrading())) {
            dk.torlatro.skeleton.attractions.Ride cfg = (dk.torlatro.skeleton.attractions.Ride) building.config;
            lookAt.add(cfg.position);
            eye.set(cfg.velocity);
            dist = cfg.maxDistance;
        } else if (building.acceptsType(TerritoryBuilding.isUpgrading())) {
            lookAt.add(new Vector3(0.0f, 0.0f, 30.0f));
            eye.set(0.3f, -1.0f, 1.0f);
            dist = 400.0f;
        }
        StateInGame.engine.moveTo(
                lookAt.x, lookAt.y, lookAt.z,
                eye.x, eye.y, eye.z,
                dist);
        // Each sparkle's life is seeded at random in 0..1000 so render respawns them staggered
        // rather than all in one frame.
        particles = new int[10][];
        int particleIdx = 0;
        for (; particleIdx < particles.length; particleIdx++) {
            particles[particleIdx] = new int[4];
            int pi = 0;
            for (; pi < particles[particleIdx].length; pi++) {
                particles[particleIdx][pi] = 0;
            }
            particles[particleIdx][3] = GameUtils.randomInt(0, 1000);
        }
    }

    /**
     * Returns the panel action for this frame, or 0x00FFFFFE when none. Order each frame: read
     * panel input, time the ride sound, advance the slide state machine, handle the action, then
     * refresh button visibility and the ride gesture.
     */
    public static int update() {
        int action;
        if (lowerPanel == null) {
            action = 0x00FFFFFE;
        } else {
            action = lowerPanel.tick();
            // 0xFFFFFE: the lower panel produced no action
            if (action == 0x00FFFFFE) {
                action = upperPanel.tick();
            }
            if (building != null && building.acceptsType(Ride.typeId())) {
                Ride db = (Ride) building;
                int bstate = building.getState();
                // In these two states the sound repeats faster as moveProgress nears 0.5 or 1.0.
                // Worked: t = 0.25 gives p = 0.5, 1 - 0.125 = 0.875, so 2187 + 500 = 2687 ms; t =
                // 0 or 0.5 gives 3000 ms; t close to 1.0 gives about 500 ms.
                if (bstate == 0x19 || bstate == 0x1d) {
                    cycleTimer = (int) (cycleTimer + Main.effectiveDelta);
                    float t = db.moveProgress.getValue();
                    float p = t < 0.5f ? t / 0.5f : (t - 0.5f) / 0.5f;
                    p = 1.0f - p * p * p;
                    int maxCycle = (int) (2500.0f * p) + 500;
                    if (cycleTimer >= maxCycle) {
                        cycleTimer = 0;
                        db.playSound(false);
                    }
                }
            }
            switch (state) {
                case 0:
                    if (!ScreenManager.isBusy() && state != 4 && state != 3) {
                        startX = (int) upperPanel.getAbsolutePosition().x;
                        startY = (int) lowerPanel.getAbsolutePosition().y;
                        targetY = 0;
                        targetX = 0;
                        transitionTimer = 250;
                        state = 3;
                    }
                    break;
                case 1:
                    // The panels start sliding in only once the camera move begun in enter has
                    // stopped.
                    if (!StateInGame.engine.moving && StateInGame.engine.isIdle()) {
                        state = 0;
                    }
                    break;
                case 2:
                    // Back from the theme menu, which action 4 opened over the hidden panels: the
                    // view closes as the close action closes it.
                    state = 4;
                    startTransition();
                    break;
                case 3:
                    // Fraction done is 1 - timer/250; e.g. 125 ms left gives 0.5, the smoothStep
                    // midpoint. On reaching zero the panels are snapped to their exact targets so
                    // rounding cannot leave them off by a pixel.
                    transitionTimer = (int) (transitionTimer - Main.clampedDelta);
                    if (transitionTimer <= 0) {
                        transitionTimer = 0;
                        state = 4;
                        upperPanel.setAbsolutePosition(targetX, upperPanel.getAbsoluteY());
                        lowerPanel.setAbsolutePosition(lowerPanel.getAbsoluteX(), targetY);
                    } else {
                        int nx = (int) GameUtils.smoothStep((float) startX, (float) targetX, 1.0f - (float) transitionTimer / 250.0f);
                        int ny = (int) GameUtils.smoothStep((float) startY, (float) targetY, 1.0f - (float) transitionTimer / 250.0f);
                        upperPanel.setAbsolutePosition(nx, upperPanel.getAbsoluteY());
                        lowerPanel.setAbsolutePosition(lowerPanel.getAbsoluteX(), ny);
                    }
                    break;
                case 5:
                    // The interpolation uses the timer read before this frame's decrement, capped
                    // at 250, so the first frame of the slide-out draws the panels at their start
                    // position.
                    int t = transitionTimer;
                    if (t > 250) {
                        t = 250;
                    }
                    transitionTimer = (int) (transitionTimer - Main.clampedDelta);
                    // At the end of the slide-out the view's state is popped; playSoundOnEnd then
                    // pushes state 0x14 in its place.
                    if (transitionTimer <= 0) {
                        transitionTimer = 0;
                        state = 2;
                        upperPanel.setAbsolutePosition(targetX, upperPanel.getAbsoluteY());
                        lowerPanel.setAbsolutePosition(lowerPanel.getAbsoluteX(), targetY);
                        StateInGame.popState();
                        if (playSoundOnEnd) {
                            StateInGame.pushState(0x14);
                            playSoundOnEnd = false;
                        }
                    } else {
                        int nx = (int) GameUtils.smoothStep((float) startX, (float) targetX, 1.0f - (float) t / 250.0f);
                        int ny = (int) GameUtils.smoothStep((float) startY, (float) targetY, 1.0f - (float) t / 250.0f);
                        upperPanel.setAbsolutePosition(nx, upperPanel.getAbsoluteY());
                        lowerPanel.setAbsolutePosition(lowerPanel.getAbsoluteX(), ny);
                    }
                    if (building != null && building.acceptsType(Ride.typeId())) {
                        Ride isg = (Ride) building;
                        // While the panels slide out, a ride in state 0x1d with nothing pending is
                        // queued to go to state 0x19.
                        if (isg.getState() == 0x1d && isg.getPendingState() == -1) {
                            isg.setPendingState(0x19);
                        }
                    }
            }
            // Action 5 closes the view even when building is already null; the other actions below
            // need a building.
            if (action == 5) {
                active = false;
                startTransition();
            } else {
                if (building != null) {
                    switch (action) {
                        case 5:
                            active = false;
                            startTransition();
                            break;
                        case 8:
                            if (building.acceptsType(dk.torlatro.skeleton.quest.building.Building.isUpgrading())) {
                                ((dk.torlatro.skeleton.quest.building.Building) building).completeNurture();
                            }
                            break;
                        case 6:
                            if (building.acceptsType(dk.torlatro.skeleton.quest.building.Building.isUpgrading())) {
                                dk.torlatro.skeleton.quest.building.Building db = (dk.torlatro.skeleton.quest.building.Building) building;
                                // The flag is raised only around collect and lowered right after,
                                // so it is false whenever collect is not running from here.
                                ignoreEvents = true;
                                db.collect(false);
                                ignoreEvents = false;
                            }
                            break;
                        case 0:
                            if (building.acceptsType(dk.torlatro.skeleton.quest.building.Building.isUpgrading())) {
                                dk.torlatro.skeleton.attractions.Ride db = (dk.torlatro.skeleton.attractions.Ride) building.config;
                                // The upgrade prompt puts upgradeCost into the looked-up text, and
                                // the popup is given the building's next xp, paid-credit and
                                // credit values.
                                String prompt = GameUtils.replaceFirstPlaceholder(
                                        StringTable.lookup(786514), db.upgradeCost + "");
                                dk.torlatro.skeleton.quest.building.Building isg = (dk.torlatro.skeleton.quest.building.Building) building;
                                DialogManager.enqueueDialog(new StatsPopup(prompt,
                                        isg.getNextXp(), isg.getNextPaidCredits(),
                                        isg.getNextCredits(), building, 0x17, 0, true));
                            }
                            break;
                        case 1:
                            if (building.acceptsType(dk.torlatro.skeleton.quest.building.Building.isUpgrading())) {
                                building.showSpeedUpDialog();
                            }
                            break;
                        case 3:
                            if (building.acceptsType(dk.torlatro.skeleton.quest.building.Building.isUpgrading())) {
                                String text = GameUtils.replaceFirstPlaceholder(
                                        StringTable.lookup(786483), building.config.skipCost + "");
                                DialogManager.createDefaultDialog(text,
                                        StringTable.lookup(786434), building, 0x12, 0, true, true);
                            }
                            break;
                        case 7:
                            if (building.acceptsType(Ride.typeId())) {
                                Ride db = (Ride) building;
                                db.activateSpin();
                            }
                            break;
                        case 4:
                            if (building.acceptsType(TerritoryBuilding.isUpgrading())) {
                                // The theme menu opens over hidden panels: they jump to the hidden
                                // centre positions with no slide, and state 2 makes the next
                                // update start the close once the menu is gone.
                                transitionTimer = 0;
                                state = 2;
                                upperPanel.setAbsolutePosition(centerX, upperPanel.getAbsoluteY());
                                lowerPanel.setAbsolutePosition(lowerPanel.getAbsoluteX(), centerY);
                                StateInGame.pushState(0x11);
                                PMiPSP.EventVisitedStore(
                                        "Statue clicked",
                                        "Theme Statue Menu");
                            }
                            break;
                        case 9:
                            if (building.acceptsType(dk.torlatro.skeleton.quest.building.Building.isUpgrading())) {
                                dk.torlatro.skeleton.quest.building.Building isg = (dk.torlatro.skeleton.quest.building.Building) building;
                                // Returns at once because startTransition has set building to
                                // null, and the visibility code below dereferences building.
                                playSoundOnEnd = true;
                                startTransition();
                                isg.beginMoveMode();
                                return action;
                            }
                    }
                    // Runs every frame for upgradable buildings, so button visibility follows the
                    // building state without any event.
                    if (building.acceptsType(dk.torlatro.skeleton.quest.building.Building.isUpgrading())) {
                        dk.torlatro.skeleton.quest.building.Building isg = (dk.torlatro.skeleton.quest.building.Building) building;
                        Guest isb = building.config;
                        if (actionButton != null) {
                            // At most one of spin, rotate and track is true, since rotate and
                            // track require !spin and need different states (0x12 and 0x11); the
                            // matching state button is shown and the skip and cost buttons are
                            // hidden.
                            boolean spin = isg.acceptsType(Ride.typeId())
                                    && (((Ride) isg).getState() == 0xf);
                            boolean rotate = !spin && (isg.getState() == 0x12);
                            boolean track = !spin && (isg.getState() == 0x11);
                            actionButton.setVisible(!spin && !rotate && !track && !building.isFinished());
                            if (costButton != null) {
                                costButton.setVisible(!rotate && !track && !spin
                                        && LevelManager.featureFlagA);
                            }
                            // An active handyman of type 2 swaps the right button icon and type 0
                            // swaps the left one; with no session both get their default icons.
                            if (HandymanManager.isSessionActive()) {
                                if (HandymanManager.getActiveHandyman().type == 2) {
                                    rightButton.setIconId(0x2bf);
                                    leftButton.setIconId(0xd9);
                                } else if (HandymanManager.getActiveHandyman().type == 0) {
                                    leftButton.setIconId(0x2be);
                                    rightButton.setIconId(0xdb);
                                }
                            } else {
                                leftButton.setIconId(0xd9);
                                rightButton.setIconId(0xdb);
                            }
                            leftButton.setVisible(rotate);
                            rightButton.setVisible(track);
                            extraButton.setVisible(spin);
                        }
                        if (scoreLabel != null) {
                            scoreLabel.setText(GameUtils.formatDuration((long) isg.countdown));
                        }
                        if (building.acceptsType(Ride.typeId())) {
                            Ride db = (Ride) building;
                            // Dragging advances moveProgress except in states 0x1d, 0xf and 0x12.
                            if (!GameConfig.paused
                                    && GestureTracker.isDragging()
                                    && db.getState() != 0x1d
                                    && db.getState() != 0xf
                                    && db.getState() != 0x12) {
                                db.moveProgress.advance();
                            }
                            if (!GameConfig.paused
                                    && (GestureTracker.isDragging() || GestureTracker.isTouching())
                                    && db.getState() != 0xf
                                    && db.getState() != 0x12
                                    && !attractionShown) {
                                QuestManager.pauseAll();
                                attractionShown = true;
                            }
                            // Middle band: gestureCharge grows and holdTime resets. When the
                            // charge reaches GameConfig.timeout the reward is shown, logged, sent
                            // to the server as a GesturedAttraction job, and the charge starts
                            // over.
                            if (db.moveProgress.getValue() >= 0.25f && db.moveProgress.getValue() <= 0.75f) {
                                holdTime = 0;
                                gestureCharge = (int) (gestureCharge + Main.effectiveDelta);
                                if (gestureCharge >= GameConfig.timeout) {
                                    Group sg = (Group) db.config;
                                    ParticleManager.spawn(building.getModel().getPosition(),
                                            5, 2, sg.gestureReward);
                                    PMiPSP.EventEarnedFreeCredits(sg.gestureReward, "Gesture reward " + StringTable.lookup(building.config.nameId));
                                    attractionShown = false;
                                    ThemeParkSoap soap = NetworkMessageManager.getAuthState();
                                    String session = NetworkMessageManager.getSessionId();
                                    int bid = building.getId();
                                    AsyncTask2 task = new AsyncTask2();
                                    GestureJob job = new GestureJob(soap, session, bid);
                                    task.setJob(job);
                                    NetworkMessageManager.enqueue("GesturedAttraction", task, job);
                                    gestureCharge = 0;
                                }
                            } else if (db.moveProgress.getValue() > 0.75f && db.getState() != 0xf) {
                                db.markOverspeed();
                                gestureCharge = 0;
                                holdTime = (int) (holdTime + Main.effectiveDelta);
                                boolean canGesture = HandymanManager.isSessionActive()
                                        && HandymanManager.getActiveHandyman().type == 3
                                        && holdTime >= GameConfig.timeout / 2
                                        || holdTime >= GameConfig.timeout;
                                if (canGesture && db.isBreakdownReady()) {
                                    db.triggerBreakdown();
                                    QuestManager.stopAll();
                                    holdTime = 0;
                                    attractionShown = false;
                                }
                            } else {
                                gestureCharge = 0;
                                holdTime = 0;
                            }
                        }
                    }
                }
            }
        }
        return action;
    }

    /**
     * Starts the slide-out toward the hidden centre positions and moves the camera back to the
     * building; states 2 and 5 are skipped so a close while sliding out or already closed does not
     * restart it. building is cleared last, since the camera target is read from it just before.
     */
    public static void startTransition() {
        if (state != 2 && state != 5) {
            startX = (int) upperPanel.getAbsolutePosition().x;
            startY = (int) lowerPanel.getAbsolutePosition().y;
            targetY = centerY;
            targetX = centerX;
            transitionTimer = 250;
            state = 5;
            Vector3 pos = building.getModel().getPosition();
            CameraController cameraController = StateInGame.engine;
            float fDist = pos.x;
            float fDist2 = pos.y;
            float fDist3 = pos.z;
            CameraController cameraController2 = StateInGame.engine;
            cameraController.moveTo(fDist, fDist2, fDist3, CameraController.zoomTarget, true);
            building = null;
        }
    }

    /**
     * Draws the gesture gauge for rides only, then both panels on top of it. Gauge layout uses
     * fractions of Dimens.gaugeWidth and gaugeHeight measured up from the top of rootPanel.
     */
    public static void render() {
        int by;
        if (building != null && building.acceptsType(Ride.typeId())) {
            switch (((Group) building.config).iconType) {
                case 1:
                    by = 0x2c6;
                    break;
                case 0:
                    by = 0x2c7;
                    break;
                default:
                    by = -1;
                    break;
            }
            int ty = rootPanel.getAbsoluteY();
            Draw.drawImage(0x2c4, MenuRenderer.PADDING, ty);
            Ride isg = (Ride) building;
            // In the middle band the fill image is clipped to a width of charge/timeout times
            // gaugeFillWidth, e.g. half the timeout shows half the fill.
            if (isg.moveProgress.getValue() >= 0.25f && isg.moveProgress.getValue() <= 0.75f) {
                float u = (float) gestureCharge / GameConfig.timeout * Dimens.gaugeFillWidth;
                MenuRenderer.drawClipped(MenuRenderer.PADDING, 0, (int) u, Canvas2.height);
                Draw.drawImage(0x2c5, MenuRenderer.PADDING, ty);
                MenuRenderer.releaseClip();
                for (int i = 0; i < particles.length; i++) {
                    // A spent sparkle respawns within about 8.6% of the gauge width around the
                    // fill edge u, with a random scale; sparkles 0 and 1 and the other even and
                    // odd ones use different height bands.
                    if (particles[i][3] <= 0) {
                        int range = (int) (0.086f * Dimens.gaugeWidth);
                        particles[i][3] = 1000;
                        particles[i][0] = GameUtils.randomInt((int) u - range, range + (int) u);
                        if (i < 2) {
                            if (i % 2 == 0) {
                                particles[i][1] = GameUtils.randomInt(0, (int) (0.15f * Dimens.gaugeHeight));
                            } else {
                                particles[i][1] = GameUtils.randomInt((int) (0.86f * Dimens.gaugeHeight), Dimens.gaugeHeight);
                            }
                        } else if (i % 2 == 0) {
                            particles[i][1] = GameUtils.randomInt(0, (int) (0.2f * Dimens.gaugeHeight));
                        } else {
                            particles[i][1] = GameUtils.randomInt((int) (0.58f * Dimens.gaugeHeight), (int) (0.748f * Dimens.gaugeHeight));
                        }
                        particles[i][2] = GameUtils.randomInt(0x4000, 0x20000);
                    } else {
                        int[] i2 = particles[i];
                        // Life drops by nine times the clamped frame delta, and the sparkle is not
                        // drawn on the frame it respawns. Alpha worked: life 750 gives 64, 500
                        // gives 128, 250 gives 64, 0 gives 0.
                        i2[3] = (int) (i2[3] - Main.clampedDelta * 9L);
                        // fade in over the first half of the lifetime, fade out over the second
                        int alpha = particles[i][3] >= 500
                                ? (int) GameUtils.lerp(0.0f, 128.0f, (1000.0f - particles[i][3]) * 2.0f / 1000.0f)
                                : (int) GameUtils.lerp(128.0f, 0.0f, (1000.0f - (particles[i][3] + 500)) * 2.0f / 1000.0f);
                        Draw.drawImageScaled(0x59b, MenuRenderer.PADDING + particles[i][0],
                                ty - particles[i][1], false, 0, GameUtils.clampInt(alpha, 0, 255), particles[i][2]);
                    }
                }
            }
            float prog = isg.moveProgress.getValue();
            int bar;
            // Marker colour and image follow the same bands as update: yellow below 0.25, green in
            // the reward band, red in the overspeed band.
            if (prog < 0.25f) {
                Canvas2.setColor(0xffff00);
                bar = 0x2c8;
            } else if (prog < 0.75f) {
                Canvas2.setColor(0xff00);
                bar = 0x2c9;
            } else {
                Canvas2.setColor(0xff0000);
                bar = 0x2ca;
            }
            // Marker x grows linearly with progress across 64.4% of the gauge width; e.g. width
            // 500 and progress 0.5 give 161.
            int barX = (int) (prog * (int) (0.644f * Dimens.gaugeWidth));
            int barY = (int) (0.427f * Dimens.gaugeHeight);
            int barOffX = (int) (0.29f * Dimens.gaugeWidth);
            int barOffY = (int) (0.465f * Dimens.gaugeHeight);
            Canvas2.fillRect((int) (0.143f * Dimens.gaugeWidth) + MenuRenderer.PADDING, ty - barOffY,
                    (int) (0.15f * Dimens.gaugeWidth) + barX, (int) (0.0839f * Dimens.gaugeHeight));
            Draw.drawImage(bar, barX + (barOffX + MenuRenderer.PADDING), ty - barY);
            int icoX = (int) (0.1406f * Dimens.gaugeWidth);
            int icoY = (int) (0.5267f * Dimens.gaugeHeight);
            Draw.drawImage(by, icoX + MenuRenderer.PADDING, ty - icoY);
        }
        if (lowerPanel != null) {
            lowerPanel.render();
        }
        if (upperPanel != null) {
            upperPanel.render();
        }
    }

    /**
     * Needs actionButton, which buildUi creates only for buildings that pass both of its type
     * checks.
     */
    public static void refreshAction() {
        actionButton.startAnimation(ArrowIndicator.SIDE_RIGHT);
    }
}
