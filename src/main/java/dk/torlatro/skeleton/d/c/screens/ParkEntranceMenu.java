/*
 * Shows a strip of three option buttons and a close button, slides it in and out, and turns taps
 * into view switches. reset builds the widget tree and must run before the other methods. show and
 * hide only record where the slide starts and ends. update then drives the inherited state and
 * timer: state 1 eases the scene in, state 2 handles input, and state 3 eases it out and ends in
 * state 0. Both show and the close action move the game camera to the active building's model
 * position.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.HiddenWidget;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class ParkEntranceMenu extends TransitionState {

    public Button2 firstButton;
    public Button2 secondButton;
    private HiddenWidget scene;
    private AnimatedWidget optionList;

    @Override
    public final void reset() {
        // The strip spans the canvas minus padding on both sides. With a width of 480 and padding
        // of 10 it is 460 wide.
        int optionWidth = (int) (((float) Canvas2.width) - (MenuRenderer.PADDING * 2));

        int optionHeight = Dimens.rowHeight;

        // Inside the scene the strip sits half a row above the canvas height; the scene itself is
        // then placed half a canvas down.
        optionList = new AnimatedWidget(true, MenuRenderer.normalFrames, 255, MenuRenderer.PADDING, Canvas2.height - (optionHeight >> 1), optionWidth, optionHeight);

        // The three buttons sit at the strip's centre and one fifth of its width to either side.
        // For a 460 wide strip the gap is 92 and the centre 230, giving x of 138, 230 and 322.
        int buttonSep = optionList.getWidth() / 5;
        int buttonOffset = optionList.getWidth() >> 1;

        int buttonYPos = 0;

        // The second setSlot value of each button (0 to 3) matches the action ids that the input
        // switch in update handles.
        firstButton = new Button2(false, 204, buttonOffset - buttonSep, buttonYPos);
        firstButton.setSlot(1, 0, 122);

        secondButton = new Button2(false, 203, buttonOffset, buttonYPos);
        secondButton.setSlot(1, 1, 122);

        Button2 thirdButton = new Button2(false, 205, buttonOffset + buttonSep, buttonYPos);
        thirdButton.setSlot(1, 2, 122);

        optionList.addChild(firstButton);
        optionList.addChild(secondButton);
        optionList.addChild(thirdButton);

        // The close button sits an inset in from the strip's right edge and a quarter of a row
        // down.
        Button2 closeButton = new Button2(false, null, -1, 240, 240, 240, optionList.getWidth() - Dimens.closeButtonInset, optionHeight >> 2);
        closeButton.setSlot(1, 3, 122);

        optionList.addChild(closeButton);

        optionList.setVisible(true);

        scene = new HiddenWidget();
        scene.addChild(optionList);
        // The scene starts half a canvas down, the same height hide targets, so a closed menu
        // rests where a fresh one begins.
        scene.setAbsolutePosition(0, Canvas2.height >> 1);
        scene.setVisible(true);
    }

    @Override
    public final void release() {
        super.release();

        // After this the scene is null, so reset must run again before update, show or hide touch
        // it.
        scene.dispose();
        scene = null;
    }

    @Override
    public final int update() {
        int actionId = super.update();
        // The widgets are polled only when the base update returns 16777214. Any other value
        // passes through unchanged as the action id.
        if (actionId == 16777214) {
            actionId = scene.tick();
        }

        switch (state) {
            case 1:
                // Progress is one minus the remaining timer over 250, so the scene eases from
                // startY when 250 remain to targetY at zero. When the timer runs out, the scene
                // snaps exactly to targetY and input opens in state 2.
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
                    // A pinch while an id other than the two reserved values is reported sets the
                    // global pause flag. That action is still dispatched below.
                    if (GestureTracker.isPinching()
                            && actionId != 16777214
                            && actionId != 16777215) {
                        GameConfig.paused = true;
                    }

                    switch (actionId) {
                        case 0: // First button
                            ScreenManager.switchView(9, 2);
                            break;
                        case 1: // Second button
                            ScreenManager.switchView(8, -1);
                            break;
                        case 2: // Third button
                            ScreenManager.switchView(10, 2);
                            break;
                        case 3: // Close button
                            // Closing switches to view 0, leaves this in-game state and pans the
                            // camera back to the active building over 500.
                            ScreenManager.switchView(0, -1);
                            StateInGame.popState();
                            Vector3 p = GameMap.activeBuild.model.getPosition();
                            StateInGame.engine.moveTo(p.x, p.y, p.z, 500.0f, true);
                            break;
                    }
                }
                break;

            case 3:
                // The slide-out caps the timer at 250 and takes progress from the value before
                // this frame's decrement. A timer of 400 therefore holds the scene at startY,
                // while one of 100 gives progress 0.6.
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

        Vector3 p = GameMap.activeBuild.model.getPosition();

        // A building whose slot 4 is usable gets a higher, slower camera move (z plus 50 over 450)
        // than one without (z plus 35 over 300).
        if (GameMap.activeBuild.canUseSlot(4)) {
            StateInGame.engine.moveTo(p.x, p.y, p.z + 50f, 0, -1, 0.8f, 450);
        } else {
            StateInGame.engine.moveTo(p.x, p.y, p.z + 35f, 0, -1, 0.6f, 300);
        }

        // The slide begins from wherever the scene is now, so reopening in the middle of a slide
        // carries on from there; it ends at y 0.
        startY = (int) scene.getAbsolutePosition().y;
        targetY = 0;
    }

    @Override
    public final void hide() {
        super.hide();

        startY = (int) scene.getAbsolutePosition().y;
        // The scene slides back down to half the canvas height, where reset placed it.
        targetY = Canvas2.height >> 1;
    }

    @Override
    public final void refresh() {
        // Only the option strip is drawn, not the scene root.
        optionList.render();
    }
}
