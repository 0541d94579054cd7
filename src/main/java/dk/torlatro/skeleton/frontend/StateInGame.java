package dk.torlatro.skeleton.frontend;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.BaseNode;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.scene.ParentNode;
import dk.torlatro.engine.scene.Renderer;
import dk.torlatro.engine.task.AsyncRequest;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.timing.FrameThrottle;
import dk.torlatro.timing.StateMachine;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.LoadingScreen;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MusicManager;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.building.Handyman;
import dk.torlatro.skeleton.building.Ride;
import dk.torlatro.skeleton.building.SequenceController;
import dk.torlatro.skeleton.building.Shop;
import dk.torlatro.skeleton.building.StaffBuilding;
import dk.torlatro.skeleton.building.TerritoryBuilding;
import dk.torlatro.skeleton.building.TrashBuilding;
import dk.torlatro.skeleton.d.c.dialogs.IconMessageScreen;
import dk.torlatro.skeleton.d.c.screens.AdvisorListScreen;
import dk.torlatro.skeleton.d.c.screens.FriendListScreen;
import dk.torlatro.skeleton.dailybonus.DailyBonusManager;
import dk.torlatro.skeleton.dailybonus.DailyBonusScreen;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.DialogManager2;
import dk.torlatro.skeleton.dailybonus.EffectQueue;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.dailybonus.PendingRequest;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.dailybonus.StatueController;
import dk.torlatro.skeleton.dailybonus.StoreManager;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.ImageManager;
import dk.torlatro.skeleton.dynamicimages.IntPoint;
import dk.torlatro.skeleton.dynamicimages.Tween;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.element.GameState;
import dk.torlatro.skeleton.element.MapView;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.levels.LevelLoader;
import dk.torlatro.skeleton.quest.CameraController;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.quest.HandymanSettings;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.NurtureBatch;
import dk.torlatro.skeleton.quest.ParticleManager;
import dk.torlatro.skeleton.quest.QuestLinks;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.quest.building.Building;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.server.GameObjectState;
import dk.torlatro.skeleton.server.ItemListParser;
import dk.torlatro.skeleton.server.ParkData;
import dk.torlatro.skeleton.server.ParkLoadTask;
import dk.torlatro.skeleton.server.StartGameAction;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.widget.ArrowIndicator;
import dk.torlatro.skeleton.widget.MenuRenderer;

/**
 * The game itself, StateMachine state 0, kept entirely in static fields like FrontendState.
 * startState() loads a park (the player's own, a new one, or a friend's) into the world, update()
 * runs one frame of world logic, touch routing and drawing, and unloadGame() takes the world down
 * again. Inside the game a stack of sub-states (pushState/popState) says which panel or menu owns
 * the input; 1 is plain park play.
 */
public final class StateInGame {

    /** True from the end of loading until the game is unloaded. */
    public static boolean gameRunning = false;
    /**
     * True while startState restores a saved park (or visits one): the park office's floor quests
     * come from the save. A new park's office is built fresh and starts them.
     */
    public static boolean gameStarting = false;
    /**
     * True while visiting a friend's park (startState argument 2): nothing is sent to the server,
     * no scripts or quests run, and emptying trash counts as an interaction with the friend.
     */
    public static boolean newGame = false;
    /** True while the player's own park is in play, so leaving must go through queueAction. */
    public static boolean sessionActive = false;
    /** True while the saved quests and parts are applied during loading; no alerts are shown. */
    public static boolean questsFlushing = false;
    /** Set by LevelManager on a level up; the next frame shows the level-up dialog. */
    public static boolean levelUpPending = false;

    public static CameraController engine = null;
    /** The world's scene root, a node under Renderer.getRootNode(). */
    public static ParentNode renderer = null;
    public static HandymanSettings park = null;
    /** The park's visitors, indexed up to the guest cap HandymanSettings.maxGuests. */
    public static Handyman[] guests = null;
    /** The park's trash cans (TrashBuilding). */
    public static ObjectList staff = null;
    public static ParkData saveData = null;
    /** The mayhem id of the friend whose park is visited next, or null for the own park. */
    public static String userName = null;
    /** The id visited when the placeholder friend row is chosen. */
    public static String versionString = null;
    /** The image shown in sub-state 19, or -1 when none is pending. */
    public static int pendingState = -1;
    /** The label the store is opened with (telemetry). */
    public static String pendingStatus = null;
    /** The tutorial arrows registered this frame, drawn over the whole HUD. */
    public static ArrowIndicator pendingOverlay = null;
    public static ArrowIndicator pendingEffect = null;

    private static final ObjectList rides = new ObjectList();
    private static final ObjectList shops = new ObjectList();
    private static final ObjectList persons = new ObjectList();
    private static final ObjectList scenery = new ObjectList();

    private static final int[] stateStack = new int[32];
    /** Set by pushState for a menu state; tick fills the menu once the caller has chosen for it. */
    private static boolean menuPending = false;
    private static int stateCount = 0;

    /** The action queued for the end of the frame, or 0. */
    private static int pendingAction = 0;
    private static int connectingState = 0;
    private static int startArg;
    private static AsyncRequest loadRequest = null;
    /** The daily bonus calendar shown in sub-state 18, or null. */
    private static DailyBonusScreen dailyBonus = null;

    /**
     * Enters the game. arg 0 starts a new park for the player, 60 loads the player's saved park,
     * 2 visits the park of userName.
     */
    public static void startState(int arg) {
        GameLog.log(new LogEvent(32768L, "StateInGame.startState " + arg));
        startArg = arg;
        newGame = arg == 2;
        gameStarting = arg != 0;
        questsFlushing = true;
        gameRunning = false;
        sessionActive = false;
        levelUpPending = false;
        pendingAction = 0;
        pendingState = -1;
        stateCount = 0;
        pushState(0);
        LoadingScreen.setProgress(0.0f);

        renderer = new BaseNode(Renderer.getRootNode());
        engine = new CameraController();
        park = new HandymanSettings();
        guests = new Handyman[HandymanSettings.maxGuests];
        staff = new ObjectList();
        rides.clear();
        shops.clear();
        persons.clear();
        scenery.clear();

        ThemeParkSoap soap = NetworkMessageManager.getAuthState();
        if (newGame) {
            AsyncRequest request = new AsyncRequest();
            request.setJob(new ParkLoadTask(soap, userName));
            loadRequest = request;
        } else {
            if (arg == 0) {
                // A new park is created on the server before it is loaded like a saved one.
                AsyncTask2 start = new AsyncTask2();
                start.setJob(new StartGameAction(soap));
                start.execute();
            }
            loadRequest = soap.newQueuedCall(PMiPSP.GetMayhemID(), true, true);
        }
        loadRequest.start();
    }

    /**
     * Builds the world from the loaded park. Runs once the load request has finished.
     */
    private static void buildWorld(ParkData data) {
        saveData = data;
        Handyman.registerOffsets();
        SequenceController.init();
        PartManager.load();
        HandymanManager.initialize();
        LevelManager.reset();
        LevelManager.initSavedValues();
        QuestManager.loadQuests(false);
        ScreenManager.init();
        GameState.activeScene = new MapView(0, 0, 0, Canvas2.width, Canvas2.height);
        GameState.activeScene.init();

        DailyBonusManager.screen = new IconMessageScreen();
        IntPoint hidden = new IntPoint();
        hidden.y = -Canvas2.height;
        IntPoint shown = new IntPoint();
        shown.x = MenuRenderer.PADDING;
        shown.y = MenuRenderer.PADDING;
        DailyBonusManager.connection = new Tween(hidden);
        DailyBonusManager.loadingState = DailyBonusManager.connection.addKeyframe(hidden);
        DailyBonusManager.readyState = DailyBonusManager.connection.addKeyframe(shown);
        DailyBonusManager.connection.jumpTo(DailyBonusManager.loadingState);
        DailyBonusManager.retryDelay = Canvas2.height * 2;
        DailyBonusManager.requestQueue = new ObjectList();
        DailyBonusManager.currentBonus = null;
        EffectQueue.queue = new ObjectList();

        // A new park has no saved park office: loadRideSlots builds a fresh one.
        LevelLoader.loadLevel(data, startArg == 0);
        // The camera was made before loadRideSlots sized the map; its start, the park entrance
        // five rows above the bottom edge, is taken again at the map's real size.
        engine.jumpTo(new Vector3(GameMap.mapWidth * 32 / 2f, -((GameMap.mapHeight - 5) * 32), 0f));
        GameMap.initGameMap();
        GameState.activeScene.isOverflowX();
        QuestLinks.updateAllLinks();
        if (!newGame) {
            QuestManager.completeAllQuests();
            // the hired helpers and the server's helper settings
            PartManager.syncJobsToInventory();
        }
        LevelManager.refreshLevelBracket();
        ScreenManager.computeScrollStep();
        if (newGame) {
            ScreenManager.switchView(0, 4);
        }

        questsFlushing = false;
        gameStarting = false;
        gameRunning = true;
        sessionActive = !newGame;
        // the music plays from here on; MusicManager.update starts the first track
        MusicManager.resumePlayback();
        popState();
        pushState(1);
        // the first login of a day: the bonus the frontend read from the theme user is taken first
        if (GameConfig.dailyBonusReady && !newGame) {
            pushState(18);
        }
        PMiPSP.EventStartingBalance(LevelManager.getTickets(true), LevelManager.getCash(true));
    }

    /**
     * Leaves the game: every building, guest and panel is taken down so a following startState
     * begins from an empty world.
     */
    public static void unloadGame() {
        GameLog.log(new LogEvent(32768L, "StateInGame.unloadGame"));
        if (gameRunning && !newGame) {
            ScriptManager.saveState();
        }
        while (stateCount > 1) {
            popState();
        }
        gameRunning = false;
        sessionActive = false;
        gameStarting = false;
        loadRequest = null;
        DialogManager.removeAllDialogs();
        DialogManager2.reset();
        StatueController.dispose();
        if (guests != null) {
            for (int i = 0; i < guests.length; i++) {
                if (guests[i] != null) {
                    guests[i].dispose();
                    guests[i] = null;
                }
            }
        }
        if (GameMap.isMapLoaded()) {
            GameMap.unloadRideSlots();
        }
        SequenceController.release();
        Handyman.clearRegistry();
        ParticleManager.clear();
        ScriptManager.clearAll();
        if (QuestManager.hasQuests()) {
            QuestManager.releaseAll();
        }
        HandymanManager.stopSession();
        PartManager.unload();
        if (ScreenManager.isLoaded()) {
            ScreenManager.dispose();
        }
        if (GameState.activeScene != null) {
            GameState.activeScene.dispose();
            GameState.activeScene = null;
        }
        if (DailyBonusManager.screen != null) {
            DailyBonusManager.screen.dispose();
            DailyBonusManager.screen = null;
        }
        rides.clear();
        shops.clear();
        persons.clear();
        scenery.clear();
        staff = null;
        if (engine != null) {
            engine.dispose();
            engine = null;
        }
        if (renderer != null) {
            renderer.detach();
            renderer.dispose();
            renderer = null;
        }
        guests = null;
        saveData = null;
        stateCount = 0;
        newGame = false;
        GameConfig.speed = 1.0f;
    }

    /**
     * One frame: input, the world's logic, then the scene, the HUD and the dialogs, then the action
     * queued during the frame.
     */
    public static void update() {
        Main.refresh();
        MusicManager.update();
        // the server's images (the loading image, the store's tiles) are checked while the park
        // loads and plays
        ImageManager.updateAll();
        if (!gameRunning) {
            if (loadRequest != null && loadRequest.isFinished()) {
                if (loadRequest.isSuccessful() && loadRequest.result != null) {
                    buildWorld((ParkData) loadRequest.result);
                } else {
                    // The load task already showed why; the frontend starts over.
                    queueAction(2);
                }
                loadRequest = null;
            }
            DialogManager.closeActiveDialog();
            LoadingScreen.draw(true);
            DialogManager.refreshActiveDialog();
        } else {
            DialogManager.closeActiveDialog();
            tick();
            Canvas2.clear();
            Renderer.render();
            drawWorldOverlays();
            ScreenManager.render();
            drawState();
            if (DailyBonusManager.screen != null) {
                DailyBonusManager.screen.render();
            }
            ScreenManager.tickDialog();
            DialogManager.refreshActiveDialog();
            if (pendingOverlay != null) {
                pendingOverlay.updateScale();
                pendingOverlay.draw();
                pendingOverlay = null;
            }
            if (pendingEffect != null) {
                pendingEffect.updateScale();
                pendingEffect.draw();
                pendingEffect = null;
            }
        }
        runPendingAction();
        Main.flushDisplay();
        Main.updateTiming();
        FrameThrottle.throttleFrame();
    }

    /**
     * The world's logic for one frame, in the order the parts depend on each other: camera and
     * touch first, so a tap reaches the topmost owner, then the objects, then the services.
     */
    public static void tick() {
        ScreenManager.update();
        ScreenManager.checkDialog();
        updateAdvisor();
        int state = getCurrentState();
        switch (state) {
            case 2:
            case 12:
            case 15:
            case 17:
            case 21:
                if (menuPending) {
                    menuPending = false;
                    PartManager.refresh();
                }
                // A floor's part menu (15) is run by the park office menu, which also closes it.
                if (state != 15) {
                    PartManager.runMenuAction();
                }
                break;
            case 3:
                // the park's map: a tap on a building's overlay or a double tap moved the camera
                if (GameState.activeScene.updateBounds() == 0) {
                    popState();
                }
                break;
            case 13:
                StatueController.update();
                break;
            case 14:
                StoreManager.update();
                break;
            case 18:
                if (dailyBonus.onAction()) {
                    popState();
                }
                break;
        }
        if (state == 1) {
            engine.tick();
            if (GestureTracker.isTap() && !GameConfig.paused && !DialogManager.hasActiveDialog()) {
                GameMap.handleClick();
                if (getCurrentState() == state) {
                    tapBuilding();
                }
            }
        } else if (state != 20) {
            // in move mode (20) the moving building runs the camera itself
            engine.update();
        }
        GameMap.updateThemeSlots();
        GameMap.refreshFloors();

        for (int i = rides.size() - 1; i >= 0; i--) {
            ((Building) rides.get(i)).update();
        }
        for (int i = shops.size() - 1; i >= 0; i--) {
            ((Building) shops.get(i)).update();
        }
        for (int i = persons.size() - 1; i >= 0; i--) {
            ((Building) persons.get(i)).update();
        }
        for (int i = scenery.size() - 1; i >= 0; i--) {
            ((TerritoryBuilding) scenery.get(i)).update();
        }
        for (int i = staff.size() - 1; i >= 0; i--) {
            ((TrashBuilding) staff.get(i)).update();
        }
        for (int i = 0; i < guests.length; i++) {
            if (guests[i] != null) {
                guests[i].update();
            }
        }
        SequenceController.update();
        ParticleManager.update();
        EffectQueue.update();

        if (!newGame) {
            // an office floor whose quest is done opens ("A new park office part is ready")
            GameMap.activeBuild.releaseFinished();
            ScriptManager.tick();
            QuestManager.updateAll();
            QuestManager.processCompletions(false);
            HandymanManager.tick();
            DialogManager2.update();
            NurtureBatch.update();
        }
        LevelManager.refreshLevelBracket();
        NetworkMessageManager.processHead();

        if (levelUpPending && !DialogManager.hasDialogs()) {
            levelUpPending = false;
            DialogManager.createSimpleDialog(GameUtils.replaceFirstPlaceholder(StringTable.lookup(1245236), "" + LevelManager.getLevel()), true);
        }
    }

    /**
     * A tap in park play that no slot took opens the building under it: the tapped tile's chain
     * is searched for a placed building.
     */
    private static void tapBuilding() {
        Vector2 tile = GameMap.toTileCoord(GestureTracker.getPinchPoint());
        if (tile == null) {
            return;
        }
        int x = (int) tile.x;
        int y = (int) tile.y;
        if (x < 0 || y < 0 || x >= GameMap.mapWidth || y >= GameMap.mapHeight) {
            return;
        }
        for (dk.torlatro.skeleton.movement.TiledEntity slot = GameMap.slotGrid[x][y]; slot != null; slot = slot.child) {
            if (slot instanceof dk.torlatro.skeleton.movement.Building) {
                ((dk.torlatro.skeleton.movement.Building) slot).collect();
                return;
            }
        }
    }

    /** The building labels (countdowns, crews) that follow the models on screen. */
    private static void drawWorldOverlays() {
        for (int i = 0; i < rides.size(); i++) {
            ((Building) rides.get(i)).refreshView();
        }
        for (int i = 0; i < shops.size(); i++) {
            ((Building) shops.get(i)).refreshView();
        }
        for (int i = 0; i < persons.size(); i++) {
            ((Building) persons.get(i)).refreshView();
        }
        for (int i = 0; i < scenery.size(); i++) {
            ((TerritoryBuilding) scenery.get(i)).refreshView();
        }
        for (int i = 0; i < staff.size(); i++) {
            ((TrashBuilding) staff.get(i)).refreshView();
        }
    }

    /** What the current sub-state draws over the HUD. */
    private static void drawState() {
        switch (getCurrentState()) {
            case 2:
            case 12:
            case 15:
            case 17:
            case 21:
                if (PartManager.menu != null) {
                    PartManager.menu.render();
                }
                break;
            case 3:
                GameState.activeScene.update();
                break;
            case 13:
                StatueController.render();
                break;
            case 14:
                StoreManager.draw();
                break;
            case 18:
                dailyBonus.onPause();
                break;
            case 19:
                if (pendingState != -1) {
                    Draw.drawImage(pendingState, (Canvas2.width - Draw.getImageWidth(pendingState)) / 2, (Canvas2.height - Draw.getImageHeight(pendingState)) / 2);
                }
                break;
        }
    }

    /**
     * The advisor's speech box: slides along its tween, shows the next queued message once the
     * box is back out of view, and slides out when its button is pressed.
     */
    private static void updateAdvisor() {
        IconMessageScreen screen = DailyBonusManager.screen;
        DailyBonusManager.connection.update(Main.clampedDelta);
        IntPoint at = (IntPoint) DailyBonusManager.connection.getCurrent();
        screen.setAbsolutePosition(at.x, at.y);
        if (DailyBonusManager.currentBonus == null && DailyBonusManager.requestQueue.size() > 0 && DailyBonusManager.canLoad() && !DailyBonusManager.paused) {
            PendingRequest next = (PendingRequest) DailyBonusManager.requestQueue.get(0);
            DailyBonusManager.requestQueue.removeAt(0);
            DailyBonusManager.startBonus(next.pageIndex, next.pageName);
        }
        if (DailyBonusManager.isReady() && screen.tick() == 0) {
            DailyBonusManager.commit(true);
        }
    }

    /** Runs the action queued during the frame; see queueAction. */
    private static void runPendingAction() {
        int action = pendingAction;
        pendingAction = 0;
        switch (action) {
            case 1:
                ScriptManager.saveState();
                PMiPSP.openOriginWindow();
                break;
            case 2:
                StateMachine.request(2, 0);
                break;
            case 3:
                StateMachine.request(2, 1);
                break;
            case 4:
                ScreenManager.switchView(4, -1);
                break;
            case 5:
                userName = null;
                StateMachine.request(0, 60);
                break;
            case 6:
                Main.resetScene();
                break;
        }
    }

    /**
     * Queues an action for the end of the frame: 1 show the login, 2 leave for the frontend and
     * reload, 3 leave for the frontend after a logout, 4 show the friend-visit progress, 5 go back
     * from a friend's park to the own park, 6 quit.
     */
    public static void queueAction(int action) {
        pendingAction = action;
    }

    /** Asks the StateMachine for another state; (0, 2) visits userName's park, (-1, -1) quits. */
    public static void scheduleDialog(int state, int arg) {
        if (state == -1) {
            scheduleNotifications();
        }
        StateMachine.request(state, arg);
    }

    /** Leaves any panel or menu, back to park play, when the app is opened from a notification. */
    public static void popStateIfNeeded() {
        while (stateCount > 1 && getCurrentState() != 1) {
            popState();
        }
    }

    /**
     * Before the app goes away, a local notification is set for the soonest running payout of the
     * player's own park.
     */
    public static void scheduleNotifications() {
        if (!gameRunning || newGame || !PMiPSP.getNotificationToggle()) {
            return;
        }
        int soonest = Integer.MAX_VALUE;
        for (int i = 0; i < rides.size(); i++) {
            soonest = nextPayout((Building) rides.get(i), soonest);
        }
        for (int i = 0; i < shops.size(); i++) {
            soonest = nextPayout((Building) shops.get(i), soonest);
        }
        for (int i = 0; i < persons.size(); i++) {
            soonest = nextPayout((Building) persons.get(i), soonest);
        }
        if (soonest != Integer.MAX_VALUE) {
            PMiPSP.scheduleLocalNotification(soonest / 1000);
        }
    }

    private static int nextPayout(Building building, int soonest) {
        return building.countdown > 0 ? Math.min(soonest, building.countdown) : soonest;
    }

    /** Moves every running timer on by the time the app was away. */
    public static void offsetTimers(long ms) {
        int step = (int) (ms * GameConfig.speed);
        for (int i = 0; i < rides.size(); i++) {
            ((Building) rides.get(i)).speedUp(step);
        }
        for (int i = 0; i < shops.size(); i++) {
            ((Building) shops.get(i)).speedUp(step);
        }
        for (int i = 0; i < persons.size(); i++) {
            ((Building) persons.get(i)).speedUp(step);
        }
        LevelManager.subtractTime(step);
        HandymanManager.reduceSlotTimes(step);
    }

    public static void pushState(int state) {
        stateStack[stateCount++] = state;
        switch (state) {
            case 2:
            case 12:
            case 15:
            case 17:
            case 21:
                // The callers choose the slot or floor after the push; the menu is filled in the
                // next tick.
                menuPending = true;
                break;
            case 3:
                // the map covers the HUD, which waits until the map is left
                ScreenManager.leaveCurrent();
                GameState.activeScene.isOverflowY();
                break;
            case 13:
                StatueController.enter();
                break;
            case 14:
                StoreManager.open(true, pendingStatus);
                break;
            case 18:
                GameConfig.dailyBonusReady = false;
                dailyBonus = new DailyBonusScreen();
                break;
            case 19:
                ScreenManager.switchView(16, -1);
                break;
        }
    }

    /** Leaves the current sub-state; its panel or menu is closed while it is still current. */
    public static void popState() {
        switch (getCurrentState()) {
            case 2:
            case 12:
            case 15:
            case 17:
            case 21:
                PartManager.reset();
                break;
            case 3:
                GameState.activeScene.isOutOfBoundsX();
                ScreenManager.switchView(0, -1);
                break;
            case 13:
                StatueController.dispose();
                break;
            case 14:
                StoreManager.close();
                break;
            case 16:
                ScreenManager.switchView(0, -1);
                break;
            case 18:
                dailyBonus.dismiss();
                dailyBonus = null;
                break;
            case 19:
                pendingState = -1;
                ScreenManager.switchView(0, -1);
                break;
            case 20:
                if (Building.movingBuilding != null) {
                    Building.movingBuilding.endMoveMode(true);
                }
                break;
        }
        if (stateCount > 0) {
            stateCount--;
        }
    }

    /** The sub-state on top of the stack, or -1 outside the game. */
    public static int getCurrentState() {
        return stateCount > 0 ? stateStack[stateCount - 1] : -1;
    }

    public static int getGameMode() {
        return getCurrentState();
    }

    /** True in plain park play, where the HUD and its account button are shown. */
    public static boolean isPlaying() {
        return gameRunning && getCurrentState() == 1;
    }

    /** True while dialogs must wait: during loading and while the camera runs an intro. */
    public static boolean isGameActive() {
        return StateMachine.currentState == 0 && (!gameRunning || (engine != null && !engine.isIdle()));
    }

    /** true stops every building and helper timer (they run at GameConfig.speed). */
    public static void setEnabled(boolean paused) {
        GameConfig.speed = paused ? 0.0f : 1.0f;
    }

    public static void setConnectingState(int state) {
        connectingState = state;
    }

    /** Tells the player the connection failed; its button leaves for the frontend (action 22). */
    public static void showConnectingDialog() {
        if (connectingState == 0) {
            connectingState = 1;
            DialogManager.createQuickDialog(StringTable.lookup(786556), true);
        }
    }

    /** After the level-up dialog, asks for a rating when LevelManager has enabled it. */
    public static void showChoice() {
        PMiPSP.DisplayAppRater(StringTable.lookup(786472), StringTable.lookup(917505), StringTable.lookup(917510), StringTable.lookup(917511));
    }

    /** Rebuilds the quest lists on the HUD. */
    public static void refreshHud() {
        if (!ScreenManager.isLoaded()) {
            return;
        }
        AdvisorListScreen advisorList = (AdvisorListScreen) ScreenManager.getView(10);
        advisorList.rebuildList();
        advisorList.markSelectedItems();
        FriendListScreen friendList = (FriendListScreen) ScreenManager.getView(6);
        friendList.reloadFriends();
        friendList.refreshItems();
    }

    /** Redraws the slot markers of every attraction, after a helper starts or ends a shift. */
    public static void refreshRides() {
        for (int i = 0; i < rides.size(); i++) {
            ((Building) rides.get(i)).updateTopSprite();
        }
        for (int i = 0; i < shops.size(); i++) {
            ((Building) shops.get(i)).updateTopSprite();
        }
    }

    /** Redraws the slot markers of the attractions standing in territory territoryId. */
    public static void refreshAt(int territoryId) {
        for (int i = 0; i < rides.size(); i++) {
            Building b = (Building) rides.get(i);
            if (GameMap.findRideSlotById(b.queuePos).getTypeId() == territoryId) {
                b.updateTopSprite();
            }
        }
        for (int i = 0; i < shops.size(); i++) {
            Building b = (Building) shops.get(i);
            if (GameMap.findRideSlotById(b.queuePos).getTypeId() == territoryId) {
                b.updateTopSprite();
            }
        }
    }

    /** Whether a placed building of item typeId has the flag bits set in its item. */
    public static boolean hasItemFlag(int typeId, int flag) {
        return hasItemFlag(rides, typeId, flag) || hasItemFlag(shops, typeId, flag) || hasItemFlag(persons, typeId, flag) || hasItemFlag(scenery, typeId, flag);
    }

    private static boolean hasItemFlag(ObjectList list, int typeId, int flag) {
        for (int i = 0; i < list.size(); i++) {
            dk.torlatro.skeleton.movement.Building b = (dk.torlatro.skeleton.movement.Building) list.get(i);
            if (b.config.id == typeId && (b.config.flags & flag) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a Resources document of world instances (the reply to a helper's collective
     * nurture) to the loaded save data, entry by local id.
     */
    public static void loadSaveFile(String json) {
        JsonParser resources = JsonParser.find(new JsonParser(json), "Resources");
        if (resources == null || saveData == null) {
            return;
        }
        ItemListParser.reset();
        JsonParser entry = resources.children();
        while (entry.next()) {
            if (entry.getKey().equals("WorldInstance")) {
                ItemListParser.load(entry.children());
            }
        }
        GameObjectState[] updated = ItemListParser.getItems();
        GameObjectState[] objects = saveData.gameObjects;
        for (int i = 0; i < updated.length; i++) {
            for (int j = 0; j < objects.length; j++) {
                if (objects[j].localId == updated[i].localId) {
                    objects[j] = updated[i];
                }
            }
        }
    }

    public static Ride getRide(int i) {
        return i < rides.size() ? (Ride) rides.get(i) : null;
    }

    public static int getRideCount() {
        return rides.size();
    }

    public static void addRide(Ride ride) {
        rides.add(ride);
    }

    public static void removeRide(Ride ride) {
        rides.removeAt(rides.indexOf(ride));
    }

    public static Shop getShop(int i) {
        return i < shops.size() ? (Shop) shops.get(i) : null;
    }

    public static int getShopCount() {
        return shops.size();
    }

    public static void addShop(Shop shop) {
        shops.add(shop);
    }

    public static void removeShop(Shop shop) {
        shops.removeAt(shops.indexOf(shop));
    }

    public static Shop findShopById(int id) {
        for (int i = 0; i < shops.size(); i++) {
            if (((Shop) shops.get(i)).getId() == id) {
                return (Shop) shops.get(i);
            }
        }
        return null;
    }

    public static StaffBuilding getPerson(int i) {
        return (StaffBuilding) persons.get(i);
    }

    public static int getPersonCount() {
        return persons.size();
    }

    public static void addPerson(StaffBuilding person) {
        persons.add(person);
    }

    public static void removePerson(StaffBuilding person) {
        persons.removeAt(persons.indexOf(person));
    }

    public static TerritoryBuilding getScenery(int i) {
        return (TerritoryBuilding) scenery.get(i);
    }

    public static int getSceneryCount() {
        return scenery.size();
    }

    public static void addScenery(TerritoryBuilding statue) {
        scenery.add(statue);
    }

    public static TrashBuilding getStaff(int i) {
        return (TrashBuilding) staff.get(i);
    }

    public static int getStaffCount() {
        return staff.size();
    }

    public static void removeGuest(Handyman guest) {
        for (int i = 0; guests != null && i < guests.length; i++) {
            if (guests[i] == guest) {
                guests[i] = null;
            }
        }
    }

    /** The ride, shop or staff building with that id, or null. */
    public static Building findBuilding(int id) {
        for (int i = 0; i < rides.size(); i++) {
            if (((Building) rides.get(i)).getId() == id) {
                return (Building) rides.get(i);
            }
        }
        for (int i = 0; i < shops.size(); i++) {
            if (((Building) shops.get(i)).getId() == id) {
                return (Building) shops.get(i);
            }
        }
        for (int i = 0; i < persons.size(); i++) {
            if (((Building) persons.get(i)).getId() == id) {
                return (Building) persons.get(i);
            }
        }
        return null;
    }

    /** The theme statue or trash can with that id, or null. */
    public static dk.torlatro.skeleton.movement.Building findObject(int id) {
        for (int i = 0; i < scenery.size(); i++) {
            if (((TerritoryBuilding) scenery.get(i)).getId() == id) {
                return (TerritoryBuilding) scenery.get(i);
            }
        }
        for (int i = 0; i < staff.size(); i++) {
            if (((TrashBuilding) staff.get(i)).getId() == id) {
                return (TrashBuilding) staff.get(i);
            }
        }
        return null;
    }
}
