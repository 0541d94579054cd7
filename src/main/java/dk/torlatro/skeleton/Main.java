/*
 * Static hub for the app's startup, frame work, lifecycle and teardown. init sets up logging,
 * graphics, input, a size-dependent debug font and optional debug graphs, then picks the first
 * state by free storage. initNextLevel brings subsystems up one phase per call until gamePhase
 * reaches 9, and deinit undoes them according to how far the phases got. tick does per-frame
 * updates and graph sampling, updateTiming derives the frame deltas, and a nesting pause counter
 * zeroes effectiveDelta and pauses the renderer. The lifecycle methods, called from
 * MainLifeCycleHook, share backgroundTime, focused and needsResume to measure time away, shift
 * game timers and restart frame timing.
 */
package dk.torlatro.skeleton;

import dk.torlatro.android.PMActivity;
import dk.torlatro.engine.config.Constants;
import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.graphics.anim.AnimTable;
import dk.torlatro.input.TouchDispatcher;
import dk.torlatro.engine.scene.Renderer;
import dk.torlatro.engine.scene.Viewport;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.timing.FrameClock;
import dk.torlatro.timing.StateMachine;
import dk.torlatro.util.LcgRandom;
import dk.torlatro.util.LocaleUtil;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.dynamicimages.DataPoint;
import dk.torlatro.skeleton.dynamicimages.FpsGraph;
import dk.torlatro.skeleton.dynamicimages.GraphicsHelper;
import dk.torlatro.skeleton.dynamicimages.ImageManager;
import dk.torlatro.skeleton.dynamicimages.MemoryGraph;
import dk.torlatro.skeleton.dynamicimages.MessageIds;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.ipsp.PurchaseReceiptManager;
import dk.torlatro.skeleton.ipsp.iPSPReceiver;
import dk.torlatro.skeleton.quest.CameraController;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.quest.StoreManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.element.GameState;
import dk.torlatro.skeleton.server.IncrementGameTimeJob;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class Main {
    public static Viewport renderer = null;
    /**
     * Checked by the lifecycle handlers, which do nothing while it is false; deinit sets it back
     * to false.
     */
    public static boolean initialised = false;
    /**
     * Both graph flags are read only in init, which builds the graphs, so they must be set before
     * init; changing them afterwards neither adds nor removes a graph.
     */
    public static boolean fpsGraphEnabled = false;
    public static boolean memoryGraphEnabled = false;
    public static long effectiveDelta = 0;
    public static long clampedDelta = 0;
    public static long rawDelta = 0;
    /**
     * Logger.now stamp of the latest updateTiming call, seeded at the end of init; the foreground
     * log reports the time since it.
     */
    public static long lastTickTime = 0;
    public static long lastFrameDelta = 0;
    public static int frameCounter = 0;
    /**
     * Multiplies the clock step in updateTiming; 1 leaves it unchanged and 0 stops rawDelta.
     */
    public static int timeScale = 1;
    public static boolean focused = true;
    /**
     * Stamped on losing focus and again on entering background, so after a pause followed by a
     * stop, time away is measured from the later stamp.
     */
    public static long backgroundTime = 0L;
    /**
     * Starts true and is set on each return to focus, so the next updateTiming restarts frame
     * timing instead of counting the time away as one frame.
     */
    public static boolean needsResume = true;
    public static boolean inBackground = false;
    /**
     * 0 before startup and after deinit, raised by one per initNextLevel call, 9 once every phase
     * has run; tick does its per-frame work only at 9.
     */
    public static int gamePhase = 0;
    /**
     * Nesting depth of pause calls; resume never takes it below 0.
     */
    private static int pauseCount = 0;
    /**
     * Set by onEnterBackground when pending network tasks did not finish within its wait;
     * onEnterForeground then takes its full-reset path whatever the time away.
     */
    private static boolean wasAwayLong = false;
    private static GameState gameState = null;
    private static FpsGraph fpsGraph = null;
    private static MemoryGraph memoryGraph = null;
    private static MainLifeCycleHook lifeCycleHook = null;

    public static void init() {
        // Read first so the flag holds before the logging below and is ready to pass to
        // PMiPSP.Init in phase 6.
        Logger.deviceLogEnabled = Logger.getBoolean("DeviceLogEnabled", true);

        Constants.mode = 6;
        System.currentTimeMillis();

        Logger.log("Main.systemInit()");
        DataReader.load();
        LocaleUtil.setCachedLanguage(LocaleUtil.detectLanguage());

        Logger.init();
        Canvas2.clear(0x00FFFFFF);
        Canvas2.setClip(0, 0, Canvas2.width, Canvas2.height);
        Canvas2.reset();
        Draw.init();
        GraphicsHelper.drawSpriteFitted(1375, 0xFFFFFF, 0, 0x20000);
        Canvas2.reset();

        GestureTracker.init();
        GestureTracker.sendInputConfig(0);
        // Masking with all ones keeps the value, and the int cast keeps the low 32 bits of the
        // current time as the seed.
        LcgRandom.seed = (int) (~0L & Logger.now());
        ImageManager.init();
        LoadingScreen.init();

        Draw.setParam(244, 11);
        Draw.setParam(264, 9);
        Draw.setParam(273, 8);

        // A raw size class from the platform, folded into one of three table rows below.
        int screenGroup = PMActivity.getScreenSize();
        
        // Glyph metrics for the debug font, one row per screen group
        
        int[][] verticalOffsets = {
            { -5, -4, -6, -4, -4, -4, -7,  -7, -8,  -7,  -7, -7, -7 },
            { -5, -4, -6, -4, -4, -4, -13, -7, -8,  -7,  -7, -7, -7 },
            { -9, -8,-12, -9, -8, -8, -13,-15,-16, -15, -15,-15,-14 }
        };

        int[][] horizontalOffsets = {
            { 0, 0, -2, 0, 0,  0, -3, -1, -2, -3, -5, -2, -2 },
            { 0, 0, -2, 0, 0,  0, -5, -2, -2, -3, -8, -2, -3 },
            {-1,-1, -4, 0,-1, -1, -5, -3, -4, -6, -9, -4, -4 }
        };

        int[][] glyphWidths = {
            { 4, 6,10, 7, 5, 5, 10, 7, 10,  8,  8, 7,10 },
            { 4, 6,10, 7, 5, 5, 21, 7, 10,  8, 15, 7,10 },
            { 8,12,20,15,10,10, 21,14, 21, 17, 16,14,20 }
        };

        // Classes 1 and lower use row 0, 2 and 3 use row 1, and 4 to 6 use row 2; a class of 7 or
        // more stops startup with an exception. For example, class 5 becomes row 2, so glyph 0
        // gets width 8.
        if (screenGroup <= 1) {
            screenGroup = 0;
        } else if (screenGroup <= 3) {
            screenGroup = 1;
        } else if (screenGroup <= 6) {
            screenGroup = 2;
        } else {
            throw new RuntimeException("Unable to find suitable screen group for screen size.");
        }

        // Space for 13 glyphs, matching the 13 columns of each metric row and the calls below for
        // indices 0 to 12.
        DebugFont.reserve(13);

        // Each glyph takes the width (narrowed to byte), the horizontal offset and the vertical
        // offset at its own index in the chosen row.
        DebugFont.defineGlyph(0, 1733, -449051268, (byte) glyphWidths[screenGroup][0], -370933179, horizontalOffsets[screenGroup][0], verticalOffsets[screenGroup][0], 0);
        DebugFont.defineGlyph(1, 1734, 687355725, (byte) glyphWidths[screenGroup][1], 606089332, horizontalOffsets[screenGroup][1], verticalOffsets[screenGroup][1], 0);
        DebugFont.defineGlyph(2, 1735, 295290575, (byte) glyphWidths[screenGroup][2], 490848758, horizontalOffsets[screenGroup][2], verticalOffsets[screenGroup][2], 0);
        DebugFont.defineGlyph(3, 1736, -1144633700, (byte) glyphWidths[screenGroup][3], -1222753883, horizontalOffsets[screenGroup][3], verticalOffsets[screenGroup][3], 0);
        DebugFont.defineGlyph(4, 1737, 1519805918, (byte) glyphWidths[screenGroup][4], 1447977703, horizontalOffsets[screenGroup][4], verticalOffsets[screenGroup][4], 0);
        DebugFont.defineGlyph(5, 1738, -914115816, (byte) glyphWidths[screenGroup][5], -983845855, horizontalOffsets[screenGroup][5], verticalOffsets[screenGroup][5], 0);
        DebugFont.defineGlyph(6, 1739, 626730898, (byte) glyphWidths[screenGroup][6], 696459435, horizontalOffsets[screenGroup][6], verticalOffsets[screenGroup][6], 0);
        DebugFont.defineGlyph(7, 1740, 723355388, (byte) glyphWidths[screenGroup][7], 667255237, horizontalOffsets[screenGroup][7], verticalOffsets[screenGroup][7], 0);
        DebugFont.defineGlyph(8, 1741, -1783574966, (byte) glyphWidths[screenGroup][8], -1721185933, horizontalOffsets[screenGroup][8], verticalOffsets[screenGroup][8], 0);
        DebugFont.defineGlyph(9, 1742, -819225054, (byte) glyphWidths[screenGroup][9], -1007445733, horizontalOffsets[screenGroup][9], verticalOffsets[screenGroup][9], 0);
        DebugFont.defineGlyph(10, 1743, -2138619324, (byte) glyphWidths[screenGroup][10], -1939913347, horizontalOffsets[screenGroup][10], verticalOffsets[screenGroup][10], 0);
        DebugFont.defineGlyph(11, 1744, -936261572, (byte) glyphWidths[screenGroup][11], -991310075, horizontalOffsets[screenGroup][11], verticalOffsets[screenGroup][11], 0);
        DebugFont.defineGlyph(12, 1745, -825429515, (byte) glyphWidths[screenGroup][12], -1038813492, horizontalOffsets[screenGroup][12], verticalOffsets[screenGroup][12], 0);

        // Debug graphs share a third of the screen height, stacked below the top area
        int graphHeight = (Canvas2.height / 3);
        int colCount = (fpsGraphEnabled ? 1 : 0) + (memoryGraphEnabled ? 1 : 0);
        // Example: a 960-pixel-high canvas with both graphs on gives graphHeight 320 and two
        // columns of 160, with the FPS graph at y 140 and the memory graph at y 300; with neither
        // on, the height is 0 and nothing is built.
        int singleColHeight = (colCount > 0) ? (graphHeight / colCount) : 0;
        int currentY = Canvas2.height / 8 + 20;

        if (fpsGraphEnabled) {
            fpsGraph = new FpsGraph(0, currentY, Canvas2.width, singleColHeight, MenuRenderer.PADDING * 1, false);
            // Moves down so the memory graph sits directly below the FPS graph; with the FPS graph
            // off, the memory graph takes its place.
            currentY += singleColHeight;
        }
        
        if (memoryGraphEnabled) {
            memoryGraph = new MemoryGraph(0, currentY, Canvas2.width, singleColHeight, MenuRenderer.PADDING * 1, false);
        }

        // Restarts the frame clock so the first updateTiming measures from the end of init rather
        // than from 0.
        lastTickTime = Logger.now();
        lifeCycleHook = new MainLifeCycleHook();
        // Registers the hook with PMActivity so activity callbacks reach the lifecycle methods
        // below, and starts analytics tracking.
        lifeCycleHook.startAnalytics();
        checkStorageAndStart();
    }

    /**
     * Forwards the move once for each region whose touch type matches, so two matching regions
     * forward it twice and no match drops it; the coordinates go on unchanged and no other region
     * field is compared.
     */
    public static void overlayTouchMove(int touchType, int x, int y, int slot) {
        // Regions are stored in strides of 7; slot 5 holds the touch type
        for (int i = 0; i < TouchDispatcher.regions.length; i += 7) {
            if (TouchDispatcher.regions[i + 5] == touchType) {
                GestureTracker.touchMove(x, y, slot);
            }
        }
    }

    public static void deinit() {
        Logger.log("Main.gameDeinit()");

        // Each teardown step is gated by the phase that set it up in initNextLevel: music came up
        // in phase 4 and the store and receipts in phase 6; nothing is done at phase 0.
        if (gamePhase > 0) {
        	AsyncTask2 task = new AsyncTask2();
        	// Sends GameConfig.difficulty, which tick advances by the clock step each frame,
        	// divided by 1000 and cast to int, so 65999 sends 65; it is queued before the store
        	// shuts down.
        	IncrementGameTimeJob job = new IncrementGameTimeJob(
        			NetworkMessageManager.getAuthState(),
        			(int) (GameConfig.difficulty / 1000));
        	task.setJob(job);
        	NetworkMessageManager.enqueue(
        			"SendGameTime",
        			task,
        			job);

            if (gamePhase >= 6) {
                PMiPSP.ShutDown();
                StoreManager.saveAccount();
                PurchaseReceiptManager.deinit();
            }
            
            if (gamePhase >= 4) {
                MusicManager.release();
            }
            
            gamePhase = 0;
        }

        Logger.log("Main.systemDeinit()");
        // The null check lets deinit run twice, or before ImageManager.init, without failing here.
        if (ImageManager.images != null) {
            ImageManager.images.clear();
            ImageManager.images = null;
        }
        
        Logger.flush();
        
        if (fpsGraph != null) fpsGraph.series = null;
        if (memoryGraph != null) memoryGraph.series = null;

        initialised = false;
    }

    /**
     * Same region scan as overlayTouchMove, forwarding a touch down.
     */
    public static void overlayTouchDown(int touchType, int x, int y, int slot) {
        for (int i = 0; i < TouchDispatcher.regions.length; i += 7) {
            if (TouchDispatcher.regions[i + 5] == touchType) {
                GestureTracker.touchDown(x, y, slot);
            }
        }
    }

    public static void resetScene() {
        StateInGame.scheduleNotifications();
        StateMachine.request(-1, 0);
    }

    /**
     * Same region scan as overlayTouchMove, forwarding a touch up.
     */
    public static void overlayTouchUp(int touchType, int x, int y, int slot) {
        for (int i = 0; i < TouchDispatcher.regions.length; i += 7) {
            if (TouchDispatcher.regions[i + 5] == touchType) {
                GestureTracker.touchUp(x, y, slot);
            }
        }
    }

    public static void refresh() {
        GestureTracker.update();
        StoreManager.updateOriginUi();
    }

    public static void tick() {
        // The per-frame work below runs only once initNextLevel has reached its last phase.
        if (gamePhase == 9) {
            SoundPlayer.update();
            LoadingScreen.update();
            GameMap.updateHoveredSlot();

            if (memoryGraph != null) {
                MemoryGraph graph = memoryGraph;
                // The elapsed difference divided by 1000; lastTime moves on every tick, sampled or
                // not, so each delta covers one frame.
                double delta = (FrameClock.getElapsed() - graph.lastTime) / 1000.0;
                graph.lastTime = FrameClock.getElapsed();
                
                // xMin accumulates these deltas and is the x value of the next points.
                graph.xMin += delta;

                // A sample is taken once the accumulator passes 1.0 or is negative, after which it
                // drops by 1.0 and counts up again: at 1.2 it samples and restarts from 0.2, and a
                // negative start samples at once and restarts from 0.
                if (MemoryGraph.lastSample < 0.0 || MemoryGraph.lastSample > 1.0) {
                    // Byte counts divided by 1048576 give MiB; used heap is total minus free.
                    double used = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1048576.0;
                    double free = Runtime.getRuntime().freeMemory() / 1048576.0;
                    double anim = AnimTable.totalBytes / 1048576.0;
                    
                    graph.getSeries(graph.usedSeries).addPoint(new DataPoint(graph.xMin, used));
                    graph.getSeries(graph.freeSeries).addPoint(new DataPoint(graph.xMin, free));
                    graph.getSeries(graph.animsSeries).addPoint(new DataPoint(graph.xMin, anim));
                    graph.getSeries(graph.animCountSeries).addPoint(new DataPoint(graph.xMin, AnimTable.count));
                    
                    MemoryGraph.lastSample = Math.max(MemoryGraph.lastSample - 1.0, 0.0);
                } else {
                    MemoryGraph.lastSample += delta;
                }
                
                memoryGraph.draw();
            }

            if (fpsGraph != null) {
                FpsGraph graph = fpsGraph;
                // Frame time in seconds from wall-clock milliseconds, so 16 ms plots 62.5 fps. A
                // zero delta would yield Infinity, since double division by zero does not throw,
                // so such a frame adds no point.
                double secDelta = lastFrameDelta / 1000.0f;
                
                graph.xMin += secDelta;
                if (secDelta > 0.0) {
                    graph.getSeries(0).addPoint(new DataPoint(graph.xMin, 1.0 / secDelta));
                }
                
                fpsGraph.draw();
            }
        }

        // Advances by the same clock step that updateTiming uses for rawDelta, but without
        // timeScale, clamping or pause; deinit reports the total.
        GameConfig.difficulty += FrameClock.getSpeed() >> 16;
        GameConfig.paused = false;
        
        if (PMiPSP.initialised && PMiPSP.isConnectedToInternet) {
            PMiPSP.Update();
        }
    }

    public static void onFrameEnd() {
    }

    public static void checkStorageAndStart() {
        // With less than 20480 free, as Logger.getFreeSpace reports it, state 3 is requested
        // instead of state 4, which the log treats as the normal start.
        if (Logger.getFreeSpace() < 20480L) {
            Logger.log("Main.tryGameStart(): Cannot init until enough space!");
            StateMachine.request(3, 786476);
        } else {
            Logger.log("Main.tryGameStart(): Checks complete. Game can start.");
            StateMachine.request(4, 0);
        }
    }

    /**
     * Each call advances one phase and returns true only when the phase just entered is 9; phases
     * 1, 5 and 9 do no work, so a caller repeats until true. The log shows the phase before the
     * increment, and a call after 9 goes to 10 and returns false.
     */
    public static boolean initNextLevel() {
        Logger.log("Main.gameInitNextLevel():" + gamePhase);
        gamePhase++;

        System.currentTimeMillis();

        switch (gamePhase) {
            case 2:
                MessageIds.init();
                GameConfig.updateScreenSize();
                GameLog.setVerbose(Logger.getBoolean("GameLogEnabled", false));
                MenuRenderer.init();
                MenuRenderer.initRects();
                break;
            case 3:
                SoundPlayer.init();
                break;
            case 4:
                MusicManager.init();
                break;
            // Uses the language cached in init and the device-log flag read at the start of init;
            // the store and receipt parts set up here are what deinit shuts down once the phase is
            // 6 or more.
            case 6:
                StoreManager.loadAccountInfo();
                PMiPSP.checkNetworkStatus();
                PMiPSP.Init(new iPSPReceiver(), 
                        GameConfig.getLanguageCode(LocaleUtil.getCachedLanguage()), 
                        Logger.deviceLogEnabled);
                PurchaseReceiptManager.init();
                gameState = new GameState();

                PMiPSP.cancelLocalNotifications();
                break;
            case 7:
                renderer = new Viewport(null);
                if (renderer != null) {
                    renderer.setup(Canvas2.width, Canvas2.height, 50.0F, 2000.0F, 30.0F);
                }

                Renderer.setViewport(renderer);
                // The float setting is floored at 0 and scaled by 10000, so 1.5 gives a limit of
                // 15000 and a negative value gives 0.
                AnimTable.setLimit((int) (Math.max(0.0F, Logger.getFloatSetting()) * 10000));
                AnimTable.setQuality(Logger.getIntSetting() > 0 ? 99 : 33);
                break;
            case 8:
                DialogManager.removeAllDialogs();
                break;
        }

        return gamePhase == 9;
    }

    public static void onIdle() {
    }

    public static void onEnterBackground() {
        if (!initialised) {
            return;
        }
        
        Logger.log("Main.applicationDidEnterBackground()");

        if (HandymanManager.isFeatureActive()) {
            NetworkMessageManager.getAuthState().registerOfflineTimeStamp(
                    NetworkMessageManager.getSessionId(), 
                    PMiPSP.GetMayhemID());
        }

        // Later than the stamp onResignActive took, so onEnterForeground measures time away from
        // here.
        backgroundTime = Logger.now();
        GameLog.log(new LogEvent(8192L, "AppMinimized"));
        
        // Script state is saved and notifications scheduled only for a running game; tiles are
        // reset only when an engine exists.
        if (StateInGame.gameRunning) {
            ScriptManager.saveState();
            
            if (StateInGame.engine != null) {
                CameraController.resetTiles();
            }

            StateInGame.scheduleNotifications();
        }

        // Waits up to 7500 for queued network tasks; if they do not complete, the next return to
        // the foreground does the full reset.
        wasAwayLong = !NetworkMessageManager.waitTillTasksComplete(7500L);
        PMiPSP.UpdateLastLoggedInDate();

        inBackground = true;
        focused = false;

        DialogManager.removeAllDialogs();
        
        // Logs how long this handler took, using the stamp taken at its start.
        GameLog.log(new LogEvent(8192L, 
                "App entered background successfully in: " + 
                (Logger.now() - backgroundTime) + "ms"));
    }

    public static void onEnterForeground() {
        Logger.log("Main.applicationWillEnterForeground()");
        
        if (initialised) {
            // Clamped at 0, so a clock that moved backwards gives no negative time away.
            long timeAway = Math.max(0L, Logger.now() - backgroundTime);
            GameLog.log(new LogEvent(8192L, 
                    "AppMaximized - MinimizedTime:" + timeAway + " Delta: " + (Logger.now() - lastTickTime)));
            
            if (StateInGame.gameRunning) {
                // This is the dailybonus StoreManager, not the quest one imported above.
                dk.torlatro.skeleton.dailybonus.StoreManager.setState(0);
            }

            // A minute or more away, going by the millisecond durations the background log prints,
            // or unfinished tasks on leaving, takes the full path: music paused, loading reset,
            // session stopped, the game sent action 2 or dialog 2 scheduled, and images and the
            // loading screen initialised again.
            if (wasAwayLong || timeAway >= 60000L) {
                MusicManager.pausePlayback();
                LoadingScreen.resetProgress();
                HandymanManager.stopSession();

                if (StateInGame.gameRunning) {
                    StateInGame.queueAction(2);
                } else {
                    DialogManager.removeAllDialogs();
                    StateInGame.scheduleDialog(2, 0);
                }

                ImageManager.init();
                LoadingScreen.init();
            } else if (StateInGame.gameRunning) {
                HandymanManager.resetFlags();
                StateInGame.offsetTimers(timeAway);
                PMiPSP.EventStartingBalance(
                        LevelManager.getTickets(true), 
                        LevelManager.getCash(true));
            }

            PMiPSP.getIAMessage();
            PMiPSP.cancelLocalNotifications();
            
            needsResume = true;
            focused = true;
        }
    }

    public static void onResignActive() {
        Logger.log("Main.applicationWillResignActive()");
        
        if (initialised) {
            // onBecomeActive measures time away from this stamp unless the app goes on to stop.
            backgroundTime = Logger.now();
            focused = false;
            GameLog.log(new LogEvent(8192L, "AppLostFocus"));

            if (initialised) {
                SoundPlayer.pause();
            }
        }
    }

    /**
     * Acts only if focus was lost, and sets focused back to true; onEnterForeground also does.
     * Android calls onStart before onResume, so after a full stop focused is already true
     * here and timers are not shifted twice.
     */
    public static void onBecomeActive() {
        Logger.log("Main.applicationDidBecomeActive()");
        
        if (initialised && !focused) {
            long timeAway = Math.max(0L, Logger.now() - backgroundTime);
            GameLog.log(new LogEvent(8192L, "AppRegainedFocus - MinimizedTime:" + timeAway));
            
            if (StateInGame.gameRunning) {
                StateInGame.offsetTimers(timeAway);
            }
            needsResume = true;
            focused = true;
        }
    }

    public static void onDestroyHook() {
    }

    public static void flushDisplay() {
        Draw.flush();
    }

    /**
     * rawDelta is the clock step times timeScale and is never negative, so 40 at scale 2 gives 80.
     * clampedDelta caps it at 1000, so a long stall advances at most 1000 per frame.
     * effectiveDelta is 0 while paused, and lastFrameDelta is wall-clock milliseconds since the
     * previous call.
     * After a return (needsResume) it counts from this call: offsetTimers has already moved the
     * timers on by the time away.
     */
    public static void updateTiming() {
        rawDelta = Math.max(FrameClock.getSpeed() >> 16, 0L) * timeScale;
        clampedDelta = rawDelta < 1000L ? rawDelta : 1000L;
        effectiveDelta = isPaused() ? 0L : clampedDelta;
        if (needsResume) {
            needsResume = false;
            // Restarting here makes this frame's lastFrameDelta about zero, so tick's FPS graph
            // adds no point for it.
            lastTickTime = Logger.now();
        }
        lastFrameDelta = Logger.now() - lastTickTime;
        lastTickTime = Logger.now();
        Renderer.paused = isPaused();
    }

    public static boolean isPaused() {
        return pauseCount > 0;
    }

    /**
     * Calls nest: two pauses need two resumes before isPaused turns false.
     */
    public static void pause() {
        pauseCount++;
    }

    public static void resume() {
        // Decrements and then floors at 0, so an extra resume leaves the count at 0 and does not
        // cancel a later pause.
        pauseCount = Math.max(--pauseCount, 0);
    }

    public static void onNotification() {
        if (StateInGame.gameRunning) {
            StateInGame.popStateIfNeeded();
        }
    }
}
