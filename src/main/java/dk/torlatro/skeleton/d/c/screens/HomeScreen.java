/*
 * Builds the in-game bottom bar of a level screen. It has a narrow footer holding a pause button
 * and a central panel showing cash beside a trophy, an action button, and a ticket count under a
 * coin. A header block is sized on the opposite edge, and its width shapes the central panel.
 * reset puts the two side blocks on opposite edges depending on the mirrored layout, then starts
 * the central panel after whichever block is on the left. update toggles the action button with
 * the roll flag, handles button codes only when fully shown, and refreshes both counters and the
 * store badge every frame.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.quest.StoreManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.DialogManager2;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.Sprite;
import dk.torlatro.skeleton.widget.SpriteButton;
import dk.torlatro.skeleton.widget.TextWidget;

public class HomeScreen extends LevelPanel {

    /**
     * Shows the ticket count. It is a child of the coin button, so it is positioned relative to
     * the coin.
     */
    public TextWidget bottomLabel;
    /**
     * Shows cash; update replaces the raw number with text formatted with a dollar label.
     */
    public TextWidget topLabel;
    protected AnimatedWidget contentPanel;
    protected AnimatedWidget headerPanel;
    protected AnimatedWidget footerPanel;
    public Button2 actionButton;

    @Override
    public void reset() {
        super.reset();

        // fx1 and fx2 are the padded left and right edges. nextX ends up as the width of whichever
        // block sits on the left edge.
        int fx1 = MenuRenderer.PADDING;
        int fx2 = Canvas2.width - MenuRenderer.PADDING;
        int nextX = 0;

        // Mirrored layout swaps the side panels
        if (Logger.isMirrored()) {
            int[] frames = MenuRenderer.normalFrames;
            // Every bottom block shares y at half a unit above the canvas height and a height of
            // three quarters of a unit. For example, unitHeight 100 and canvas height 800 give y
            // 750 and height 75.
            int fw = Dimens.gap * 3 + 20;
            int fy = Canvas2.height - (int) ((float) Dimens.unitHeight * .50f);
            int fh = (int) ((float) Dimens.unitHeight * .75f);
            // In the mirrored layout the header sits against the right edge.
            headerPanel = new AnimatedWidget(true, frames, 255, fx2 - fw, fy, fw, fh);
        } else {
            int[] frames = MenuRenderer.normalFrames;
            int fw = Dimens.gap * 3 + 20;
            int fy = Canvas2.height - (int) ((float) Dimens.unitHeight * .50f);
            int fh = (int) ((float) Dimens.unitHeight * .75f);
            headerPanel = new AnimatedWidget(true, frames, 255, fx1, fy, fw, fh);
            // When not mirrored, the header is on the left, so the central panel starts after its
            // width.
            nextX = headerPanel.getWidth();
        }

        if (Logger.isMirrored()) {
            int[] frames = MenuRenderer.normalFrames;
            int fw = Dimens.gap + 10;
            int fy = Canvas2.height - (int) ((float) Dimens.unitHeight * .50f);
            int fh = (int) ((float) Dimens.unitHeight * .75f);
            footerPanel = new AnimatedWidget(true, frames, 255, fx1, fy, fw, fh);
            // When mirrored, the footer takes the left edge, so its width gap+10 becomes the
            // central panel's start offset.
            nextX = Dimens.gap + 10;
        } else {
            int[] frames = MenuRenderer.normalFrames;
            int fw = Dimens.gap + 10;
            int fy = Canvas2.height - (int) ((float) Dimens.unitHeight * .50f);
            int fh = (int) ((float) Dimens.unitHeight * .75f);
            footerPanel = new AnimatedWidget(true, frames, 255, fx2 - fw, fy, fw, fh);
        }
        rightPane.addChild(footerPanel);

        // The pause button sits near the middle of the footer's width and returns action code 4.
        Button2 pause = new Button2(false, null, -1, 226, 226, 226, (Dimens.gap >> 1) + 5, 0);
        pause.setSlot(1, 4, 122);
        footerPanel.addChild(pause);

        // The icon is shifted up and left by half an icon size relative to the button.
        int px = -Dimens.iconWidth >> 1, py = -Dimens.iconHeight >> 1;
        Sprite pauseIcon = new Sprite(202, px, py);
        pause.addChild(pauseIcon);

        // CENTRAL PANEL
        int cw = Canvas2.width - headerPanel.getWidth() - 20 - (Dimens.gap + 10);

        // The central width subtracts the header width, 20, and the footer width gap+10, and the
        // panel starts 10 past nextX. With canvas 480 and gap 20, the header is 80, the footer 30,
        // and the width 350.
        int[] frames = MenuRenderer.normalFrames;
        int fy = Canvas2.height - (int) ((float) Dimens.unitHeight * .50f);
        int fh = (int) ((float) Dimens.unitHeight * .75f);
        contentPanel = new AnimatedWidget(true, frames, 255, nextX + 10, fy, cw, fh);
        rightPane.addChild(contentPanel);

        SpriteButton trophy = new SpriteButton(228, 5, -1);
        contentPanel.addChild(trophy);

        Logger.flush();
        // The cash label starts 5 past the trophy's right edge.
        int tx = trophy.getLocalX() + trophy.getWidth() + 5;
        int tw = contentPanel.getWidth();
        int th = Dimens.unitHeight >> 1;
        String ta = "" + LevelManager.getCash(false);
        topLabel = new TextWidget(tx, 0, tw, th, 0, ta, 10);
        topLabel.setOffset(0);
        topLabel.setCentered(true);
        contentPanel.addChild(topLabel);

        // The action button's x is the content width minus half a button width minus 5, which
        // places it near the right end.
        actionButton = new Button2(false, null, ScreenManager.getCodeOffset(23), 231, 231, 231,
                contentPanel.getWidth() - (Dimens.buttonWidth >> 1) - 5, 0);
        // The action button and the content panel both get code 0, which case 0 in update handles.
        actionButton.setSlot(1, 0, 122);
        contentPanel.setSlot(1, 0, 122);
        actionButton.setZOrder(129);
        contentPanel.addChild(actionButton);

        // The coin sits half a button width plus the button gap to the left of the action button's
        // x.
        int bx = actionButton.getLocalX() - (Dimens.buttonWidth >> 1) - Dimens.buttonGap;
        SpriteButton coin = new SpriteButton(229, bx, 0);
        contentPanel.addChild(coin);

        Logger.flush();

        // The ticket label is twice the coin's width and starts half a coin to the left, so it is
        // centred horizontally on the coin.
        int cx = -(coin.getWidth() >> 1);
        int cw2 = coin.getWidth() * 2;
        int ch = coin.getHeight();
        String ba = "" + LevelManager.getTickets(false);
        bottomLabel = new TextWidget(cx, 0, cw2, ch, 0, ba, 10);
        bottomLabel.setOffset(1);
        bottomLabel.setCentered(true);
        coin.addChild(bottomLabel);
    }

    @Override
    public void release() {
        // Every widget reference is cleared before the base release, so reset must run again
        // before update.
        bottomLabel = null;
        topLabel = null;
        contentPanel = null;
        headerPanel = null;
        footerPanel = null;
        actionButton = null;
        super.release();
    }

    @Override
    public int update() {
        int b = super.update();

        // The action button is hidden while the roll flag is set.
        if (DialogManager2.rollEnabled) {
            actionButton.setVisible(false);
        } else {
            actionButton.setVisible(true);
        }

        StoreManager.isDisabled();
        footerPanel.setVisible(false);

        // Input is handled only when fully shown; while paused, only in some in-game states
        if (state == 2 && (!Main.isPaused() || StateInGame.getCurrentState() == 2
                || StateInGame.getCurrentState() == 17
                || StateInGame.getCurrentState() == 12
                || StateInGame.getCurrentState() == 21)) {

            // A pinch sets the paused flag only on a frame whose code is neither the no-button
            // value 16777214 nor 16777215.
            if (GestureTracker.isPinching() && b != 16777214 && b != 16777215) {
                GameConfig.paused = true;
            }

            switch (b) {

                case 0:
                    // When the account state is 2 a default dialog opens; otherwise a pending
                    // status is recorded and in-game state 14 is pushed.
                    if (StoreManager.getAccountState() == 2) {
                        DialogManager.createDefaultDialog(StringTable.lookup(786522), StringTable.lookup(786524), null, 27, 0,
                                false, true);
                    } else {
                        StateInGame.pendingStatus = "Get More Button";
                        StateInGame.pushState(14);
                    }
                    break;

                case 1:
                    Logger.flush();
                    break;

                case 2:
                    Logger.flush();
                    break;

                case 3:
                    Logger.flush();
                    break;

                case 4:
                    StoreManager.isDisabled();
                    break;

                default:
                    break;
            }
        }

        // The counters are rewritten every frame, whatever the transition state.
        topLabel.setText(GameUtils.formatLongWithLabel(LevelManager.getCash(false), "$"));
        bottomLabel.setText("" + GameUtils.formatThousands(LevelManager.getTickets(false)));

        // The badge on the action button mirrors the store state each frame.
        actionButton.setBadgeCount(StoreManager.storeState);

        return b;

    }

    public final AnimatedWidget getContentPanel() {
        return contentPanel;
    }

    /**
     * This is the right pane's absolute y position, not a measured height.
     */
    public final int getContentHeight() {
        return rightPane.getAbsoluteY();
    }

}
