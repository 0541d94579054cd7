/*
 * Models a placed building that moves through numbered states: 1 while a ScaffoldCrew builds it
 * (request 2 restarts the crew and is stored as 1), 3 while an upgrade countdown runs, and 4 once
 * complete. Callers request a state with setPendingState, and update applies that request at the
 * start of the next frame before advancing the active timer. The field remainingMs is shared: it
 * holds a saved build time until state 1 hands it to the crew, and it holds the upgrade countdown
 * in state 3. Skipping either timer charges tickets, queues a server job and finishes locally, and
 * unlink releases the model, crew and label before clearing the tile links.
 */
package dk.torlatro.skeleton.movement;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.anim.AnimTable;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.attractions.Guest;
import dk.torlatro.skeleton.gameplay.Record;
import dk.torlatro.skeleton.gameplay.ScaffoldCrew;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.dailybonus.StatueController;
import dk.torlatro.skeleton.quest.CameraController;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.ParticleManager;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.widget.PulsingLabel;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.server.FinishBuildJob;
import dk.torlatro.skeleton.server.FinishUpgradeJob;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.server.GameObjectState;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.dynamicimages.IntBox;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;

public class Building
extends TiledEntity {
    /**
     * Set only by applyState: 1 during construction, 3 during an upgrade, 4 when complete; it
     * stays 0 until a request is applied.
     */
    protected int state;
    public Guest config;
    /**
     * While true, update stops counting down the upgrade, speedUp does nothing and
     * createPendingJob returns null; loadState copies it from the saved paused flag.
     */
    protected boolean finished;
    /**
     * Filled by registerBuilding with the selected theme id or ride id.
     */
    public int queuePos;
    protected ScaffoldCrew construction;
    public Actor model;
    /**
     * A value of -1 means no request; update consumes any other value through applyState.
     */
    protected int pendingState = -1;
    /**
     * Milliseconds; it becomes -1 when an upgrade countdown has run out.
     */
    protected int remainingMs = 0;
    /**
     * Loaded from the saved upgrade level; getLevel returns it and completeUpgrade uses it to pick
     * the completion sound.
     */
    protected int variant = 0;
    public PulsingLabel progressView = null;

    private boolean isUpgrading() {
        return this.state == 3;
    }

    /**
     * Tests whether a screen point lies within a circle around the centre of the viewport.
     */
    public static boolean isInsideView(Vector2 pos) {
        // The threshold is w²/2 + h²/2, compared against the squared distance from the centre. For
        // a 640x480 canvas the threshold is 204800 + 115200 = 320000, a radius of about 566, which
        // exceeds the half-diagonal of 400, so every visible point passes.
        return (pos.x - (Canvas2.width >> 1)) * (pos.x - (Canvas2.width >> 1)) + (pos.y - (Canvas2.height >> 1)) * (pos.y - (Canvas2.height >> 1)) < (Canvas2.width * Canvas2.width >> 1) + (Canvas2.height * Canvas2.height >> 1);
    }

    public static int getCategory() {
        return 6;
    }

    public int getProgress() {
        // The label exists only after state 3 has been applied, so -1 means no upgrade label is
        // showing.
        return this.progressView != null ? this.progressView.getIconId() : -1;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public Record createPendingJob() {
        Record job;
        if (!this.finished) {
            // The upgrade timer is checked first, so a saved build time not yet handed to a crew
            // is also reported with rowCount 3. The seconds value is truncated, so 2500 ms is
            // reported as 2.
            if (this.remainingMs > 0) {
                job = new Record();
                job.columnCount = Math.max(0, this.remainingMs / 1000);
                job.label = GameUtils.replaceFirstPlaceholder(StringTable.lookup(131076), StringTable.lookup(this.config.nameId));
                job.rowCount = 3;
                return job;
            }
            // Construction time comes from the crew rather than remainingMs, which applyState(1)
            // cleared when it handed the time over.
            if (this.construction != null && this.construction.isWorking()) {
                job = new Record();
                job.columnCount = Math.max(0, this.construction.getRemainingTime() / 1000);
                job.label = GameUtils.replaceFirstPlaceholder(StringTable.lookup(131075), StringTable.lookup(this.config.nameId));
                job.rowCount = 4;
                return job;
            }
        }
        return null;
    }

    @Override
    public void unlink() {
        // The model is detached before it is disposed, and each field is nulled so a second unlink
        // skips it.
        if (this.model != null) {
            this.model.detach();
            this.model.dispose();
            this.model = null;
        }
        if (this.construction != null) {
            this.construction.release();
            this.construction = null;
        }
        if (this.progressView != null) {
            this.progressView.dispose();
            this.progressView = null;
        }
        super.unlink();
    }

    public void setPosition(float x, float y, float z) {
        // Requires model to be set, which initBuilding does; the crew, if any, follows the same
        // world position.
        this.model.setPosition(x, y, z);
        if (this.construction != null) {
            this.construction.moveTo(x, y, z);
        }
    }

    public void setTilePosition(int tileX, int tileY) {
        // Only the current tile changes; the origin set by placeAt is kept.
        if (tileX != this.tileX || tileY != this.tileY) {
            this.tileX = tileX;
            this.tileY = tileY;
        }
    }

    /**
     * Resets the building placement and plays the initial animation loop.
     */
    public final void initBuilding(int widthTiles, int heightTiles, int animStartFrame, int animEndFrame, int animId, boolean loop) {
        // placeAt clears the links and sets both tile and origin from the two frame arguments; the
        // slot placement below may then move the tile but not the origin.
        super.placeAt(animStartFrame, animEndFrame);
        // The finished flag is taken from a level-wide flag, not reset to false.
        this.finished = LevelManager.spareFlagB;
        this.remainingMs = 0;
        this.model = new Actor();
        this.model.playAnim(animId, loop);
        Vector2 slotPos = null;
        // Placement happens only when a ride is selected and its slot has a position; otherwise
        // the building stays at the coordinates placeAt gave it.
        if (GameMap.getSelectedRideId() != -1) {
            slotPos = GameMap.getRideSlotPosition(GameMap.selectedSlotIndex);
        }
        if (slotPos != null) {
            // Centres the footprint on the slot. Example: slot x 10, widthTiles 3 gives tileX 9
            // and world x 9*32 + 48 = 336; world y is negated, and z is lifted to 0.1.
            this.setTilePosition((int)slotPos.x - (widthTiles >> 1), (int)slotPos.y - (heightTiles >> 1));
            this.setPosition(this.tileX * 32 + (widthTiles * 32 >> 1), -(this.tileY * 32 + (heightTiles * 32 >> 1)), 0.1f);
        }
        this.model.attachTo(StateInGame.renderer);
    }

    public final void showAnimation(int animId, int animEndFrame, boolean loop, boolean preload) {
        if (preload) {
            // With preload set, the animation table entry is loaded before the frame range is
            // played.
            AnimTable.load(animId, true);
        }
        this.model.playFrameRange(animId, animEndFrame, loop);
    }

    @Override
    public void loadState(GameObjectState state) {
        super.loadState(state);
        this.variant = state.upgradeLevel;
        // States 1 and 2 restore the build time, and every other state restores the upgrade time.
        // Seconds become milliseconds, so 45 becomes 45000.
        if (state.objectState == 1 || state.objectState == 2) {
            // A negative build time in state 1 is turned into a restart (2), and the clamp below
            // leaves remainingMs at 0.
            if (state.buildTime < 0L && state.objectState == 1) {
                state.objectState = 2;
            }
            this.remainingMs = (int)Math.max(0L, state.buildTime * 1000L);
        } else {
            this.remainingMs = (int)Math.max(0L, state.upgradeTime * 1000L);
        }
        this.finished = state.paused;
        // The loaded state is only queued; it takes effect on the next update.
        this.setPendingState(state.objectState);
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public boolean acceptsType(int type) {
        return type == 6 || super.acceptsType(type);
    }

    @Override
    public int getType() {
        return 6;
    }

    public void setPendingState(int pendingState) {
        // A request equal to the current state, or to one already pending, is ignored.
        if (pendingState != this.state && pendingState != this.pendingState) {
            this.pendingState = pendingState;
        }
    }

    public void applyState(int newState) {
        switch (newState) {
            case 1: {
                // A crew is created only once; a nonzero saved time moves into it and is zeroed
                // here so it is not also read as upgrade time.
                if (this.construction == null) {
                    this.construction = new ScaffoldCrew(this);
                    if (this.remainingMs == 0) break;
                    this.construction.setTime(this.remainingMs);
                    this.remainingMs = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (this.construction == null) {
                    this.construction = new ScaffoldCrew(this);
                }
                // The crew is restarted and the state is recorded as 1, so state 2 is never
                // stored.
                this.construction.restart();
                newState = 1;
                this.remainingMs = 0;
                break;
            }
            case 3: {
                // The label is given the whole remaining time through setScale; update later feeds
                // it the shrinking remainingMs.
                this.progressView = new PulsingLabel(StringTable.lookup(1900565), 0, 0);
                this.progressView.setPosition(this.getScreenPosition());
                this.progressView.setSlot(1, 0, 122);
                this.progressView.setScale((float)this.remainingMs);
                this.progressView.setValue(this.config.upgradeSkipCost);
                break;
            }
            case 4: {
                // Completion and any unknown state both clear the timer.
                this.remainingMs = 0;
                break;
            }
            default: {
                this.remainingMs = 0;
            }
        }
        // Every branch ends here: the state becomes newState (case 2 has made it 1) and the
        // pending request is cleared.
        this.state = newState;
        this.pendingState = -1;
    }

    public void registerBuilding() {
        // This class accepts only types 6, 18 and 0, so here the ride branch runs unless a
        // subclass accepts 27.
        if (this.acceptsType(27)) {
            this.queuePos = GameMap.getSelectedThemeId();
            GameMap.notifyThemeSlot(this);
        } else {
            this.queuePos = GameMap.getSelectedRideId();
            GameMap.notifyRideSlot(this);
        }
        // Starts a script keyed to this building's id.
        ScriptManager.start(1561570226, this.getId());
    }

    public void speedUp(int amountMs) {
        if (!this.finished) {
            // In states 1 and 2 the crew timer is shortened; otherwise remainingMs is. Both clamp
            // at 0, so 5000 ms reduced by 8000 ends at 0.
            if (this.state != 1 && this.state != 2) {
                this.remainingMs = Math.max(0, this.remainingMs - amountMs);
            } else if (this.construction != null) {
                this.construction.setTime(Math.max(0, this.construction.getRemainingTime() - amountMs));
            }
        }
    }

    public Vector2 getBounds() {
        return null;
    }

    protected final void startConstruction() {
        // The time set here is read by state 3, which is the state requested next, so this starts
        // the upgrade countdown.
        this.remainingMs = this.getBuildTime();
        this.setPendingState(3);
    }

    public final int getBuildTime() {
        // Integer arithmetic: 90 seconds gives 90000 / 3 = 30000 ms.
        return this.config.durationSeconds * 1000 / 3;
    }

    public void completeUpgrade() {
        // Requires the label that state 3 created.
        this.progressView.dispose();
        this.progressView = null;
        int variant = this.variant;
        SoundPlayer.play(new int[]{77, 80, 79}[variant]);
        // advanceLevel is empty here and serves as a subclass hook before the timer is cleared.
        this.advanceLevel();
        this.remainingMs = 0;
    }

    public void completeBuild() {
        // Reattaches the model, then queues state 4 for the next update.
        this.model.attachTo(StateInGame.renderer);
        this.setPendingState(4);
        ScriptManager.start(31964276, this.getId());
        ScreenManager.computeScrollStep();
        ParticleManager.spawn(this.model.getPosition(), 5, 4, 0);
    }

    public void resetView() {
        ScreenManager.computeScrollStep();
    }

    public final void skipConstruction() {
        // When tickets fall short, the dialog shows the shortfall: cost 20 with 12 tickets shows
        // 8. Nothing is charged unless the crew still has time left.
        if (LevelManager.getTickets(true) < this.config.buildSkipCost) {
            DialogManager.createNoticeDialog(StringTable.lookup(786487), StringTable.lookup(786434), new IntBox(this.config.buildSkipCost - LevelManager.getTickets(true)), 0, true, 86);
        } else if (this.construction != null && this.construction.getRemainingTime() > 0) {
            LevelManager.addTicketsDefault(-this.config.buildSkipCost);
            PMiPSP.EventSpentPaidCredits(this.config.buildSkipCost, "Skipped Construction", LevelManager.getLevel());
            if (this.construction != null) {
                this.construction.restart();
            }
            QuestManager.resumeAll();
            SoundPlayer.play(127);
            ThemeParkSoap auth = NetworkMessageManager.getAuthState();
            String session = NetworkMessageManager.getSessionId();
            int id = this.getId();
            AsyncTask2 task = new AsyncTask2();
            FinishBuildJob job = new FinishBuildJob(auth, session, id);
            task.setJob(job);
            // The server is told after the local crew restart, and the build is finished locally
            // without waiting for a reply.
            NetworkMessageManager.enqueue("FinishBuild", task, job);
        }
    }

    /**
     * Returns true only when tickets were charged and the upgrade was finished.
     */
    public boolean skipUpgrade() {
        boolean result = false;
        if (LevelManager.getTickets(true) < this.config.upgradeSkipCost) {
            DialogManager.createNoticeDialog(StringTable.lookup(786487), StringTable.lookup(786434), new IntBox(this.config.upgradeSkipCost - LevelManager.getTickets(true)), 0, true, 86);
        } else if (this.remainingMs > 0) {
            SoundPlayer.play(127);
            ThemeParkSoap auth = NetworkMessageManager.getAuthState();
            String session = NetworkMessageManager.getSessionId();
            int id = this.getId();
            AsyncTask2 task = new AsyncTask2();
            FinishUpgradeJob upgradeJob = new FinishUpgradeJob(auth, session, id);
            task.setJob(upgradeJob);
            // The job is queued and the upgrade completed locally before the tickets are deducted.
            NetworkMessageManager.enqueue("FinishUpgrade", task, upgradeJob);
            this.completeUpgrade();
            LevelManager.addTicketsDefault(-this.config.upgradeSkipCost);
            PMiPSP.EventSpentPaidCredits(this.config.upgradeSkipCost, "Skipped Upgrade", LevelManager.getLevel());
            result = true;
        }
        return result;
    }

    public int update() {
        // A pending request is applied first, so the rest of this frame runs on the new state.
        if (this.pendingState != -1) {
            this.applyState(this.pendingState);
        }
        // In a new game the crew timer still advances, but no dialog or completion is handled.
        if (!StateInGame.newGame) {
            if (this.state == 1 && this.construction != null) {
                int event = this.construction.update();
                // Crew events are acted on only in game states 1 and 20; in any other state the
                // returned event is not handled.
                if (StateInGame.getCurrentState() == 1 || StateInGame.getCurrentState() == 20) {
                    switch (event) {
                        case 1: {
                            DialogManager.createDefaultDialog(GameUtils.replaceFirstPlaceholder(StringTable.lookup(786481), "" + this.config.buildSkipCost), StringTable.lookup(786434), this, 12, 0, true, true);
                            break;
                        }
                        case 2: {
                            Vector3 view = StateInGame.engine.getView();
                            CameraController cameraController = StateInGame.engine;
                            float viewX = view.x;
                            float viewY = view.y;
                            float viewZ = view.z;
                            // Moves the camera to its current view values at the current zoom
                            // before the crew is released and completeBuild queues state 4.
                            cameraController.moveTo(viewX, viewY, viewZ, CameraController.zoom, false);
                            this.construction.release();
                            this.construction = null;
                            this.completeBuild();
                            int variant = GameUtils.randomInt(0, 2);
                            SoundPlayer.play(new int[]{91, 90, 93}[variant]);
                            break;
                        }
                    }
                }
            } else if (this.isUpgrading()) {
                // The label is ticked before the countdown; an event of 0 opens the skip dialog
                // while time remains, or completes the upgrade once it has run out.
                int event = this.progressView.tick();
                if (!this.finished) {
                    // Time shrinks by the frame delta scaled by game speed; a 16 ms frame at speed
                    // 2 removes 32 ms.
                    this.remainingMs = (int)(this.remainingMs - Main.lastFrameDelta * GameConfig.speed);
                }
                if (this.remainingMs > 0) {
                    this.progressView.setFillRatio(Math.max(0.0f, this.progressView.updateAnimation() - this.remainingMs));
                    this.progressView.setCount(this.remainingMs);
                    if (event == 0) {
                        DialogManager.createDefaultDialog(GameUtils.replaceFirstPlaceholder(StringTable.lookup(786482), "" + this.config.upgradeSkipCost), StringTable.lookup(786434), this, 13, 0, true, true);
                    }
                } else {
                    // Marks the countdown as done and switches the label to full fill and its
                    // finished look.
                    this.remainingMs = -1;
                    this.progressView.setFillRatio(this.progressView.updateAnimation());
                    this.progressView.setState(221);
                    this.progressView.clearText((String)null);
                    if (event == 0) {
                        this.completeUpgrade();
                    }
                }
            }
        } else if (this.state == 1 && this.construction != null) {
            this.construction.update();
        }
        // The same constant is returned on every path.
        return 16777214;
    }

    public void refreshView() {
        // The label is re-projected every frame because the model or camera may have moved.
        if (!StateInGame.newGame) {
            if (this.progressView != null) {
                this.progressView.setPosition(this.getScreenPosition());
                this.progressView.render();
            }
            if (this.state == 1 && this.construction != null && (StateInGame.getCurrentState() == 1 || StateInGame.getCurrentState() == 20)) {
                this.construction.syncVisual();
            }
        }
    }

    public final Vector2 getScreenPosition() {
        // Projects a point 75 units above the model, where the label is drawn.
        return GameUtils.projectPoint(this.model.getPosition().x, this.model.getPosition().y, this.model.getPosition().z + 75.0f);
    }

    public boolean canMove() {
        return false;
    }

    public final int getState() {
        return this.state;
    }

    public final int getPendingState() {
        return this.pendingState;
    }

    protected void advanceLevel() {
    }

    public boolean isCompleted() {
        return this.state == 4;
    }

    public void collect() {
        // Only a completed building outside an upgrade and outside a new game opens the statue
        // screen.
        if (this.isCompleted() && !this.isUpgrading() && !StateInGame.newGame) {
            StatueController.buildUi(this);
            StateInGame.pushState(13);
            SoundPlayer.play(131);
        }
    }

    public void onSold() {
        // Spawns particles carrying the sell price and logs it as earned free credits.
        ParticleManager.spawn(this.model.getPosition(), 5, 2, this.config.sellPrice);
        PMiPSP.EventEarnedFreeCredits(this.config.sellPrice, "Sold " + StringTable.lookup(this.config.nameId));
    }

    public boolean canSell() {
        // Returns false here, as do canUpgrade and startUpgrade.
        return false;
    }

    public void sell() {
        // Resets the view before the sale effects run.
        this.resetView();
        this.onSold();
    }

    public boolean canUpgrade() {
        return false;
    }

    public boolean startUpgrade() {
        return false;
    }

    public final void showSpeedUpDialog() {
        // Shows a queued dialog with the sell price formatted in thousands, then sets the global
        // pause flag.
        DialogManager.createAndQueueDialog(GameUtils.replaceFirstPlaceholder(StringTable.lookup(1507329), "" + GameUtils.formatThousands(this.config.sellPrice)), StringTable.lookup(1507328), this, 1, 0, true, 86, true);
        GameConfig.paused = true;
    }

    public final int getLevel() {
        return this.variant;
    }

    public final Actor getModel() {
        return this.model;
    }
}
