/*
 * Shows a sliding panel with a carousel of friend rows. The rows come from two sources. One is the
 * account's friend list, read once after socialEnabled is set. The other is a list of ids in a
 * finished server request. Both sources feed the carousel only while the panel state is 1 or 2 and
 * the account state is 4. The static flags and the pending request are shared by every instance.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.StringCompare;
import dk.torlatro.skeleton.dynamicimages.TextUtil;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.EASocialUser;
import dk.torlatro.skeleton.quest.StoreManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.social.ranking.FriendRow;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class FriendsScreen extends SlidingPanel {
    private static boolean friendsLoaded = false;
    private static AsyncTask2 pendingRequest = null;
    public static boolean socialEnabled = false;

    @Override
    public final void reset() {
        // A FriendRow with no user serves only to measure the row size for the panel height, the
        // carousel height and the gap between items.
        final FriendRow friendRow = new FriendRow(null, 2, 0, 0);
        // Z-order 129 is above every real row, which use 128 minus their index.
        friendRow.setZOrder(129);
        super.build(StringTable.lookup(524289), friendRow.getHeight() + MenuRenderer.PADDING * 15);
        (super.selectedItem = new Carousel(16777215, 0, 0, this.scrollArea.getWidth(), this.scrollArea.getHeight(), MenuRenderer.PADDING)).disableScaling(false);
        this.scrollArea.addChild(super.selectedItem);
        super.selectedItem.setHeight(friendRow.getHeight());
        // The item gap is one sixteenth of a row's width, so a 320-wide row gives a gap of 20.
        super.selectedItem.setItemGap(friendRow.getWidth() >> 4);
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final void onAction() {
        // The action button pushes in-game state 5.
        StateInGame.pushState(5);
    }

    @Override
    public final int update() {
        final int update = super.update();
        checkPause: {
            // Friend data is read only while the panel state is 1 or 2 and the account state is 4;
            // at other times any pending request is left as it is.
            if ((super.state == 1 || super.state == 2) && StoreManager.getAccountState() == 4) {
                if (FriendsScreen.socialEnabled) {
                    final EASocialUser[] friends = StoreManager.getFriends(false);
                    // friendsRequested is checked here, so rows are added only once it is false
                    // and a friend list exists.
                    if (friends != null && !StoreManager.friendsRequested) {
                        super.selectedItem.drawBackground();
                        final String username = StoreManager.getUsername();
                        for (int i = 0; i < friends.length; ++i) {
                            // A friend is listed only if they use the app, are marked as a friend
                            // and have a username other than the current user's. The null-safe
                            // compare keeps null usernames from throwing.
                            if (friends[i].is_app_user && friends[i].isFriend && StringCompare.compareNullSafe(username, friends[i].username) != 0) {
                                final FriendRow friendRow = new FriendRow(friends[i], super.selectedItem.getItemCount(), 0, 0);
                                // Earlier friends get a higher z-order: index 0 gets 128 and index
                                // 3 gets 125.
                                friendRow.setZOrder(128 - i);
                                super.selectedItem.addItem(friendRow, true);
                            }
                        }
                    }
                    // The flag is cleared whether or not rows were added, so the list is read once
                    // for each time the flag is set.
                    FriendsScreen.socialEnabled = false;
                }
                // The request is handled only once it has finished, and it is cleared after
                // success or failure.
                if (FriendsScreen.pendingRequest != null && FriendsScreen.pendingRequest.isFinished()) {
                    if (FriendsScreen.pendingRequest.isSuccessful()) {
                        final String response = FriendsScreen.pendingRequest.result;
                        // A null result from parseError means there is no error in the response.
                        if (ThemeParkSoap.parseError(response, false) == null) {
                            final EASocialUser[] friends2 = StoreManager.getFriends(false);
                            // The "configValue" entry holds comma-separated ids. Each id is
                            // matched against the friends' mayhemId values, so rows follow the
                            // order of the ids and a friend is added once for each matching id.
                            final String[] ids = TextUtil.split(JsonParser.find(new JsonParser(response), "configValue").getValue(), ",");
                            for (int j = 0; j < ids.length; ++j) {
                                for (int k = 0; k < friends2.length; ++k) {
                                    if (StringCompare.compareNullSafe(friends2[k].mayhemId, ids[j]) == 0) {
                                        final FriendRow friendRow2 = new FriendRow(friends2[k], super.selectedItem.getItemCount(), 0, 0);
                                        friendRow2.setZOrder(128 - j);
                                        super.selectedItem.addItem(friendRow2, true);
                                    }
                                }
                            }
                        }
                        else {
                            // On a server error the panel shows an error dialog and switches to
                            // view 0 with -1.
                            DialogManager.showGameplayError(StringTable.lookup(786453), StringTable.lookup(786472), null, 0, -1, false);
                            ScreenManager.switchView(0, -1);
                        }
                    }
                    FriendsScreen.pendingRequest = null;
                }
            }
            // For state 2 only, isPaused is called after the friend updates. Every other state
            // leaves the labelled block.
            switch (super.state) {
                case 2:
                    break;
                default:
                    break checkPause;
            }
            Main.isPaused();
        }
        return update;
    }

    @Override
    public final void hide() {
        super.hide();
    }

    @Override
    public final void onOpening() {
        // With account state 4, getFriends(true) starts the friend fetch; update later reads the
        // list with getFriends(false).
        if (StoreManager.getAccountState() == 4) {
            StoreManager.getFriends(true);
        }
    }
}
