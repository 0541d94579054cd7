/*
 * Builds a bottom menu bar of icon buttons, a close button and a scrolling message ticker, and
 * slides it in and out with a timed smooth-step animation. reset creates the widgets, and show and
 * hide set the start and target heights. update moves the scene through transition states 1 and 3,
 * and in state 2 it turns button results into dialogs, view switches, logout and the notification
 * toggle. The ticker is refilled from StoreManager whenever the inherited finished flag is set.
 * release disposes the scene, so reset has to run again before the screen is used.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.EATicker;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.StoreManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.HiddenWidget;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.ScrollPanel;

public final class MainMenuScreen extends TransitionState {

    private HiddenWidget scene;
    private AnimatedWidget menuList;
    private Button2 facebookButton;
    private ScrollPanel messageTicker;
    public Button2 helpItem;
    private Button2 notificationItem;
    private ObjectList itemList = null;

    // INIT
    @Override
    public final void reset() {

        // Create menu
        int menuWidth = (int) (Canvas2.width - (MenuRenderer.PADDING << 1));
        // The bar is one padding, half a header and one ticker text line tall. It sits that far
        // above the canvas bottom, one padding in from the left, and spans the canvas width less
        // two paddings.
        int menuHeight = MenuRenderer.PADDING + (Dimens.headerHeight >> 1) +
                DebugFont.lineHeights[12];
        menuList = new AnimatedWidget(true, MenuRenderer.normalFrames, 255,
                MenuRenderer.PADDING, Canvas2.height - menuHeight,
                menuWidth, menuHeight);
        menuList.setOffset(0, 0, 0, MenuRenderer.frameBottom(MenuRenderer.normalFrames));
        ObjectList itemList = new ObjectList();
        Button2 button;
        helpItem = button = new Button2(
                false, null,
                ScreenManager.getCodeOffset(11), -1,
                226, 226, 0, 0);
        // The second setSlot value of each button here (1, 0, 2, 4, 8, 9, and 5 for the close
        // button) matches a case in update's switch.
        button.setSlot(1, 1, 122);
        itemList.add(button);
        button = new Button2(false, null,
                200, -1,
                226, 226, 0, 0);
        button.setSlot(1, 0, 122);
        itemList.add(button);
        button = new Button2(false, null,
                ScreenManager.getCodeOffset(14), -1,
                226, 226, 0, 0);
        button.setSlot(1, 2, 122);
        itemList.add(button);
        button = new Button2(false, null,
                ScreenManager.getCodeOffset(0), -1,
                226, 226, 0, 0);
        button.setSlot(1, 4, 122);
        itemList.add(button);
        button = new Button2(false, null,
                ScreenManager.getCodeOffset(32), -1,
                226, 226, 0, 0);
        button.setSlot(1, 8, 122);
        itemList.add(button);
        this.notificationItem = button = new Button2(false, null,
                ScreenManager.getCodeOffset(33), -1,
                226, 226, 0, 0);
        button.setSlot(1, 9, 122);
        // Label key 1900544 is used while notifications are on and 1900545 while they are off;
        // update relabels the button on result 9.
        button.setLabelFromKey(PMiPSP.getNotificationToggle() ? 1900544 : 1900545);
        button.setLabelOffsetY((int) (20 * Dimens.textScale));
        itemList.add(button);
        // Build
        int delta;
        // Buttons are spread with one more gap than there are buttons: six buttons in a 700-wide
        // bar give a spacing of 100 and x positions 100 to 600.
        delta = menuList.getWidth() / (itemList.size() + 1);
        for (int i = 0; i < itemList.size(); i++) {
            button = (Button2) itemList.get(i);
            button.setLocalX((i + 1) * delta);
            menuList.addChild(button);
        }
        // This button is placed near the right edge, a quarter of the bar height down, apart from
        // the evenly spaced row.
        button = new Button2(false, null,
                -1, 240, 240, 240,
                menuList.getWidth() - Dimens.rightMargin, menuHeight >> 2);
        button.setSlot(1, 5, 122);
        menuList.addChild(button);
        // The ticker spans the bar less a padding on each side and is one text line tall, ending
        // one padding above the bar's bottom edge.
        messageTicker = new ScrollPanel(MenuRenderer.PADDING,
                menuHeight - MenuRenderer.PADDING - DebugFont.lineHeights[12],
                menuList.getWidth() - (MenuRenderer.PADDING << 1),
                DebugFont.lineHeights[12]);
        menuList.addChild(messageTicker);

        menuList.setVisible(true);

        // Build scene
        scene = new HiddenWidget();
        scene.addChild(menuList);
        // The scene starts half a canvas height down, the same position hide targets.
        scene.setAbsolutePosition(0, Canvas2.height >> 1);
        scene.setVisible(true);
    }

    @Override
    public final void release() {
        super.release();
        // After dispose the references are dropped, and update and refresh need reset to rebuild
        // them.
        scene.dispose();
        scene = null;
        messageTicker = null;
        itemList = null;
        helpItem = null;
    }

    @Override
    public final int update() {
        int result = super.update();

        // When the base update returns 16777214, the result comes from the scene's widgets
        // instead.
        if (result == 16777214) {
            result = scene.tick();
        }

        // Refill the ticker when flagged
        if (finished) {
            // Each message becomes a label with its url, the last one flagged. The list is emptied
            // afterwards and the flag cleared, so the ticker refills only when flagged again.
            ObjectList ealist = StoreManager.getTickerList(false);
            messageTicker.removeAll();
            if (ealist != null) {
                for (int i = 0; i < ealist.size(); i++) {
                    EATicker obj = (EATicker) ealist.get(i);
                    messageTicker.addLabel(obj.getMessage(), 12, obj.url, i == (ealist.size() - 1));
                }
                ealist.clear();
            }
            finished = false;
        }

        // Facebook signin handler: keeps the connect button
        // (facebookButton), if one exists, in step with the sign-in state.
        if (facebookButton != null) {
            if (PMiPSP.isSignedInToFacebook() && !facebookButton.isVisibleState()) {
                facebookButton.setPointerState(true, true);
            } else if (!PMiPSP.isSignedInToFacebook() && facebookButton.isVisibleState()) {
                facebookButton.setPointerState(false, true);
            }
        }

    // Page transitions
        switch (state) {
            case 1:
                // Progress is 1 - timer/250, so with 125 left on the timer the scene is halfway
                // along the smoothed path.
                timer -= Main.clampedDelta;
                if (timer <= 0) { // goto show
                    timer = 0;
                    state = 2;
                    // Setting targetY exactly keeps the final frame from stopping short of the
                    // target.
                    scene.setAbsolutePosition(scene.getAbsoluteX(), targetY);
                } else { // show animate
                    scene.setAbsolutePosition(scene.getAbsoluteX(),
                            (int) (GameUtils.smoothStep(startY, targetY, 1 - (timer / 250.0f))));
                }
                break;
            case 2:
                if (!Main.isPaused()) {
                    // A pinch pauses the game unless the result is 16777214 or 16777215.
                    if (GestureTracker.isPinching() && result != 16777214 && result != 16777215) {
                        GameConfig.paused = true;
                    }
                    switch (result) {
                        // Case 0 opens dialog type 56, and cases 7 and 8 open dialog type 51, each
                        // with string-table text.
                        case 0:
                            DialogManager.createDefaultDialog(
                                    StringTable.lookup(786433),
                                    StringTable.lookup(786432),
                                    null, 56, 0, false, false);
                            break;
                        case 1:
                            // Opens a fixed web address through PMiPSP.
                            PMiPSP.openURL("http://promo.example/?chId=292&ep=mg&p=46002&mc=FB-CH-MG");
                            break;
                        // Cases 2 and 4 switch to views 15 and 12; case 5 returns to view 0 and
                        // pops the game state.
                        case 2:
                            ScreenManager.switchView(15, 2);
                            break;
                        case 4:
                            ScreenManager.switchView(12, 2);
                            break;
                        case 5:
                            ScreenManager.switchView(0, -1);
                            StateInGame.popState();
                            break;
                        case 6:
                            // Signs out first, then lets StoreManager react to the logout.
                            PMiPSP.LogOut();
                            StoreManager.onUserLoggedOut();
                            break;
                        case 7:
                        case 8:
                            DialogManager.createDefaultDialog(
                                    StringTable.lookup(786550),
                                    StringTable.lookup(786549),
                                    null, 51, 0, false, false);
                            break;
                        case 9:
                            // Stores the inverted setting and relabels the button from the newly
                            // stored value.
                            PMiPSP.saveNotificationToggle(!PMiPSP.getNotificationToggle());
                            notificationItem.setLabelFromKey(PMiPSP.getNotificationToggle() ? 1900544 : 1900545);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                // delta is taken before the countdown and capped at 250, so a timer above 250
                // starts the hide at the curve's beginning. A timer of 100 gives progress 0.6.
                int delta = timer;
                if (timer > 250) {
                    delta = 250;
                }
                {
                    timer -= Main.clampedDelta;
                    if (timer <= 0) {	// goto hide
                        timer = 0;
                        // Reaching zero ends in state 0 with the scene exactly at targetY.
                        state = 0;
                        scene.setAbsolutePosition(scene.getAbsoluteX(), targetY);
                    } else {	// hide animate
                        scene.setAbsolutePosition(scene.getAbsoluteX(),
                                (int) (GameUtils.smoothStep(startY, targetY, 1 - (delta / 250.0f))));
                    }
                }
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public final void show() {
        super.show();
        // Tickers are cleared on show, and the slide runs from wherever the scene is now up to 0.
        StoreManager.clearTickers();
        startY = (int) scene.getAbsolutePosition().y;
        targetY = 0;
    }

    @Override
    public final void hide() {
        super.hide();
        startY = (int) scene.getAbsolutePosition().y;
        // Hiding slides from the current position back to half the canvas height, where reset
        // first places the scene.
        targetY = Canvas2.height >> 1;
    }

    @Override
    public final void refresh() {
        // Refresh only re-renders the menu bar.
        menuList.render();
    }
}
