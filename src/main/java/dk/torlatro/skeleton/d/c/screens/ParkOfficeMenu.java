/*
 * Shows a centred panel with five buttons tied to the active building's slots 0 to 4 and slides it
 * up and down. A tap either opens a floor-editing session or shows the content of a filled slot.
 * show sets each button's look from whether its slot is empty, then update drives the inherited
 * state machine: state 1 eases in, state 2 takes input, state 3 eases out. Choosing an empty slot
 * pushes in-game state 15 and sets the static floorSelected flag. While the flag is set, update
 * ignores the panel's input and waits for PartManager to finish, then pops the state and clears
 * the flag.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.d.c.dialogs.MessagePopup;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.widget.ArrowIndicator;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.HiddenWidget;
import dk.torlatro.skeleton.widget.SpriteButton;
import dk.torlatro.skeleton.widget.TextWidget;

public final class ParkOfficeMenu extends TransitionState {

    private HiddenWidget scene;
    private SpriteButton panel;
    private Button2 leftButton = null;
    private Button2 rightButton = null;
    private Button2 centerButton = null;
    private Button2 upperButton = null;
    private Button2 lowerButton = null;
    /**
     * Records whether slot 4 was usable when a floor was picked. Nothing here clears it, so it
     * outlives release and is shared by every instance.
     */
    private static boolean hasSeenHint = false;
    /**
     * Set for the length of a floor-editing session and shared by every instance; release clears
     * it.
     */
    private static boolean floorSelected = false;

    /**
     * The frame set here falls in one of the two action ranges update handles: 4 to 8 for an empty
     * slot, 9 to 13 for a filled one.
     */
    private static void setButtonFrame(Button2 button, int overlayFrame, int animFrame) {
        button.setIconId(overlayFrame);
        button.setSlot(1, animFrame, 122);
    }

    @Override
    public final void reset() {
        // The panel is centred by subtracting half its size from the canvas centre.
        panel = new SpriteButton(197, (Canvas2.width >> 1) - (Dimens.panelWidth >> 1), (Canvas2.height >> 1) - (Dimens.panelHeight >> 1), false);

        // This margin is 8% of the panel height. A 400 high panel gives 32, so the background is
        // 368 high and the title sits at y 368.
        int bottomMargin = (int) (0.08f * Dimens.panelHeight);

        Button2 panelBg = new Button2(false, null, -1, -1, 293, -1, Dimens.panelWidth - Dimens.panelMargin, Dimens.panelHeight - bottomMargin);
        panelBg.setSlot(1, 3, -1);

        // The buttons sit at fixed fractions of the panel size. Three share the row at 74% height
        // (22%, 50% and 78% across), and two more are centred at 48% and 17% height.
        leftButton = new Button2(false, -1, (int) (0.22f * Dimens.panelWidth), (int) (0.74f * Dimens.panelHeight));
        leftButton.setSlot(1, 4, 122);

        rightButton = new Button2(false, -1, (int) (0.78f * Dimens.panelWidth), (int) (0.74f * Dimens.panelHeight));
        rightButton.setSlot(1, 5, 122);

        centerButton = new Button2(false, -1, (int) (0.5f * Dimens.panelWidth), (int) (0.74f * Dimens.panelHeight));
        centerButton.setSlot(1, 6, 122);

        upperButton = new Button2(false, -1, (int) (0.5f * Dimens.panelWidth), (int) (0.48f * Dimens.panelHeight));
        upperButton.setSlot(1, 7, 122);

        lowerButton = new Button2(false, -1, (int) (0.5f * Dimens.panelWidth), (int) (0.17f * Dimens.panelHeight));
        lowerButton.setSlot(1, 8, 122);

        TextWidget titleLabel = new TextWidget(0, Dimens.panelHeight - bottomMargin, Dimens.panelWidth,
                DebugFont.lineHeights[4], 0,
                StringTable.lookup(1769481), 4);

        titleLabel.setOffset(1);

        panel.addChild(panelBg);
        panel.addChild(leftButton);
        panel.addChild(rightButton);
        panel.addChild(centerButton);
        panel.addChild(upperButton);
        panel.addChild(lowerButton);
        panel.addChild(titleLabel);

        scene = new HiddenWidget();
        scene.addChild(panel);
        // The scene starts at the canvas height, the same target hide slides back to.
        scene.setAbsolutePosition(0, Canvas2.height);
        scene.setVisible(true);
    }

    @Override
    public final void release() {
        super.release();

        // After this the scene is null, so reset must run again before update, show or hide use
        // it.
        scene.dispose();
        scene = null;

        floorSelected = false;
    }

    public final void clearSelection() {
        centerButton.startAnimation(ArrowIndicator.SIDE_RIGHT);
    }

    @Override
    public final int update() {
        int actionId;
        // During a floor session the base update and widget ticks are skipped and the id is forced
        // to 16777214, so no panel button can fire.
        if (!floorSelected) {
            actionId = super.update();
            if (actionId == 16777214) {
                actionId = scene.tick();
            }
        } else {
            actionId = 16777214;
        }

        // The session only advances while the game is paused. Once runMenuAction reports true, it
        // ends in this order: optional camera move, PartManager reset, pop of state 15, flag
        // cleared.
        if (Main.isPaused() && floorSelected) {
            if (PartManager.runMenuAction()) {
                // The camera move runs only if slot 4 was unusable when the floor was picked and
                // is usable now. It is the same move ParkEntranceMenu.show makes for such a
                // building.
                if (!hasSeenHint && GameMap.activeBuild.canUseSlot(4)) {
                    Vector3 p = GameMap.activeBuild.model.getPosition();
                    StateInGame.engine.moveTo(p.x, p.y, p.z + 50f, 0.0f, -1.0f, 0.8f, 450);
                }
                PartManager.reset();
                StateInGame.popState();
                floorSelected = false;
            }
        }

        switch (state) {
            case 1:
                // Eases the panel in over a timer of 250, as the entrance menu does, and ends in
                // input state 2.
                timer -= Main.clampedDelta;

                if (timer <= 0) {
                    timer = 0;
                    state = 2;
                    scene.setAbsolutePosition(scene.getAbsoluteX(), targetY);
                } else {
                    int newY = (int) GameUtils.smoothStep(startY, targetY, 1.0f - (timer / 250.0f));
                    scene.setAbsolutePosition(scene.getAbsoluteX(), newY);
                }
                break;

            case 2:
                if (!Main.isPaused()) {
                    // A pinch while a real action id is reported sets the global pause flag; the
                    // action is still dispatched.
                    if (GestureTracker.isPinching()
                            && actionId != 16777214
                            && actionId != 16777215) {
                        GameConfig.paused = true;
                    }

                    switch (actionId) {
                        // Id 3 matches the panel background's slot and switches to view 7.
                        case 3:
                            ScreenManager.switchView(7, -1);
                            break;

                        // Ids 4 to 8 are the buttons whose slots show found empty, and subtracting
                        // 4 gives the slot index. For example, the lower button with frame 8
                        // selects floor 4.
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            StateInGame.pushState(15);
                            PMiPSP.EventVisitedStore("Office Floor Button Clicked", "Park office Menu");

                            PartManager.selectedFloor = actionId - 4;
                            // This snapshot of slot 4's usability is compared again when the
                            // session ends.
                            hasSeenHint = GameMap.activeBuild.canUseSlot(4);
                            floorSelected = true;
                            break;

                        // Ids 9 to 13 are the frames show gives to filled slots, and subtracting 9
                        // gives the slot whose Quest object the popup shows. For example, a filled
                        // upper slot (frame 12) shows slot 3.
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            Quest info = GameMap.activeBuild.getSlotObject(actionId - 9);
                            DialogManager.enqueueDialog(new MessagePopup(StringTable.lookup(786555), info, null, -1, 0, false));
                            break;
                    }
                }
                break;

            case 3:
                // Progress comes from the pre-decrement timer capped at 250, so the panel holds at
                // startY until the timer drops below 250, then eases to targetY and ends in state
                // 0.
                int lockedTime = timer > 250 ? 250 : timer;
                timer -= Main.clampedDelta;

                if (timer <= 0) {
                    timer = 0;
                    state = 0;
                    scene.setAbsolutePosition(scene.getAbsoluteX(), targetY);
                } else {
                    int newY = (int) GameUtils.smoothStep(startY, targetY, 1.0f - (lockedTime / 250.0f));
                    scene.setAbsolutePosition(scene.getAbsoluteX(), newY);
                }
                break;
        }

        return actionId;
    }

    @Override
    public final void show() {
        super.show();

        // Each button maps to one slot: left 0, right 1, centre 2, upper 3, lower 4. An empty slot
        // gets its own icon and a frame of slot plus 4; a filled one gets icon offset 24 and a
        // frame of slot plus 9.
        if (GameMap.activeBuild.isSlotEmpty(2)) {
            setButtonFrame(centerButton, ScreenManager.getCodeOffset(1), 6);
        } else {
            setButtonFrame(centerButton, ScreenManager.getCodeOffset(24), 11);
        }

        if (GameMap.activeBuild.isSlotEmpty(0)) {
            setButtonFrame(leftButton, ScreenManager.getCodeOffset(27), 4);
        } else {
            setButtonFrame(leftButton, ScreenManager.getCodeOffset(24), 9);
        }

        if (GameMap.activeBuild.isSlotEmpty(1)) {
            setButtonFrame(rightButton, ScreenManager.getCodeOffset(7), 5);
        } else {
            setButtonFrame(rightButton, ScreenManager.getCodeOffset(24), 10);
        }

        if (GameMap.activeBuild.isSlotEmpty(3)) {
            setButtonFrame(upperButton, ScreenManager.getCodeOffset(8), 7);
        } else {
            setButtonFrame(upperButton, ScreenManager.getCodeOffset(24), 12);
        }

        if (GameMap.activeBuild.isSlotEmpty(4)) {
            setButtonFrame(lowerButton, ScreenManager.getCodeOffset(18), 8);
        } else {
            setButtonFrame(lowerButton, ScreenManager.getCodeOffset(24), 13);
        }

        // The slide starts from the scene's current height and ends at y 0.
        startY = (int) scene.getAbsolutePosition().y;
        targetY = 0;
    }

    @Override
    public final void hide() {
        super.hide();

        startY = (int) scene.getAbsolutePosition().y;
        // The panel slides back to the canvas height, where reset placed it.
        targetY = Canvas2.height;
    }

    @Override
    public final void refresh() {
        scene.render();

        // While a floor session runs, PartManager's menu is drawn on top of the panel.
        if (floorSelected) {
            PartManager.refreshMenu();
        }
    }
}
