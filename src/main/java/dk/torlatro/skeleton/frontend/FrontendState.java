/*
 * Runs the sign-in front end as a state machine kept entirely in static fields: start() prepares
 * resources and picks the first state, update() is called once per frame to advance the current
 * state and draw the screen, and changeState() releases what the old state owned before starting
 * the work of the new one. The normal path checks connectivity, waits for sign-in data, runs a
 * server load and a version check, asks whether a park exists for the ACCOUNT_UDID and
 * ACCOUNT_ORIGIN slots, and may offer or run a migration. It then validates the theme user,
 * redeems saved receipts and reaches the main menu, which hands off to the game through
 * StateMachine.request. Failures enter STATE_ERROR, and a positive delayTimer there rechecks
 * connectivity and resumes the state recorded before the error. onChoice reacts to dialog actions,
 * and shutdown() reverses what start() set up.
 */
package dk.torlatro.skeleton.frontend;

import com.ea.nimble.Log.Helper;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.net.RequestParam;
import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.task.AsyncRequest;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.util.StringTable;
import dk.torlatro.timing.FrameThrottle;
import dk.torlatro.timing.StateMachine;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MusicManager;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.GraphicsHelper;
import dk.torlatro.skeleton.dynamicimages.ImageManager;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.ipsp.PurchaseReceiptManager;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.quest.NurtureBatch;
import dk.torlatro.skeleton.quest.StoreManager;
import dk.torlatro.skeleton.dailybonus.ActionHandler;
import dk.torlatro.skeleton.dailybonus.DialogLayout;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.gameplay.Countdown;
import dk.torlatro.skeleton.server.ErrorInfo;
import dk.torlatro.skeleton.server.LoadMayhemVersionJob;
import dk.torlatro.skeleton.server.MigrateRequest;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.server.ThemeUserJob;
import dk.torlatro.skeleton.server.ThemeUserRequest;
import dk.torlatro.skeleton.server.VersionCheckRequest;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.HiddenWidget;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.Sprite;
import dk.torlatro.skeleton.widget.TextWidget;
import dk.torlatro.skeleton.widget.Widget;

/**
 * Every member is static, so all callers share one front end and its state persists between
 * start() and shutdown() calls.
 */
public final class FrontendState {

    /**
     * Non-null only while the migrate offer is open: created on entering
     * STATE_MIGRATE_OFFER_CHOICE, ticked and rendered by update(), and disposed by changeState()
     * when that state is left.
     */
    private static DialogLayout dialogLayout;

    /**
     * Indexed by the state constants below and used only in log text, so each new state needs an
     * entry at the same index; otherwise the stateNames lookups in changeState() throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] stateNames = {
        "STATE_DEBUG_TEST",
        "STATE_ENTRY_POINT",
        "STATE_SIGNIN",
        "STATE_SERVER_LOAD",
        "STATE_GC_LOGIN",
        "STATE_SERVER_VERSION",
        "STATE_CHECK_EXISTS_UDID_PARK",
        "STATE_CHECK_EXISTS_ORIGIN_PARK",
        "STATE_ORIGIN_FAIL",
        "STATE_ERROR",
        "STATE_DIALOG_CHOICE",
        "STATE_MIGRATE_CHOICE",
        "STATE_MIGRATE_UDID",
        "STATE_VALIDATE_SESSION",
        "STATE_REDEEM_UNUSED_RECEIPTS",
        "STATE_MAINMENU",
        "STATE_ORIGIN_DIALOG_OPEN",
        "STATE_WAIT_FOR_LOGOUT"
    };
    /**
     * State ids, passed to changeState() and goTo() and used as indices into stateNames.
     */
    private static final int STATE_DEBUG_TEST = 0;
    private static final int STATE_ENTRY_POINT = 1;
    private static final int STATE_SIGNIN = 2;
    private static final int STATE_SERVER_LOAD = 3;
    private static final int STATE_GC_LOGIN = 4;
    private static final int STATE_SERVER_VERSION = 5;
    private static final int STATE_UDID_PARK_EXISTS = 6;
    private static final int STATE_ORIGIN_PARK_EXISTS = 7;
    private static final int STATE_ORIGIN_FAIL = 8;
    private static final int STATE_ERROR = 9;
    private static final int STATE_DIALOG_CHOICE = 10;
    private static final int STATE_MIGRATE_OFFER_CHOICE = 11;
    private static final int STATE_MIGRATE_PROCEDURE = 12;
    private static final int STATE_THEMEUSER_VALIDATE = 13;
    private static final int STATE_RECEIPT_REDEMPTION = 14;
    private static final int STATE_MAINMENU = 15;
    private static final int STATE_ORIGIN_DIALOG_OPEN = 16;
    private static final int STATE_WAIT_FOR_LOGOUT = 17;

    /**
     * Slot indices into StoreManager.lastAccountState. They are also compared with
     * PMiPSP.getAccountState(), whose return value is used directly as the slot index during
     * validation and at the main menu.
     */
    private static final int ACCOUNT_UDID = 3;
    private static final int ACCOUNT_ORIGIN = 4;

    /**
     * The current state; only changeState() writes it.
     */
    private static int state = STATE_ENTRY_POINT;

    /**
     * Last offline dialog that was created, kept so showOfflineDialog() can see whether it is
     * still queued before queueing another.
     */
    private static AlertDialog2 alertDialog = null;

    /**
     * Root of the main-menu overlay built on entering STATE_MAINMENU; update() ticks it, and it is
     * disposed when the main menu is left or in shutdown().
     */
    private static HiddenWidget hiddenWidget = null;
    /**
     * Message label inside the overlay; layoutMenu() reads its text height to size every ancestor.
     */
    private static TextWidget textWidget = null;
    private static Button2 button = null;

    /**
     * True from start() until shutdown().
     */
    public static boolean suspended = false;
    private static boolean unusedFlag = false;
    private static boolean autoSignIn = true;
    private static boolean unusedToggle = false;
    private static boolean unusedAlt = false;
    private static int unusedCounter = 0;
    /**
     * Reset to 0 by every changeState() and increased by Main.clampedDelta on each update().
     * STATE_SIGNIN gives up once it passes 30000, and STATE_WAIT_FOR_LOGOUT stops waiting once it
     * passes 10000.
     */
    private static int stateTimer = 0;
    /**
     * Counts auto-login retries made on entering STATE_SIGNIN; start() resets it, and so does the
     * third attempt.
     */
    private static int retryCount = 0;
    /**
     * While positive, update() does no state handling and only counts this down by
     * Main.effectiveDelta. At zero it rechecks connectivity: online in STATE_ERROR resumes
     * previousState, and offline (re)enters STATE_ERROR with a fresh 1000. A delay set together
     * with goTo(STATE_ERROR) therefore acts as an automatic retry.
     */
    private static int delayTimer = 0;

    /**
     * Background work owned by single states: each reference is set when its state is entered,
     * polled by update() while that state is current, and set to null by changeState() when the
     * state is left.
     */
    private static AsyncTask2 themeUserTask = null;
    private static AsyncTask2 validateTask = null;
    private static AsyncRequest migrateRequest = null;
    private static AsyncTask2 serverLoadRequest = null;
    private static AsyncTask2 versionCheckTask = null;

    /**
     * State entered after a successful theme-user validation. It is written only when
     * changeState() receives a return state other than -1, so a retry keeps the target given
     * first.
     */
    private static int validateReturnState = -1;

    /**
     * Read only in STATE_GC_LOGIN; when it is null, that state moves straight on to the version
     * check.
     */
    private static EventHandler eventHandler = null;
    /**
     * State to resume after an automatic recovery from STATE_ERROR. It is recorded only on the
     * first entry into STATE_ERROR.
     */
    private static int previousState = STATE_ENTRY_POINT;

    /**
     * Reverses start(): clears the suspended flag, unloads the same image range start() loaded,
     * re-enables DataReader, disposes the menu widgets and shows the overlay again.
     */
    public static void shutdown() {
        suspended = false;
        Draw.unloadImages(1375, 11);
        DataReader.enabled = true;
        if (hiddenWidget != null) {
            hiddenWidget.dispose();
            hiddenWidget = null;
        }
        if (button != null) {
            button.dispose();
            button = null;
        }
        Logger.setOverlay(true);
        PMiPSP.getIAMessage();
    }

    /**
     * Opens the front end. Mode 1 begins in STATE_WAIT_FOR_LOGOUT, which waits for a logout to
     * finish, and any other mode begins at STATE_ENTRY_POINT. Both leave delayTimer untouched, so
     * a delay left from an earlier session still gates the first frames.
     */
    public static void start(int mode) {
        // Keeps calling resume until Main no longer reports paused, so the front end never starts
        // while the main loop is paused.
        while (Main.isPaused()) {
            Main.resume();
        }
        Main.needsResume = true;
        // A fresh session gets the full set of auto-login retries in STATE_SIGNIN.
        retryCount = 0;
        Logger.setOverlay(false);
        suspended = true;
        Draw.loadImages(1375, 11);
        // DataReader stays disabled while the front end runs; shutdown() turns it back on.
        DataReader.enabled = false;
        if (mode == 1) {
            autoSignIn = false;
            changeState(STATE_WAIT_FOR_LOGOUT, -1);
        } else {
            changeState(STATE_ENTRY_POINT, -1);
        }
        // Starts a version-loading job in the background; the task is not kept in a field, so
        // nothing here polls it.
        ThemeParkSoap soap = NetworkMessageManager.getAuthState();
        AsyncTask2 task = new AsyncTask2();
        task.setJob(new LoadMayhemVersionJob(soap));
        task.start();
    }

    /**
     * Runs in three steps: log the transition, clean up after the state being left, then record
     * the new state and run its entry work. The entry work may call goTo() again, and that nested
     * call finishes completely before this one returns. returnState only matters when entering
     * STATE_THEMEUSER_VALIDATE; every other caller passes -1.
     */
    private static void changeState(int newState, int returnState) {
        // The log is written before state changes, so it reads old -> new.
        GameLog.log(new LogEvent(32768L, "STATE: " + stateNames[state] + "\t -> \t" + stateNames[newState]));
        Logger.flush();
        stateTimer = 0;
        // Releases what the state being left owns, so a later entry starts new requests rather
        // than reading stale results.
        switch (state) {
            case STATE_SERVER_LOAD:
                serverLoadRequest = null;
                break;
            case STATE_SERVER_VERSION:
                versionCheckTask = null;
                break;
            case STATE_UDID_PARK_EXISTS:
            case STATE_ORIGIN_PARK_EXISTS:
                themeUserTask = null;
                break;
            case STATE_MIGRATE_OFFER_CHOICE:
                // Disposes the migrate panel and clears every reference to it, so update() stops
                // rendering it once dialogLayout is null.
                if (dialogLayout != null) {
                    DialogLayout layout = dialogLayout;
                    layout.panel.dispose();
                    layout.panel = null;
                    layout.contentPanel = null;
                    layout.scrollBar = null;
                    layout.leftButton = null;
                    layout.rightButton = null;
                    dialogLayout = null;
                    break;
                }
                // without an open layout this continues with the main menu cleanup
            case STATE_MAINMENU:
                Logger.setOverlay(false);
                if (hiddenWidget != null) {
                    hiddenWidget.dispose();
                    hiddenWidget = null;
                }
                break;
            case STATE_MIGRATE_PROCEDURE:
                migrateRequest = null;
                break;
            case STATE_THEMEUSER_VALIDATE:
                validateTask = null;
                // A failed validation that falls into STATE_ERROR also asks for another
                // auto-login, so the retried validation runs on a fresh sign-in.
                if (newState == STATE_ERROR) {
                    PMiPSP.RetryAutoLogin();
                }
                break;
        }
        // Only the first step into STATE_ERROR records where to return. For example, leaving
        // STATE_SERVER_VERSION for STATE_ERROR stores 5, and a later changeState(STATE_ERROR) from
        // the offline recheck keeps 5.
        if (newState == STATE_ERROR && state != STATE_ERROR) {
            previousState = state;
        }
        state = newState;
        switch (state) {
            case STATE_GC_LOGIN:
                break;
            case STATE_SIGNIN:
                // When not already logging in and the account state is 2, the first and second
                // entries retry auto-login with a 500 delay. The third sets retryCount to 3,
                // resets it to 0 and moves to STATE_ORIGIN_FAIL after a 5000 delay. Because that
                // delay is set first, STATE_ORIGIN_FAIL only shows its dialog once the delay has
                // run out.
                if (!PMiPSP.IsLoggingIn() && PMiPSP.getAccountState() == 2) {
                    if (++retryCount < 3) {
                        PMiPSP.RetryAutoLogin();
                        delayTimer = 500;
                        break;
                    }
                    retryCount = 0;
                    delayTimer = 5000;
                    goTo(STATE_ORIGIN_FAIL);
                }
                break;
            case STATE_ENTRY_POINT:
                // Refreshes the network status first. The 500 delay then holds off update() from
                // handling this state until the status has been checked again.
                PMiPSP.checkNetworkStatus();
                PMiPSP.CheckIfConnectedToInternet();
                delayTimer = 500;
                // Offline: queue the offline dialog, move to STATE_ERROR (recording
                // STATE_ENTRY_POINT as previousState), set a 1000 recheck delay, and return so the
                // slot resets below are skipped.
                if (PMiPSP.getInternetState() == 0 || !PMiPSP.isConnectedToInternet) {
                    showOfflineDialog();
                    goTo(STATE_ERROR);
                    delayTimer = 1000;
                    return;
                }
                // Each cached slot gets park state 0, which validation treats as unknown, until
                // the park-exists states write 1 or 2 for it again.
                if (StoreManager.lastAccountState.getValue(ACCOUNT_UDID) != null) {
                    StoreManager.lastAccountState.setState(ACCOUNT_UDID, 0);
                }
                if (StoreManager.lastAccountState.getValue(ACCOUNT_ORIGIN) != null) {
                    StoreManager.lastAccountState.setState(ACCOUNT_ORIGIN, 0);
                    break;
                }
                break;
            case STATE_SERVER_LOAD: {
                // The request result is polled in update() under STATE_SERVER_LOAD.
                ThemeParkSoap soap = NetworkMessageManager.getAuthState();
                AsyncTask2 task = new AsyncTask2();
                task.setJob(new ThemeUserRequest(soap));
                serverLoadRequest = task;
                task.start();
                break;
            }
            case STATE_ORIGIN_FAIL:
                Logger.error("Frontend failure STATE_ORIGIN_FAIL");
                Logger.flush();
                break;
            case STATE_ERROR:
                break;
            case STATE_UDID_PARK_EXISTS:
            case STATE_ORIGIN_PARK_EXISTS: {
                // One case serves both park checks: the state being entered picks the slot, and
                // that slot's cached value and countdown go into the query.
                int slot = state == STATE_UDID_PARK_EXISTS ? ACCOUNT_UDID : ACCOUNT_ORIGIN;
                ThemeParkSoap soap = NetworkMessageManager.getAuthState();
                String parkName = StoreManager.lastAccountState.getValue(slot);
                Countdown countdown = StoreManager.lastAccountState.getSlot(slot);
                AsyncTask2 task = new AsyncTask2();
                task.setJob(new ThemeUserJob(soap, parkName, 0, countdown));
                themeUserTask = task;
                task.start();
                break;
            }
            case STATE_MIGRATE_OFFER_CHOICE: {
                // The panel is built from both cached slots. update() ticks it for the user's
                // choice and renders it on top of the screen.
                dialogLayout = new DialogLayout(StoreManager.lastAccountState.firstSlot, StoreManager.lastAccountState.secondSlot);
                break;
            }
            case STATE_MIGRATE_PROCEDURE: {
                boolean linkStateCorrect = false;
                ThemeParkSoap soap = NetworkMessageManager.getAuthState();
                String udidMayhemId = StoreManager.lastAccountState.getValue(ACCOUNT_UDID);
                // The migrate request is told whether the ACCOUNT_ORIGIN slot already has park
                // state 2, which update() writes when a park was found.
                if (StoreManager.lastAccountState.getState(ACCOUNT_ORIGIN) == 2) {
                    linkStateCorrect = true;
                }
                AsyncRequest req = new AsyncRequest();
                req.setJob(new MigrateRequest(soap, udidMayhemId, true, linkStateCorrect));
                migrateRequest = req;
                migrateRequest.start();
                break;
            }
            case STATE_THEMEUSER_VALIDATE: {
                boolean status = true;
                // Validation proceeds only when the cached value for the current account type
                // equals the current ID and its park state is known (not 0). Otherwise it shows an
                // error dialog and goes to STATE_ERROR with no delay, so it waits for a dialog
                // action.
                if (!StoreManager.lastAccountState.getValue(PMiPSP.getAccountState()).equals(PMiPSP.GetMayhemID())) {
                    Logger.error("Error: Cached account info is out of sync with PMiPSP! Cached mayhem ID differs to current mayhem ID or account type has unexpectantly changed. ");
                    status = false;
                }
                if (StoreManager.lastAccountState.getState(PMiPSP.getAccountState()) == 0) {
                    Logger.error("Error: unknown park state.");
                    status = false;
                }
                if (status) {
                    // Park state 1 sends job mode 1; any other known state sends mode 2.
                    boolean udidPark = StoreManager.lastAccountState.getState(PMiPSP.getAccountState()) == 1;
                    ThemeParkSoap soap = NetworkMessageManager.getAuthState();
                    String mayhemId = PMiPSP.GetMayhemID();
                    Countdown countdown = StoreManager.lastAccountState.getSlot(PMiPSP.getAccountState());
                    AsyncTask2 task = new AsyncTask2();
                    task.setJob(new ThemeUserJob(soap, mayhemId, udidPark ? 1 : 2, countdown));
                    validateTask = task;
                    validateTask.start();
                    // A retry from STATE_ERROR passes -1 and keeps the return state given first.
                    if (returnState != -1) {
                        validateReturnState = returnState;
                    }
                    break;
                }
                DialogManager.createDefaultDialog(StringTable.lookup(786474), StringTable.lookup(786502), null, 39, -1, true, true);
                goTo(STATE_ERROR);
                break;
            }
            case STATE_SERVER_VERSION: {
                // Joins the version parts with dots, for example {1, 2, 3} becomes "1.2.3", with
                // no dot after the last part.
                int[] curVersion = Logger.getVersion();
                String msg = "";
                for (int i = 0; i < curVersion.length; i++) {
                    msg = msg + curVersion[i];
                    msg = msg + (i < curVersion.length - 1 ? "." : "");
                }
                GameLog.log(new LogEvent(8192L, "Client version: " + msg, true));
                ThemeParkSoap soap = NetworkMessageManager.getAuthState();
                int[] version = Logger.getVersion();
                AsyncTask2 task = new AsyncTask2();
                task.setJob(new VersionCheckRequest(soap, version));
                versionCheckTask = task;

                versionCheckTask.start();
                break;
            }
            case STATE_RECEIPT_REDEMPTION: {
                // Redemption runs in the background; update() stays in this state until it
                // finishes and no dialogs are left.
                Helper.LOGDS("StoreFrontend", "PurchaseReceiptManager startRedeem.");
                PurchaseReceiptManager.startRedeemSavedReceipts();
                break;
            }
            case STATE_MAINMENU: {
                // ACCOUNT_ORIGIN accounts get a string whose first placeholder is replaced with
                // the username; every other account type gets a fixed string.
                String message = StoreManager.getAccountState() == ACCOUNT_ORIGIN ? GameUtils.replaceFirstPlaceholder(StringTable.lookup(917506), PMiPSP.GetUsername()) : StringTable.lookup(917508);
                // The overlay nests the text in originText inside originTitle, and the logo inside
                // logoContainer; both containers hang under hiddenWidget.
                AnimatedWidget originTitle = new AnimatedWidget(false, MenuRenderer.hoverFrames, 0xff, 0, 0, 0, 0);
                AnimatedWidget originText = new AnimatedWidget(false, MenuRenderer.pressedFrames, 0xff, 0, 0, 0, 0);
                textWidget = new TextWidget(0, 0, 0, 0, 0, message, 5);
                originText.addChild(textWidget);
                originTitle.addChild(originText);

                Sprite logo = new Sprite(1385, 0, 0);
                AnimatedWidget logoContainer = new AnimatedWidget(false, MenuRenderer.hoverFrames, 0xff, 0, 0, 0, 0);
                logoContainer.setColor(1, 1);
                logoContainer.addChild(logo);

                hiddenWidget = new HiddenWidget();
                hiddenWidget.addChild(originTitle);
                hiddenWidget.addChild(logoContainer);
                hiddenWidget.setVisible(true);

                // The logo sits PADDING inside its container, and the container is the logo width
                // plus PADDING on each side, right-aligned with a PADDING margin from the canvas
                // edge.
                logo.setLocalX(MenuRenderer.PADDING);
                logoContainer.setWidth(logo.getWidth() + MenuRenderer.PADDING * 2);

                logoContainer.setLocalX(Canvas2.width - logoContainer.getWidth() - MenuRenderer.PADDING);

                textWidget.setLocalX(MenuRenderer.PADDING);
                originText.setLocalX(MenuRenderer.PADDING * 2);
                originTitle.setLocalX(MenuRenderer.PADDING);
                // The title spans the gap between its own left edge and the logo container, less
                // PADDING. For example, with getLeft() values 404 and 4 and PADDING 4, the title
                // is 396 wide, originText is 396 - 16 = 380, and the text is 380 - 8 = 372.
                originTitle.setWidth((logoContainer.getLeft() - originTitle.getLeft()) - MenuRenderer.PADDING);
                originText.setWidth(originTitle.getWidth() - MenuRenderer.PADDING * 4);

                textWidget.setWidth(originText.getWidth() - MenuRenderer.PADDING * 2);

                int bottom = -(MenuRenderer.PADDING * 3);
                logoContainer.setOffset(0, bottom, 0, MenuRenderer.PADDING * 3);
                originTitle.setOffset(0, bottom, 0, MenuRenderer.PADDING * 3);
                logo.setLocalY(MenuRenderer.PADDING);
                logoContainer.setHeight(logo.getHeight() + MenuRenderer.PADDING * 2);

                logoContainer.setLocalY(0);
                textWidget.setLocalY(MenuRenderer.PADDING);
                originText.setLocalY(MenuRenderer.PADDING);
                originTitle.setLocalY(0);

                // Runs after every child is attached and every width is set, because it walks up
                // from textWidget through its parents to set their heights.
                layoutMenu();

                // The overlay is shown while the main menu is up; leaving STATE_MAINMENU turns it
                // off again.
                Logger.setOverlay(true);
                break;
            }
        }
    }

    /** The no-connection dialog, queued only while it is not already queued or showing. */
    private static void showOfflineDialog() {
        if (!DialogManager.isQueued(alertDialog)) {
            alertDialog = DialogManager.createDefaultDialog(StringTable.lookup(786516), StringTable.lookup(786502), null, 39, -1, true, true);
        }
    }

    /**
     * Uses the same log category as the state-transition messages.
     */
    private static void log(String message) {
        GameLog.log(new LogEvent(32768L, message));
    }

    /**
     * Runs one frame in order: advance timers, sync the overlay with dialog visibility, tick
     * images, dialogs, music and the menu overlay, then either count down delayTimer or handle the
     * current state, and finally draw and throttle the frame.
     */
    public static void update() {
        stateTimer += Main.clampedDelta;
        Main.refresh();
        // The overlay is on whenever dialogs exist or the store has requested its UI, and off
        // otherwise. It is only switched when its current visibility differs.
        if ((DialogManager.hasDialogs() || StoreManager.originUiRequested) && !Logger.isOverlayShown()) {
            Logger.setOverlay(true);
        } else if (!DialogManager.hasDialogs() && !StoreManager.originUiRequested && Logger.isOverlayShown()) {
            Logger.setOverlay(false);
        }
        ImageManager.updateAll();
        DialogManager.closeActiveDialog();
        // STATE_DEBUG_TEST skips all logic and only draws the test screen below.
        if (state != STATE_DEBUG_TEST) {
            MusicManager.update();
            if (hiddenWidget != null) {
                hiddenWidget.tick();
            }
            if (delayTimer > 0) {
                delayTimer -= (int) Main.effectiveDelta;
                if (delayTimer <= 0) {
                    delayTimer = 0;
                    PMiPSP.checkNetworkStatus();
                    PMiPSP.CheckIfConnectedToInternet();
                    if (PMiPSP.getInternetState() != 0 && PMiPSP.isConnectedToInternet) {
                        // Coming back online only leaves STATE_ERROR. In any other state the
                        // expired delay just lets state handling resume on the next frame.
                        if (state == STATE_ERROR) {
                            changeState(previousState, -1);
                        }
                    } else {
                        showOfflineDialog();
                        changeState(STATE_ERROR, -1);
                        delayTimer = 1000;
                    }
                }
            } else {
                // Any state other than STATE_ERROR drops to it as soon as the connection is
                // reported lost. The switch below then finds STATE_ERROR, which has no case and
                // does nothing.
                if (state != STATE_ERROR && (PMiPSP.getInternetState() == 0 || !PMiPSP.isConnectedToInternet)) {
                    showOfflineDialog();
                    changeState(STATE_ERROR, -1);
                    delayTimer = 1000;
                }
                switch (state) {
                    case STATE_ENTRY_POINT:
                        // Advances when the internet state is anything but -1 and a connection is
                        // reported; otherwise it shows the offline dialog and rechecks after 1000.
                        if (PMiPSP.getInternetState() != -1 && PMiPSP.isConnectedToInternet) {
                            changeState(STATE_SIGNIN, -1);
                            break;
                        }
                        showOfflineDialog();
                        changeState(STATE_ERROR, -1);
                        delayTimer = 1000;
                        break;
                    case STATE_SIGNIN:
                        // Fails after 30000 of stateTimer. Once data is available, a null ID fails
                        // with a 5000 delay, and a UDID or ORIGIN account moves on to the server
                        // load. Any other account type keeps waiting until the timeout.
                        if (stateTimer > 30000) {
                            changeState(STATE_ORIGIN_FAIL, -1);
                        } else if (PMiPSP.isDataAvailable()) {
                            if (PMiPSP.GetMayhemID() == null) {
                                GameLog.log(new LogEvent(32768L, "Sign in failed due to null mayhem ID."));
                                delayTimer = 5000;
                                Helper.LOGDS("StateFrontend", "PMiPSP.GetMayhemID() == null");
                                changeState(STATE_ORIGIN_FAIL, -1);
                            } else if (PMiPSP.getAccountState() == ACCOUNT_UDID || PMiPSP.getAccountState() == ACCOUNT_ORIGIN) {
                                GameLog.log(new LogEvent(32768L, "SIGNED IN WITH " + (PMiPSP.getAccountState() == ACCOUNT_UDID ? "UDID" : "ORIGIN") + " mayhemID:" + PMiPSP.GetMayhemID()));
                                NetworkMessageManager.getAuthState().initParams();
                                Helper.LOGDS("StateFrontend", "PMiPSP.getAccountState() == PMiPSP.ACCOUNT_UDID");
                                goTo(STATE_SERVER_LOAD);
                            }
                        }
                        break;
                    case STATE_SERVER_LOAD:
                        // A transport failure takes the fallback path (an error dialog, a 10000
                        // recheck delay and opening the sign-in window). A response with an
                        // "error" key shows an error dialog and rechecks after 30000. Anything
                        // else proceeds to the version check.
                        if (serverLoadRequest != null && serverLoadRequest.isFinished()) {
                            if (!serverLoadRequest.isSuccessful()) {
                                Logger.warning("Server load message failed. Error Code:" + serverLoadRequest.getErrorCode() + " Msg:" + serverLoadRequest.getErrorMessage());
                                showOriginFallback();
                                break;
                            }
                            JsonParser data = new JsonParser(serverLoadRequest.result);
                            log("Server load response...\n" + serverLoadRequest.result + "\n...Server load response");
                            if (JsonParser.find(data, "error") != null) {
                                log("Server load error detected");
                                DialogManager.showGameplayError(StringTable.lookup(786457), StringTable.lookup(786472), null, 39, -1, true);
                                delayTimer = 30000;
                                goTo(STATE_ERROR);
                                break;
                            }
                            log("Server load check passed!");
                            goTo(STATE_SERVER_VERSION);
                        }
                        break;
                    case STATE_GC_LOGIN:
                        if (eventHandler != null) {
                            if (eventHandler.isFinished()) {
                                goTo(STATE_SERVER_VERSION);
                                eventHandler = null;
                            }
                            break;
                        }
                        goTo(STATE_SERVER_VERSION);
                        break;
                    case STATE_SERVER_VERSION:
                        // Three outcomes. A successful response with no parsed error checks the
                        // UDID park first when a UDID value is cached, otherwise the ORIGIN park.
                        // A parsed error shows a dialog with action 35 and sets no delay, so only
                        // that action leaves STATE_ERROR. A transport failure rechecks after 5000,
                        // and previousState re-enters this state with a new request.
                        if (versionCheckTask.isFinished()) {
                            if (versionCheckTask.isSuccessful()) {
                                ErrorInfo error = ThemeParkSoap.parseError(versionCheckTask.result, false);
                                if (error == null) {
                                    GameLog.log(new LogEvent(4096L, "Client/server version matches", true));
                                    if (StoreManager.lastAccountState.getValue(ACCOUNT_UDID) != null) {
                                        goTo(STATE_UDID_PARK_EXISTS);
                                    } else {
                                        goTo(STATE_ORIGIN_PARK_EXISTS);
                                    }
                                    break;
                                }
                                GameLog.log(new LogEvent(4096L, "Error getting server version :" + error.describe(), true));
                                DialogManager.createDefaultDialog(StringTable.lookup(786468), StringTable.lookup(786467), null, -1, 35, false, true);
                                goTo(STATE_ERROR);
                                break;
                            }
                            GameLog.log(new LogEvent(4096L, "Error getting server version :" + versionCheckTask.getErrorCode() + " - " + versionCheckTask.getErrorMessage()));
                            DialogManager.createDefaultDialog(StringTable.lookup(786474), StringTable.lookup(786469), null, 39, -1, false, true);
                            delayTimer = 5000;
                            goTo(STATE_ERROR);
                        }
                        break;
                    case STATE_UDID_PARK_EXISTS:
                    case STATE_ORIGIN_PARK_EXISTS:
                        // Waits for the query. A failure shows its message and code and rechecks
                        // after 5000, which re-enters the same park-exists state and sends a new
                        // query.
                        if (!themeUserTask.isFinished()) {
                            break;
                        }
                        int slot = state == STATE_UDID_PARK_EXISTS ? ACCOUNT_UDID : ACCOUNT_ORIGIN;
                        if (!themeUserTask.isSuccessful()) {
                            DialogManager.showGameplayError(themeUserTask.getErrorMessage() + "\nError Code: " + themeUserTask.getErrorCode(), "Theme Park", null, 28, -1, true);
                            delayTimer = 5000;
                            goTo(STATE_ERROR);
                            break;
                        }
                        boolean flag = false;
                        // Any result other than the exact string "false" counts as a park.
                        if (!themeUserTask.result.equals("false")) {
                            flag = true;
                        }
                        // park state: 2 = park exists, 1 = no park
                        StoreManager.lastAccountState.setState(slot, flag ? 2 : 1);
                        StoreManager.saveAccount();
                        if (flag) {
                            GameLog.log(new LogEvent(32768L, "User has park :" + stateNames[state]));
                        } else {
                            GameLog.log(new LogEvent(32768L, "User DOESNT have park :" + stateNames[state]));
                        }
                        // From the UDID check: an ORIGIN account goes on to check the ORIGIN park.
                        // A UDID sign-in with a cached ORIGIN value waits in
                        // STATE_ORIGIN_DIALOG_OPEN for a new sign-in. Otherwise it validates and
                        // then redeems receipts.
                        if (state == STATE_UDID_PARK_EXISTS) {
                            if (PMiPSP.getAccountState() == ACCOUNT_ORIGIN) {
                                goTo(STATE_ORIGIN_PARK_EXISTS);
                            } else if (StoreManager.lastAccountState.getValue(ACCOUNT_ORIGIN) != null) {
                                GameLog.log(new LogEvent(32768L, "Signed in with UDID but have used origin before. forcing Origin login."));
                                StoreManager.checkInternet();
                                goTo(STATE_ORIGIN_DIALOG_OPEN);
                            } else {
                                changeState(STATE_THEMEUSER_VALIDATE, STATE_RECEIPT_REDEMPTION);
                            }
                        } else if (StoreManager.lastAccountState.getValue(ACCOUNT_UDID) == null || StoreManager.lastAccountState.getState(ACCOUNT_UDID) == 1) {
                            changeState(STATE_THEMEUSER_VALIDATE, STATE_RECEIPT_REDEMPTION);
                        } else if (StoreManager.lastAccountState.getState(ACCOUNT_ORIGIN) != 2) {
                            GameLog.log(new LogEvent(32768L, "Forcing a migrate from the UDID park to the empty Origin account"));
                            changeState(STATE_THEMEUSER_VALIDATE, STATE_MIGRATE_PROCEDURE);
                        } else if (StoreManager.lastAccountState.getValue(ACCOUNT_UDID).equals(StoreManager.lastAccountState.getValue(ACCOUNT_ORIGIN))) {
                            GameLog.log(new LogEvent(32768L, "Server side migration occured. UDID mayhemID is now associated with the Origin MayhemID"));
                            StoreManager.lastAccountState.setState(ACCOUNT_UDID, 1);
                            StoreManager.lastAccountState.setState(ACCOUNT_ORIGIN, 2);
                            StoreManager.lastAccountState.setValue(ACCOUNT_UDID, null);
                            StoreManager.saveAccount();
                            DialogManager.createDefaultDialog(StringTable.lookup(786525), StringTable.lookup(786472), null, 39, -1, true, true);
                            goTo(STATE_DIALOG_CHOICE);
                        } else {
                            GameLog.log(new LogEvent(32768L, "Signed in with Origin, but has UDID park too - does the user want to migrate the UDID park or wipe it and continue the Origin park?"));
                            goTo(STATE_MIGRATE_OFFER_CHOICE);
                        }
                        break;
                    case STATE_ORIGIN_FAIL:
                        // Runs for one frame: it queues the failure dialog and moves to
                        // STATE_ERROR with no new delay, so a dialog action has to restart the
                        // flow.
                        DialogManager.createDefaultDialog(StringTable.lookup(786470), StringTable.lookup(786469), null, 39, -1, false, true);
                        goTo(STATE_ERROR);
                        break;
                    case STATE_DIALOG_CHOICE:
                        break;
                    case STATE_MIGRATE_OFFER_CHOICE:
                        // tick() returns the chosen action. Only actions 41 (migrate) and 42
                        // (discard the UDID park) are forwarded, and onChoice handles those same
                        // two actions.
                        int choice = dialogLayout.panel.tick();
                        if (choice == 42 || choice == 41) {
                            ActionHandler.handleAction(choice, null);
                        }
                        break;
                    case STATE_MIGRATE_PROCEDURE:
                        if (!migrateRequest.isFinished()) {
                            break;
                        }
                        if (migrateRequest.isSuccessful()) {
                            // The task result is the MigrateRequest job itself, read for its
                            // status. Statuses 1 and 4 count as success, each with its own
                            // message, and both clear the UDID slot and save it.
                            MigrateRequest req = (MigrateRequest) migrateRequest.result;
                            switch (req.status) {
                                case 4:
                                case 1:
                                    if (req.status == 1) {
                                        DialogManager.createDefaultDialog(StringTable.lookup(786525), StringTable.lookup(786472), null, 39, -1, true, true);
                                    } else {
                                        DialogManager.createDefaultDialog(StringTable.lookup(786526), StringTable.lookup(786472), null, 39, -1, true, true);
                                    }
                                    StoreManager.lastAccountState.setState(ACCOUNT_UDID, 1);
                                    StoreManager.lastAccountState.setValue(ACCOUNT_UDID, null);
                                    StoreManager.saveAccount();
                                    break;
                                default:
                                    GameLog.log(new LogEvent(4096L, "Migration failed " + req.result.describe()));
                                    DialogManager.createDefaultDialog(StringTable.lookup(786528), StringTable.lookup(786472), null, 39, -1, true, true);
                                    break;
                            }
                        } else {
                            GameLog.log(new LogEvent(4096L, "Migration failed " + migrateRequest.getErrorMessage()));
                            DialogManager.createDefaultDialog(StringTable.lookup(786528), StringTable.lookup(786472), null, 39, -1, true, true);
                        }
                        // Every outcome ends in STATE_DIALOG_CHOICE, which has no per-frame work
                        // and waits for onChoice to react to the dialog just queued.
                        goTo(STATE_DIALOG_CHOICE);
                        break;
                    case STATE_THEMEUSER_VALIDATE:
                        if (!validateTask.isFinished()) {
                            break;
                        }
                        if (validateTask.isSuccessful()) {
                            JsonParser json = new JsonParser(validateTask.result);
                            json = JsonParser.find(json, "ThemeUser");
                            // The ThemeUser fields are copied into GameConfig only when that
                            // object is present and no daily bonus has been marked ready yet, so a
                            // retried validation does not overwrite them.
                            if (!(json == null || GameConfig.dailyBonusReady)) {
                                json = json.children();
                                while (json.next()) {
                                    String name = json.getKey();
                                    if (name.equals("dailyBonusCash")) {
                                        GameConfig.frame = Integer.parseInt(json.getValue());
                                    } else if (name.equals("dailyBonusSuperTickets")) {
                                        GameConfig.tick = Integer.parseInt(json.getValue());
                                    } else if (name.equals("dailyBonusVoucher")) {
                                        GameConfig.selectedIndex = Integer.parseInt(json.getValue());
                                    } else if (name.equals("userDaysInARow")) {
                                        GameConfig.phase = Integer.parseInt(json.getValue());
                                        // the sign bit carries a separate flag
                                        if ((GameConfig.phase & Integer.MIN_VALUE) != 0) {
                                            GameConfig.muted = true;
                                            GameConfig.phase -= Integer.MIN_VALUE;
                                        }
                                        while (GameConfig.phase > 28) {
                                            GameConfig.phase -= 28;
                                        }
                                    } else if (name.equals("remainingFriendInvites")) {
                                        GameConfig.bufferIndex = Integer.parseInt(json.getValue());
                                    } else if (name.equals("themeUserId")) {
                                        String troll = json.getValue();
                                        // An empty id keeps the current themeUserId and request
                                        // parameter unchanged.
                                        if (!"".equals(troll)) {
                                            NetworkMessageManager.getAuthState().themeUserId = troll;
                                            NetworkMessageManager.getAuthState().params[5] = new RequestParam("themeuserid", troll);
                                        }
                                    }
                                }
                                // The bonus is ready only for a nonzero day count that comes with
                                // some reward: cash above 0, super tickets above 0, or a voucher
                                // other than -1.
                                if (GameConfig.phase != 0 && (GameConfig.frame > 0 || GameConfig.tick > 0 || GameConfig.selectedIndex != -1)) {
                                    GameConfig.dailyBonusReady = true;
                                }
                            }
                            // Goes to the return state given on first entry, for example
                            // STATE_RECEIPT_REDEMPTION or STATE_MIGRATE_PROCEDURE.
                            goTo(validateReturnState);
                            break;
                        }
                        // On failure, leaving for STATE_ERROR triggers RetryAutoLogin in
                        // changeState(). After the 5000 delay this state is re-entered with -1, so
                        // the saved return state is kept.
                        GameLog.log(new LogEvent(4096L, "Could not validate session"));
                        DialogManager.createDefaultDialog(StringTable.lookup(786474), StringTable.lookup(786469), null, 39, -1, false, false);
                        delayTimer = 5000;
                        goTo(STATE_ERROR);
                        break;
                    case STATE_RECEIPT_REDEMPTION:
                        // Pumps the batch queue, the head network message and the receipt manager
                        // every frame. It moves to the main menu only when redemption is done and
                        // no dialog is active or pending.
                        NurtureBatch.update();
                        NetworkMessageManager.processHead();
                        PurchaseReceiptManager.update();
                        if (PurchaseReceiptManager.isRedeemingSavedReceipts() || DialogManager.hasActiveDialog() || DialogManager.hasPendingDialogs()) {
                            break;
                        }
                        goTo(STATE_MAINMENU);
                        break;
                    case STATE_MAINMENU:
                        // A store account state of 2 while not logging in restarts the whole flow.
                        // Otherwise the park state of the current slot picks the game: 1 starts a
                        // new game (flag 0) and 2 a saved one (flag 60). Any other value shows an
                        // error and rechecks after 5000.
                        if (!StoreManager.isLoggingIn() && StoreManager.getAccountState() == 2) {
                            goTo(STATE_ENTRY_POINT);
                            return;
                        }
                        switch (StoreManager.lastAccountState.getState(PMiPSP.getAccountState())) {
                            case 0:
                                GameLog.log(new LogEvent(16384L, "Error - something has changed the park state cache to UNKNOWN. We should know if a park exists by this point - has PMiPSP logged in a second time and reset it through EAGame.UserLoggedIn()?", true));
                                DialogManager.createDefaultDialog(StringTable.lookup(786517), StringTable.lookup(786502), null, 39, -1, true, true);
                                delayTimer = 5000;
                                goTo(STATE_ERROR);
                                break;
                            case 1:
                                startGame(0);
                                break;
                            case 2:
                                startGame(60);
                                break;
                            default:
                                GameLog.log(new LogEvent(16384L, "Error - something has changed the park state cache to something weird. We should know if a park exists by this point - has PMiPSP logged in a second time and reset it through EAGame.UserLoggedIn()?", true));
                                DialogManager.createDefaultDialog(StringTable.lookup(786517), StringTable.lookup(786502), null, 39, -1, true, true);
                                delayTimer = 5000;
                                goTo(STATE_ERROR);
                                break;
                        }
                        break;
                    case STATE_ORIGIN_DIALOG_OPEN:
                        // Waits for a sign-in to complete, then restarts at STATE_ENTRY_POINT so
                        // the new account is checked from the beginning.
                        if (PMiPSP.signedInThisFrame()) {
                            goTo(STATE_ENTRY_POINT);
                        }
                        break;
                    case STATE_WAIT_FOR_LOGOUT:
                        // Stays while a logout is in progress, but for no more than 10000 of
                        // stateTimer.
                        if (StoreManager.isLoggingOut() && stateTimer <= 10000) {
                            break;
                        }
                        changeState(STATE_ENTRY_POINT, -1);
                        break;
                    default:
                        break;
                }
            }
        }
        // The background is drawn every frame, before the state-specific drawing below.
        GraphicsHelper.drawSpriteFitted(1375, 16777215, 0, 131072);
        if (state == STATE_DEBUG_TEST) {
            Canvas2.setColor(16777215);
            Canvas2.fillRect(0, 0, Canvas2.width, Canvas2.height);
            Draw.drawImage(226, Canvas2.width / 2, Canvas2.height / 2);
            DialogManager.refreshActiveDialog();
        } else {
            if (!DialogManager.hasDialogs()) {
                // The label button is drawn only when no dialog exists. The shift binds after the
                // subtraction, so it is centred horizontally: a 480-wide canvas and a 120-wide
                // label give x = 180. It sits 4 * PADDING above the bottom edge.
                MenuRenderer.drawLabelButton(null, Canvas2.width - MenuRenderer.labelWidth((String) null) >> 1, Canvas2.height - MenuRenderer.buttonHeight() - MenuRenderer.PADDING * 4);
            }
            DialogManager.refreshActiveDialog();
            // The migrate panel, while present, renders after the dialogs so it appears on top of
            // them.
            if (dialogLayout != null) {
                dialogLayout.panel.render();
            }
        }
        Main.flushDisplay();
        FrameThrottle.throttleFrame();
    }

    /**
     * Passes -1 as the return state, so entering STATE_THEMEUSER_VALIDATE through here keeps the
     * earlier validateReturnState.
     */
    public static void goTo(int state) {
        changeState(state, -1);
    }

    /**
     * Does nothing when already in STATE_ERROR, so repeated failures do not stack dialogs.
     * Otherwise it shows an error, sets a 10000 recheck delay and opens the sign-in window.
     */
    public static void showOriginFallback() {
        if (state != STATE_ERROR) {
            DialogManager.showGameplayError(StringTable.lookup(786508), StringTable.lookup(786502), null, 39, -1, true);
            delayTimer = 10000;
            changeState(STATE_ERROR, -1);
            PMiPSP.openOriginWindow();

        }
    }

    /**
     * Acts only while StateMachine.currentState is 2. Action 39 restarts at STATE_ENTRY_POINT
     * rather than previousState. Action 35 prepares to exit, opens the store page for this package
     * and restarts after a 5000 delay. Action 41 migrates, 42 clears the UDID slot and restarts,
     * and 40 logs and calls checkInternet.
     */
    public static void onChoice(int action) {
        if (StateMachine.currentState == 2) {
            switch (action) {
                case 39:
                    GameLog.log(new LogEvent(1L, "Retry sign-in"));
                    changeState(STATE_ENTRY_POINT, -1);
                    break;
                case 35:
                    Logger.prepareForExit();
                    PMiPSP.openURL("market://details?id=" + Logger.getPackageName());
                    delayTimer = 5000;
                    changeState(STATE_ENTRY_POINT, -1);
                    break;
                case 41:
                    GameLog.log(new LogEvent(1L, "User selected to migrate last UDID account (Mayhem:" + StoreManager.lastAccountState.getValue(ACCOUNT_UDID) + " to Origin account (Mayhem:" + PMiPSP.GetMayhemID()));
                    goTo(STATE_MIGRATE_PROCEDURE);
                    break;
                case 42:
                    GameLog.log(new LogEvent(1L, "User selected to delete UDID account and continue/start new Origin account"));
                    StoreManager.lastAccountState.setState(ACCOUNT_UDID, 1);
                    StoreManager.lastAccountState.setValue(ACCOUNT_UDID, null);
                    StoreManager.saveAccount();
                    goTo(STATE_ENTRY_POINT);
                    break;
                case 40:
                    if (StateMachine.currentState == 2) {
                        GameLog.log(new LogEvent(1L, "User selected to log into origin rather than continue UDID"));
                        StoreManager.checkInternet();
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * A flag of 0 means a new game and any other value a saved one. The flag goes to
     * StateMachine.request, and StoreManager is told whether a save is being loaded.
     */
    private static void startGame(int flag) {
        GameLog.log(new LogEvent(32768L, "Starting " + (flag == 0 ? "NEW" : "SAVED") + " game"));
        StateMachine.request(0, flag);
        StoreManager.onAccountStateChanged(flag != 0);
    }

    /**
     * True only while STATE_ORIGIN_DIALOG_OPEN is waiting for a sign-in.
     */
    public static boolean isOriginDialogOpen() {
        return state == STATE_ORIGIN_DIALOG_OPEN;
    }

    /**
     * Sets each ancestor's height to its child's height plus PADDING above and below. For example,
     * a text height of 20 with PADDING 4 gives originText 28, originTitle 36 and hiddenWidget 44.
     */
    private static void layoutMenu() {
        int height = textWidget.getTextHeight();
        textWidget.setHeight(height);
        for (Widget parent = textWidget.getParent(); parent != null; parent = parent.getParent()) {
            height += MenuRenderer.PADDING * 2;
            parent.setHeight(height);
        }
    }
}
