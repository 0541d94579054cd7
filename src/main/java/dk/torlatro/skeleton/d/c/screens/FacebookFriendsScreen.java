/*
 * Shows a carousel of friend rows behind a fixed placeholder row and turns a picked row into an
 * action that depends on the static isFacebookMode flag. In that mode the action offers to add the
 * friend through AdvisorScreen; otherwise it records the chosen user and schedules a dialog.
 * update rebuilds the list from StoreManager.getFriends(false) when the account state is 4 and
 * needsRefresh is set, and onOpening asks for a new fetch and re-skins every row. A row's result
 * code is its position plus 6, and update maps that back to a carousel index. The static flags and
 * buttons are shared by every instance, and inviteSent keeps the arrow on the top row across
 * rebuilds until a row is chosen.
 */
package dk.torlatro.skeleton.d.c.screens;

import com.ea.nimble.tracking.SynergyConstants;

import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.StringCompare;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.EASocialUser;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.StoreManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.social.ranking.FriendRow;
import dk.torlatro.skeleton.script.TutorialScript;
import dk.torlatro.skeleton.widget.ArrowIndicator;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class FacebookFriendsScreen extends SlidingPanel {

    /**
     * Static, so the mode applies to whichever instance is open; updateItem, onAction, update and
     * onOpening all read it.
     */
    public static boolean isFacebookMode = false;
    /**
     * Consumed by the next update in state 1 or 2 with account state 4. It is cleared even when no
     * list was available, so a skipped refresh has to be requested again.
     */
    public static boolean needsRefresh = false;
    private static Button2 cancelButton = null;
    private static Button2 inviteButton = null;
    /**
     * Set by markFirstInvite and cleared once a row is picked; while it is true, each list rebuild
     * restarts the arrow on row 0.
     */
    private static boolean inviteSent = false;
    private boolean hasSocialList = false;

    /**
     * Casts the carousel tile at idx; callers check idx against getItemCount first.
     */
    private FriendRow getItem(int idx) {
        return (FriendRow) selectedItem.getTile(idx);
    }

    // Update an item according to current state
    private static void updateItem(FriendRow item) {
        // In this mode the icon comes from code offset 9, and the pointer is shown only for users
        // AdvisorScreen does not already hold. Otherwise offset 26 is used and the pointer state
        // is left as it was.
        if (isFacebookMode) {
            item.drawBackground().setLabel((String) null);
            item.drawBackground().setIconId(ScreenManager.getCodeOffset(9));
            item.drawBackground().setPointerState(!AdvisorScreen.containsUser((EASocialUser) item.drawForeground()), true);
        } else {
            item.drawBackground().setIconId(ScreenManager.getCodeOffset(26));
            item.drawBackground().setLabel((String) null);
        }
    }

    @Override
    public final void reset() {

        // Placeholder row at the top of the list
        FriendRow item = new FriendRow(null, 6, 0, 0);
        // 129 keeps the placeholder above every friend row, since those take 128 minus their array
        // index.
        item.setZOrder(129);

        // Create the actual panel
        super.build(StringTable.lookup(589825),
                item.getHeight() + (MenuRenderer.PADDING * 15));

        // The panel built just above is one row plus 15 paddings tall. The carousel takes the
        // scroll area's width less the side margin and is cut to one row's height below.
        selectedItem = new Carousel(
                16777215, 0, 0,
                scrollArea.getWidth() - Dimens.sideMargin, scrollArea.getHeight(),
                MenuRenderer.PADDING);
        selectedItem.disableScaling(false);
        scrollArea.addChild(selectedItem);

        selectedItem.setHeight(item.getHeight());
        // The gap is a sixteenth of the row width, so a 320-wide row gives a gap of 20.
        selectedItem.setItemGap(item.getWidth() >> 4);
        selectedItem.addItem(item, true);
        // Only the placeholder is in the list here; friend rows are added later by update.
        if (selectedItem.getItemCount() > 0) {
            selectedItem.scrollToItem(0, true, true);
        }
        selectedItem.setDefaultColor(5);
    }


    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final void onAction() {
        // In this mode the screen returns to view 9; otherwise it hands control back to view 0 and
        // leaves the pushed game state.
        if (isFacebookMode) {
            ScreenManager.switchView(9, 2);
        } else {
            ScreenManager.switchView(0, -1);
            StateInGame.popState();
        }
    }

    @Override
    public final int update() {
        int result = super.update();

        // The list rebuild runs only in states 1 and 2, and state 2 is also where input is handled
        // below.
        if (state == 1 || state == 2) {

            // Auto refresh the list
            if (StoreManager.getAccountState() == 4) {
                if (needsRefresh) {
                    EASocialUser[] socialFriends = StoreManager.getFriends(false);
                    // Ignore this update if the request is already pending.
                    if (socialFriends != null && !StoreManager.friendsRequested) {
                        // drawBackground is called before the rows are re-added and drawForeground
                        // after them, bracketing the rebuild.
                        selectedItem.drawBackground();
                        // Placeholder row at the top of the list
                        FriendRow item = new FriendRow(null, 6, 0, 0);
                        item.setZOrder(129);
                        selectedItem.addItem(item, false);
                        updateItem(item);

                        for (int i = 0; i < socialFriends.length; i++) {
                            // Only entries flagged both as app users and as friends get a row, and
                            // the signed-in user's own entry is skipped by a null-safe name
                            // compare.
                            if (!socialFriends[i].is_app_user || !socialFriends[i].isFriend) {
                                continue;
                            }
                            if (StringCompare.compareNullSafe(
                                    StoreManager.getUsername(), socialFriends[i].username) == 0) {
                                continue;// Ignore self
                            }
                            // The row id is its position plus 6: with 3 rows already in the
                            // carousel the new row gets 9, which update maps back to index 3.
                            item = new FriendRow(socialFriends[i], selectedItem.getItemCount() + 6, 0, 0);
                            item.setZOrder(128 - i);
                            updateItem(item);
                            // The second argument is true only for the final array index.
                            selectedItem.addItem(item, i == socialFriends.length - 1);
                        }

                        hasSocialList = true;
                        selectedItem.drawForeground();
                        if (selectedItem.getItemCount() > 0) {
                            selectedItem.scrollToItem(0, true, true);
                        }
                        // The rebuild creates a new row 0, so the invite arrow has to be restarted
                        // on it.
                        if (inviteSent) {
                            FriendRow invListRow = (FriendRow) selectedItem.getTile(0);
                            if (invListRow != null) {
                                invListRow.drawBackground().startAnimation(ArrowIndicator.SIDE_RIGHT);
                            }
                        }
                    }
                    needsRefresh = false;
                }
            }
        }

        switch (state) {
            case 2:

                // Selections are ignored while the game is paused.
                if (!Main.isPaused()) {
                    int index;
                    switch (result) {
                        case 3: // Invite players
                            // Pushes game state 16 and opens view 19; no row is selected.
                            StateInGame.pushState(16);
                            ScreenManager.switchView(19, 2);
                            index = -1;
                            break;
                        case 4:
                            index = -1;
                            break;
                        case 5:
                            // Result 5 acts on whichever row has focus.
                            index = selectedItem.getFocusedIndex();
                            break;
                        default:
                            // Row results start at 6, so 6 selects the placeholder at index 0 and
                            // 8 selects index 2.
                            index = result - 6;
                            break;
                    }

                    // Codes outside the list, including the -1 set for results 3 and 4, produce no
                    // action.
                    if (index >= 0 && index < selectedItem.getItemCount()) {
                        if (isFacebookMode) {
                            // Friends AdvisorScreen already holds are ignored. The placeholder
                            // opens the hire dialog, and any other row opens a dialog of type 34
                            // carrying the friend, with the friend's name and
                            // AdvisorScreen.getSelectedName() filled into its text.
                            if (!AdvisorScreen.containsUser((EASocialUser) getItem(index).drawForeground())) {
                                if (index == 0) {
                                    AdvisorScreen.showHireDialog();
                                } else {
                                    EASocialUser friend = (EASocialUser) getItem(index).drawForeground();
                                    DialogManager.createDefaultDialog(
                                            GameUtils.replacePlaceholders2(
                                            StringTable.lookup(786512),
                                            ((EASocialUser) friend).username,
                                            AdvisorScreen.getSelectedName()),
                                            StringTable.lookup(786510),
                                            friend, 34, 0, true, true);
                                }
                            }
                        } else {
                            // Outside this mode, a friend row sets StateInGame.userName to its id.
                            // The placeholder instead uses StateInGame.versionString and sets
                            // persistent flag 99 the first time.
                            if (index != 0) {
                                StateInGame.userName = getItem(index).getMayhemId();
                            } else {
                                StateInGame.userName = StateInGame.versionString;
                                // Set persistent flag 99 the first time
                                if (TutorialScript.getLastPersistent(99) == 0) {
                                    TutorialScript.persistVariable(
                                            99, (byte) 1, false);
                                }
                            }
                            // Both paths then schedule dialog 0 and send custom event 1446 with
                            // the current level formatted to two digits.
                            StateInGame.scheduleDialog(0, 2);
                            PMiPSP.EventCustom(
                                    1446,
                                    SynergyConstants.EVT_KEYTYPE_ENUMERATION.value,
                                    "0",
                                    SynergyConstants.EVT_KEYTYPE_USER_LEVEL_DATA.value,
                                    GameUtils.twoDigits(LevelManager.getLevel()));
                        }
                        // Any handled row ends the invite-arrow state.
                        inviteSent = false;
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public final void hide() {
        super.hide();
    }

    @Override
    public final void activate() {
        super.activate();
        // Queue the register-friends message when not logged in
        if (StoreManager.getAccountState() != 4) {
            StoreManager.queueMessage("themepark_logo_regfriends1");
        }
    }

    public final void markFirstInvite() {
        // Needs the carousel built by reset; the flag also makes later rebuilds in update restart
        // the arrow.
        FriendRow invListRow = (FriendRow) selectedItem.getTile(0);
        if (invListRow != null) {
            invListRow.drawBackground().startAnimation(ArrowIndicator.SIDE_RIGHT);
        }
        inviteSent = true;
    }

    @Override
    public final void onOpening() {
        // Re-skins every existing row so icons and pointers follow the current mode, which may
        // have changed since the rows were built.
        for (int i = 0; i < selectedItem.getItemCount(); i++) {
            FriendRow item = (FriendRow) selectedItem.getTile(i);
            updateItem(item);
        }
        // The static cancel and invite buttons are hidden in this mode and shown otherwise; a null
        // button is skipped.
        if (isFacebookMode) {
            if (cancelButton != null) {
                cancelButton.setVisible(false);
            }
            if (inviteButton != null) {
                inviteButton.setVisible(false);
            }
        } else {
            if (cancelButton != null) {
                cancelButton.setVisible(true);
            }
            if (inviteButton != null) {
                inviteButton.setVisible(true);
            }
        }
        // When signed in, a new friend fetch is requested. The rows are rebuilt only in update,
        // when needsRefresh is set and no request is pending.
        if (StoreManager.getAccountState() == 4) {
            StoreManager.getFriends(true);
        }
    }
}
