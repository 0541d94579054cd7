/*
 * Builds the daily bonus popup in its constructor from the streak state in GameConfig, where phase
 * is the day reached and muted marks a broken streak. In the broken-streak case the constructor
 * first advances phase by one. The panel holds a header, a scrolling body text and a calendar of
 * weekly rows, then either a buy and a cancel button or a single claim button. onAction ticks the
 * panel and acts on the selected id, and onPause renders it. A buy press opens a confirmation
 * whose action 30 returns through ActionHandler to restoreStreak.
 */
package dk.torlatro.skeleton.dailybonus;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.IntBox;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.attractions.Ride;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.server.ThemeUserRestoreRequest;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.IconLabel;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.Sprite;
import dk.torlatro.skeleton.widget.TextListContainer;
import dk.torlatro.skeleton.widget.TextWidget;

/**
 * Daily bonus popup with the calendar of rewards.
 *
 * Two modes:
 *  - streak broken ({@code GameConfig.muted}) — offers restoring the streak
 *    for paid credits.
 *  - default — lets the player claim the day's bonus, either free credits
 *    ({@code GameConfig.frame}) or paid credits ({@code GameConfig.tick}).
 */
public final class DailyBonusScreen {

    /**
     * Scales with text size; for example, a text scale of 1.5 gives 15 pixels.
     */
    private static final int margin = (int) ((10.0F * Dimens.textScale));

    /**
     * Set only in broken-streak mode, from the tier table indexed by the advanced phase. It is
     * read by the confirmation text and by restoreStreak.
     */
    private int restoreCost = 0;

    private AnimatedWidget panel;

    public DailyBonusScreen() {

        if (GameConfig.muted) {

            ++GameConfig.phase;
        }

        panel = new AnimatedWidget(true, MenuRenderer.normalFrames, 255,
                margin, margin,
                Canvas2.width - margin * 2, Canvas2.height - margin * 2);
        int innerW = panel.getWidth() - margin * 2;

        int headerKey;
        int bodyKey;
        if (GameConfig.muted) {
            headerKey = 786505;
            bodyKey = 786506;

        } else {
            headerKey = 786503;
            bodyKey = 786504;
        }

        TextWidget headerText = new TextWidget(margin, margin, innerW, DebugFont.lineHeights[8], 0, StringTable
                .lookup(headerKey), 8);
        headerText.setOffset(1);
        panel.addChild(headerText);

        // The list starts a quarter of the inner width from the left and is half as wide, which
        // centres the body under the header.
        TextListContainer listBox = new TextListContainer(innerW >> 2, headerText.getBottom(), innerW >> 1, Dimens.rowHeight);
        TextWidget body = new TextWidget(0, 0, listBox.getWidth(), Canvas2.height, 0, StringTable
                .lookup(bodyKey), 12);
        listBox.addItem(body, true);
        body.setOffset(1);
        panel.addChild(listBox);

        // Seven columns share the grid width less a gap of 7 scaled pixels. With a grid width of
        // 707 and scale 1, each day is 100 wide, and gridLeft centres the 700-pixel week.
        int dayW = (Dimens.gridWidth - (int) ((7.0F * Dimens.textScale))) / 7;
        int gridLeft = (innerW - dayW * 7) / 2;
        int calY = listBox.getOriginY() + margin + Dimens.rowHeight;
        Sprite row = null;
        int rowX = gridLeft;
        // First day shown: the start of the current week plus two
        int weekStart = (GameConfig.phase - 1) / 7 * 7 + 2;
        int i = 0;

        // Integer division truncates toward zero, so phase 0 and phases 1 to 7 all start at day 2,
        // while phase 10 starts at day 9.
        for (int day = weekStart; day < GameConfig.itemPrices.length; ++day) {

            // Every seventh cell starts a new row sprite, and the cells after it are placed at
            // offsets relative to gridLeft.
            if (i % 7 == 0) {
                row = new Sprite(1510, rowX, calY);
                panel.addChild(row);
            }
            TextWidget dayHeader = new TextWidget(rowX - gridLeft, 0, dayW, DebugFont.lineHeights[10], 0,
                    StringTable.lookup(196608) + " " + day, 12);
            dayHeader.setOffset(1);
            row.addChild(dayHeader);

            IconLabel iconLabel = null;
            // Each day shows one reward: a price if it has one, else an item count, else the icon
            // of the ride whose id is in slotOwners.
            if (GameConfig.itemPrices[day] != 0) {
                iconLabel = new IconLabel(224, 10, "$" + GameConfig.itemPrices[day], rowX - gridLeft,
                        Dimens.rowHeight >> 1, dayW);
            } else if (GameConfig.itemTypes[day] != 0) {
                iconLabel = new IconLabel(225, 10, "" + GameConfig.itemTypes[day], rowX - gridLeft,
                        Dimens.rowHeight >> 1, dayW);
            } else if (GameConfig.slotOwners[day] != -1) {
                Ride ride = (Ride) PartManager.findById(GameConfig.slotOwners[day]);
                iconLabel = new IconLabel(ride.iconId, 10, "", rowX - gridLeft, 0, dayW);
            }
            iconLabel.align(true);
            iconLabel.setPadding((int) (-15.0F * Dimens.textScale));
            row.addChild(iconLabel);

            // The next day to claim, phase + 1, gets a highlight sprite whose image depends on the
            // mode.
            if (GameConfig.phase + 1 == day) {
                if (GameConfig.muted) {
                    row.addChild(new Sprite(1512, rowX - gridLeft, 0));
                } else {
                    row.addChild(new Sprite(1511, rowX - gridLeft, 0));
                }
            }

            // After each full row the grid moves down, except at day 29. Start 2 skips 14 days and
            // start 9 skips 7, with a dotted line between. So start 2 shows days 2–8 then 23–29,
            // start 9 shows 9–15 then 23–29, and start 16 shows 16–22 then 23–29 with no gap.
            if (++i % 7 == 0 && day != 29) {
                calY += Dimens.rowHeight;
                int extraY = 0;
                if (weekStart == 2) {
                    day += 14;
                    extraY = 1;
                } else if (weekStart == 9) {
                    day += 7;
                    extraY = 1;
                }
                if (extraY != 0) {
                    TextWidget sep = new TextWidget(margin, calY, innerW, DebugFont.lineHeights[9], 0,
                            ". . .", 9);
                    sep.setOffset(1);
                    panel.addChild(sep);
                    calY += DebugFont.lineHeights[9];
                }
                rowX = gridLeft;
            } else {
                rowX += dayW;
            }
        }

        int panelBottom;
        if (GameConfig.muted) {
            // Buy sits at a quarter of the last row's width with id 124, and cancel sits at three
            // quarters with id 123.
            restoreCost = GameConfig.tierByLevel[GameConfig.phase];
            int colW = row.getWidth() >> 2;
            Button2 buyBtn = new Button2(false, GameUtils.replaceFirstPlaceholder(StringTable
                    .lookup(2359298), "" + restoreCost), -1, -1, 207, 207, colW, row
                    .getHeight() + Dimens.paidIconGap);
            buyBtn.setSlot(1, 124, 122);
            buyBtn.setFontId(12);
            row.addChild(buyBtn);

            Button2 cancelBtn = new Button2(false, StringTable.lookup(2359297), -1, -1, 207, 207, colW * 3, row.getHeight() + Dimens.paidIconGap);
            cancelBtn.setSlot(1, 123, 122);
            cancelBtn.setFontId(12);
            row.addChild(cancelBtn);
            panelBottom = cancelBtn.getBottom();
        } else {
            // The single claim button is centred on the row and uses the same id 123 as cancel.
            int claimX = row.getWidth() >> 1;
            Button2 claimBtn = new Button2(false, StringTable.lookup(2359299), -1, -1, 206, 206, claimX, row.getHeight() + Dimens.freeIconGap);
            claimBtn.setSlot(1, 123, 122);
            claimBtn.setFontId(12);
            row.addChild(claimBtn);
            panelBottom = claimBtn.getBottom();
        }

        // Height is set only once the buttons exist, then the panel is centred vertically. For
        // example, a 480-high canvas and a 300-high panel give a top of 90.
        panel.setHeight(panelBottom + MenuRenderer.PADDING);
        panel.setLocalY((Canvas2.height >> 1) - (panel.getHeight() >> 1));
    }

    public final void dismiss() {

        panel.dispose();
        panel = null;
        ScreenManager.enterCurrent();
    }

    public final boolean onAction() {

        boolean rc = false;
        int selected = panel.tick();
        ScreenManager.leaveCurrent();

        // Id 123 is claim and, in broken-streak mode, also cancel, so either press clears phase
        // and muted and returns true. Free credits in frame win over paid credits in tick.
        if (selected == 123) {
            if (GameConfig.frame > 0) {
                PMiPSP.EventEarnedFreeCredits(GameConfig.frame, "DailyBonusDay " + GameConfig.phase);
                LevelManager.addCashDefault(GameConfig.frame, false);
                GameConfig.frame = 0;
            } else if (GameConfig.tick > 0) {
                PMiPSP.EventEarnedPaidCredits(GameConfig.tick, "DailyBonusDay " + GameConfig.phase);
                LevelManager.addTicketsDefault(GameConfig.tick);
            }
            GameConfig.phase = 0;
            GameConfig.muted = false;
            rc = true;
        } else if (selected == 124) {
            DialogManager.createDefaultDialog(GameUtils.replaceFirstPlaceholder(StringTable
                    .lookup(786473), "" + restoreCost), StringTable.lookup(786472), this, 30, 0, false, false);
        }
        return rc;
    }

    public final void onPause() {

        panel.render();
    }

    public final void restoreStreak() {

        // With too few tickets a notice shows the shortfall and the streak stays broken. For
        // example, a cost of 40 with 25 tickets shows 15.
        if (LevelManager.getTickets(true) < restoreCost) {
            DialogManager.createNoticeDialog(StringTable.lookup(786487), StringTable
                    .lookup(786434), new IntBox(restoreCost - LevelManager.getTickets(true)), 0, true, 86);

        } else {
            // Tickets are charged and reported before the server restore request is queued. Then
            // the state is popped and the streak cleared.
            LevelManager.addTicketsDefault(-restoreCost);
            PMiPSP.EventSpentPaidCredits(restoreCost, "Restored Streak", LevelManager.getLevel());
            ThemeParkSoap proxy = NetworkMessageManager.getAuthState();
            AsyncTask2 restoreTask = new AsyncTask2();
            ThemeUserRestoreRequest restoreReq = new ThemeUserRestoreRequest(proxy);
            restoreTask.setJob(restoreReq);
            NetworkMessageManager.enqueue("BuyBackStreak", restoreTask, restoreReq);
            StateInGame.popState();
            GameConfig.muted = false;
            GameConfig.phase = 0;
        }
    }
}
