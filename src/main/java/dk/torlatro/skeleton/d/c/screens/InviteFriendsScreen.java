/*
 * Lets a signed-in Facebook user invite friends who are not app users and have no cached invite,
 * shown in a carousel in windows of 50 friend entries. A static step counter drives update. Step 0
 * waits for sign-in and requests the friends list. Step 1 waits for the public friendsLoaded flag,
 * which this class only clears, and then loads the first page. Step 2 handles paging and row taps.
 * A tap posts to that friend's wall and records the row in pendingIndex; confirmInvite then caches
 * the invite and rebuilds the page. The state is static, so it is shared across instances, and
 * reset must run before onOpening because reset creates the buttons.
 */
package dk.torlatro.skeleton.d.c.screens;

import com.ea.nimble.tracking.SynergyConstants;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.EAFacebookUser;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.StoreManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.social.ranking.FriendRow;
import dk.torlatro.skeleton.server.SendInviteJob;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.TextWidget;

public final class InviteFriendsScreen extends SlidingPanel {
    private boolean active = false;
    /**
     * Created in reset. loadPage and onOpening set their visibility, so calling either before
     * reset finds them null.
     */
    private static Button2 nextButton;
    private static Button2 prevButton;

    public static boolean friendsLoaded = false;
    /**
     * 0 waits for sign-in, 1 waits for the friends list, 2 means rows are shown and input is
     * handled. onOpening sets it back to 0.
     */
    private static int step = 0;
    /**
     * Spinner frame, cycling 0..7, and the delta accumulated toward the next frame; only
     * drawMessage uses them.
     */
    private static int spinnerFrame = 0;
    private static int spinnerTimer = 0;
    /**
     * Carousel index of the tapped row waiting for confirmInvite, or −1 when none is waiting.
     */
    private static int pendingIndex = -1;
    /**
     * Index into StoreManager.facebookFriends where the current page's window starts; used again
     * by paging and by confirmInvite.
     */
    private static int pageOffset = 0;

    private void loadPage(int offset) {
        // Negative offsets clamp to 0, so Prev on the first page (0 − 50) reloads page 0.
        offset = Math.max(0, offset);
        pageOffset = offset;
        // Rows are rebuilt below, so an index recorded on the previous rows no longer applies.
        pendingIndex = -1;

        selectedItem.drawBackground();

        // Friends already invited
        String[] cached = PMiPSP.GetCachedFriendInvites();

        // The window covers 50 array entries, not 50 rows. App users and friends already invited
        // are skipped, so a page can show fewer rows or none.
        for (int c = offset; c < StoreManager.facebookFriends.length; c++) {
            if (c >= offset + 50) break;
            if (!StoreManager.facebookFriends[c].is_app_user) {
                // Only show if not already invited
                boolean notCached = true;
                // A null cache filters nothing, so every non-app-user in the window gets a row.
                if (cached != null) {
                    for (int ci = 0; ci < cached.length; ci++) {
                        if (StoreManager.facebookFriends[c].facebookId.equals(cached[ci])) {
                            notCached = false;
                            break;
                        }
                    }
                }
                if (notCached) {
                    FriendRow friendRow = new FriendRow(StoreManager.facebookFriends[c],
                        selectedItem.getItemCount() + 6, 0, -(int) (60.0F * Dimens.spriteScale));
                    // The z-order falls with the array index. The header row built in reset uses
                    // 129, one above the first friend's 128.
                    friendRow.setZOrder(128 - c);
                    friendRow.hideAvatar(false);
                    friendRow.drawBackground().setIconId(ScreenManager.getCodeOffset(30));
                    selectedItem.addItem(friendRow, false);
                    // The avatar request uses c − offset, the array position within the window,
                    // which also counts skipped friends. For example, friend 57 on the page at
                    // offset 50 is index 7, even if earlier friends got no row.
                    PMiPSP.getFBUserAvatar(StoreManager.facebookFriends[c], c - offset);
                }
            }
        }

        selectedItem.drawForeground();

        // With 120 friends: offset 0 shows only Next; offset 50 shows both buttons (100 < 120);
        // offset 100 shows only Prev (150 ≥ 120).
        if (offset > 0) {
            prevButton.setVisible(true);
        } else {
            prevButton.setVisible(false);
        }
        if (offset + 50 < StoreManager.facebookFriends.length) {
            nextButton.setVisible(true);
        } else {
            nextButton.setVisible(false);
        }
    }

    private FriendRow getFriendRow(int index) {
        return (FriendRow) selectedItem.getTile(index);
    }

    private void drawMessage(String msg) {
        // The spinner advances one frame per 100 units of accumulated delta. Subtracting 100 keeps
        // any remainder, and the frame wraps from 7 back to 0.
        spinnerTimer += Main.effectiveDelta;
        if (spinnerTimer > 100) {
            spinnerFrame++;
            if (spinnerFrame >= 8) spinnerFrame = 0;
            spinnerTimer -= 100;
        }

        int w = DebugFont.stringWidth(msg, 11);
        int h = DebugFont.lineHeights[11];

        // The box is centred horizontally, one text width plus twice PADDING wide. The spinner
        // image (its base id plus the current frame) sits at the panel's vertical centre, and the
        // text is drawn one gap below it.
        int x = (Canvas2.width >> 1) - (w >> 1) - MenuRenderer.PADDING;
        int y = panel.getAbsoluteY() + (panel.getHeight() >> 1) - Dimens.gap;
        MenuRenderer.drawNineSlice(MenuRenderer.normalFrames, 255, x, y, w + MenuRenderer.PADDING * 2, h + (Dimens.gap * 2) + MenuRenderer.PADDING * 2);
        Draw.drawImage(spinnerFrame + 1376, Canvas2.width >> 1, panel.getAbsoluteY() + (panel.getHeight() >> 1));
        Canvas2.drawText(0, panel.getAbsoluteY() + (panel.getHeight() >> 1) + Dimens.gap, Canvas2.width, DebugFont.lineHeights[11], msg, 12, 0, 255, true);
    }

    @Override
    public final void reset() {
        // This null-user row is never added to the screen. Its height and width size the build
        // call, the carousel height and the item gap.
        FriendRow friendRow = new FriendRow(null, 6, 0, (int) (30.0F * Dimens.spriteScale));
        friendRow.setZOrder(129);
        friendRow.hideAvatar(false);
        friendRow.drawBackground().setIconId(ScreenManager.getCodeOffset(30));
        TextWidget headerText = new TextWidget(MenuRenderer.PADDING, MenuRenderer.PADDING,
            (int)((float) Canvas2.width - MenuRenderer.PADDING * 4) - Dimens.buttonSize,
            DebugFont.lineHeights[10] * 2, 0, StringTable.lookup(589828), 10);
        headerText.setOffset(0);

        super.build(StringTable.lookup(589826),
            friendRow.getHeight() + headerText.getHeight() + MenuRenderer.PADDING * 15);

        // The carousel starts under the header text and leaves buttonSize of width on the right
        // for the paging buttons.
        selectedItem = new Carousel(0xFFFFFF, 0, headerText.getBottom(),
            scrollArea.getWidth() - Dimens.buttonSize, scrollArea.getHeight(), MenuRenderer.PADDING);
        selectedItem.disableScaling(false);
        scrollArea.addChild(selectedItem);

        scrollArea.addChild(headerText);

        selectedItem.setHeight(friendRow.getHeight());
        // The item gap is one eighth of the row width; a 320-wide row gives 40.
        selectedItem.setItemGap(friendRow.getWidth() >> 3);
        selectedItem.setDefaultColor(5);
        selectedItem.setDeceleration(15.0F);
        selectedItem.setSnapSpeed(1.0F);

        nextButton = new Button2(false, ">", scrollArea.getWidth() - MenuRenderer.PADDING - (Dimens.buttonSize >> 1), (Dimens.panelHeight >> 2) * 3);
        // The second setSlot argument, 4 here and 3 for Prev, matches the retVal values that
        // update treats as next page and previous page.
        nextButton.setSlot(1, 4, 122);
        scrollArea.addChild(nextButton);

        prevButton = new Button2(false, "<", scrollArea.getWidth() - MenuRenderer.PADDING - (Dimens.buttonSize >> 1), Dimens.panelHeight + MenuRenderer.PADDING + ((Dimens.panelHeight >> 2) * 3));
        prevButton.setSlot(1, 3, 122);
        scrollArea.addChild(prevButton);
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final void onAction() {
        ScreenManager.switchView(0, -1);
        StateInGame.popState();
    }

    @Override
    public final int update() {
        int retVal = super.update();
        switch (this.state) {
            case 2:
                // While the game is paused, no step runs and step stays where it is.
                if (!Main.isPaused()) {
                    switch (step) {
                        case 0:
                            // This check runs on every update until sign-in succeeds; only then is
                            // the friends list requested, once.
                            if (PMiPSP.isSignedInToFacebook()) {
                                friendsLoaded = false;
                                PMiPSP.getFacebookFriends();
                                step = 1;
                            }
                            break;
                        case 1:
                            if (friendsLoaded) {
                                loadPage(0);
                                step = 2;
                            }
                            break;
                        case 2:
                            // After paging, the tap check below still runs, but retVal 4 or 3
                            // gives index −2 or −3 and is rejected.
                            if (retVal == 4) {
                                // Next page
                                loadPage(pageOffset + 50);
                            } else if (retVal == 3) {
                                // Prev page
                                loadPage(pageOffset - 50);
                            }

                            int index = -1;
                            // The two listed values are excluded outright. Any other value maps
                            // back from a row id to a carousel index; for example, retVal 9 gives
                            // index 3.
                            if (retVal != 16777214 && retVal != 16777215) {
                                index = retVal - 6;
                            }
                            if (index >= 0 && index < selectedItem.getItemCount()) {
                                // The user object taken from the tapped row supplies the
                                // facebookId. A tracking event is logged with the current level
                                // formatted as two digits.
                                PMiPSP.publishToFriendWall(((EAFacebookUser) getFriendRow(index).drawForeground()).facebookId,
                                    StringTable.lookup(1835008),
                                    StringTable.lookup(1835019),
                                    LevelManager.getLevel());
                                PMiPSP.EventCustom(1764,
                                    SynergyConstants.EVT_KEYTYPE_USER_LEVEL_DATA.value,
                                    GameUtils.twoDigits(LevelManager.getLevel()),
                                    SynergyConstants.EVT_KEYTYPE_NONE.value, null);
                                // The invite is not cached here; only confirmInvite caches it. A
                                // second tap before confirming replaces the recorded index.
                                pendingIndex = index;
                            }
                            break;
                    }
                }
                break;
        }
        return retVal;
    }

    @Override
    public final void hide() {
        super.hide();
    }

    @Override
    public final void refresh() {
        super.refresh();
        // A status message with the spinner is drawn only in steps 0 and 1; step 2 adds nothing on
        // top of the panel.
        switch (step) {
            case 0:
                drawMessage(StringTable.lookup(1900555));
                break;
            case 1:
                drawMessage(StringTable.lookup(1900556));
                break;
        }
    }

    @Override
    public final void activate() {
        super.activate();
    }

    /**
     * Nothing happens when pendingIndex is −1. Any loadPage call, including paging, resets it, so
     * the tap must be confirmed before the page changes. Caching the id is what keeps this friend
     * out of later loadPage results.
     */
    public final void confirmInvite() {
        if (pendingIndex >= 0) {
            PMiPSP.CacheFriendInvite(((EAFacebookUser) getFriendRow(pendingIndex).drawForeground()).facebookId);
            selectedItem.removeItem(pendingIndex, true);
            pendingIndex = -1;
            // Rebuild the page so that row ids match row positions again.
            loadPage(pageOffset);
        }
    }

    @Override
    public final void onOpening() {
        // The dialog does not stop the opening; step 0 keeps waiting until sign-in succeeds.
        if (!PMiPSP.isSignedInToFacebook()) {
            DialogManager.createDefaultDialog(StringTable.lookup(786442),
                StringTable.lookup(786472), null, 45, 46, false, false);
        }

        nextButton.setVisible(false);
        prevButton.setVisible(false);
        // Resetting to step 0 means the friends list is fetched again each time the screen opens.
        step = 0;

        selectedItem.drawBackground();

        // The network job is queued on every opening, whether or not the user is signed in.
        ThemeParkSoap themeparkSoap = NetworkMessageManager.getAuthState();
        AsyncTask2 task = new AsyncTask2();
        SendInviteJob job = new SendInviteJob(themeparkSoap);
        task.setJob(job);
        NetworkMessageManager.enqueue("InviteFBFriend", task, job);

        // While bufferIndex is positive, each opening uses up one unit and adds one ticket;
        // starting from 2, the next two openings each grant a ticket.
        if (GameConfig.bufferIndex > 0) {
            GameConfig.bufferIndex--;
            LevelManager.addTicketsDefault(1);
        }
    }
}
