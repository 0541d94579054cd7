/*
 * Lists bound quests as ResultPanel rows in a carousel and applies add and remove requests that
 * callers queue through static methods. Because the two queues are static, they can be filled
 * while no screen exists. update drains them each frame, removals first, then additions not
 * already shown. reset and reloadFriends empty both queues, and reloadFriends rebuilds the whole
 * list from QuestManager.getBoundQuests().
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.social.ranking.ResultPanel;
import dk.torlatro.skeleton.widget.ArrowIndicator;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class FriendListScreen extends SlidingPanel {

    /**
     * Shared by all instances; emptied by clearQueues, by reset and reloadFriends, and after each
     * drain in update.
     */
    private static ObjectList pendingRemoves = new ObjectList();
    private static ObjectList pendingAdds = new ObjectList();

    /**
     * The add flag is not read; every panel is appended at one row's height and the carousel's
     * height.
     */
    private ResultPanel createFriendItem(Quest av, boolean add) {
        ResultPanel item = new ResultPanel(av,
                getItemHeight(), selectedItem.getHeight());
        selectedItem.addItem(item, false);
        return item;
    }

    public static void queueAdd(Quest obj) {
        pendingAdds.add(obj);
    }

    // Drops the object from the add queue before queueing its removal.
    public static void queueRemove(Quest obj) {
        // An object queued for both is dropped from the adds, so a queueAdd followed by
        // queueRemove before the next update leaves no new row. The removal is then ignored if no
        // row holds the object.
        int index = pendingAdds.indexOf(obj);
        if (index != -1) {
            pendingAdds.removeAt(index);
        }
        pendingRemoves.add(obj);
    }

    /**
     * Matches by reference on each row's foreground object and returns the first index, or -1 when
     * absent.
     */
    private int indexOfFriend(Quest obj) {
        for (int i = 0; i < selectedItem.getItemCount(); i++) {
            ResultPanel item = (ResultPanel) selectedItem.getTile(i);
            if (item.drawForeground() == obj) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts queued additions whose quest is not verified; entries update has already applied are
     * not counted.
     */
    public static int countOffline() {
        int counter = 0;
        for (int i = 0; i < pendingAdds.size(); i++) {
            Quest av = (Quest) pendingAdds.get(i);
            if (!av.isVerified()) {
                counter++;
            }
        }
        return counter;
    }

    private static void clearQueues() {
        pendingAdds.clear();
        pendingRemoves.clear();
    }

    // Implementations
    @Override
    public final void reset() {

        super.setTitle(StringTable.lookup(589830));

        selectedItem = new Carousel(
                16777215, 0, 0,
                scrollArea.getWidth(), scrollArea.getHeight(),
                MenuRenderer.PADDING);
        selectedItem.setSpread(524288);
        selectedItem.disableScaling(false);
        // Centres rows using half a row height plus two paddings, so a 100-high row with padding 8
        // gives 66.
        selectedItem.setCenterOffset((getItemHeight() >> 1) + (MenuRenderer.PADDING << 1));

        scrollArea.addChild(selectedItem);

        // Requests queued before the screen was built are discarded here.
        clearQueues();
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
        boolean changed = false;
        // Removals run before additions, so an object queued for removal and then re-added before
        // the drain ends up with one row.
        if (pendingRemoves.size() > 0) {
            for (int i = 0; i < pendingRemoves.size(); i++) {
                int index = indexOfFriend((Quest) pendingRemoves.get(i));
                if (index != -1) {
                    selectedItem.removeItem(index, false);
                    changed = true;
                }
            }
            pendingRemoves.clear();
        }
        if (pendingAdds.size() > 0) {
            for (int i = 0; i < pendingAdds.size(); i++) {
                Quest obj = (Quest) pendingAdds.get(i);
                // Objects already shown are skipped, so duplicates in the queue give only one row.
                if (indexOfFriend(obj) == -1) {
                    createFriendItem(obj, false);
                    changed = true;
                }
            }
            pendingAdds.clear();
        }
        // drawForeground is called only when a row was actually added or removed.
        if (changed) {
            selectedItem.drawForeground();
        }

        int result = super.update();

        // Results 0 and 1 trigger QuestManager.resetAll().
        if (result == 1 || result == 0) {
            QuestManager.resetAll();
        }
        return result;
    }

    @Override
    public final void hide() {
        super.hide();
    }

    @Override
    public final void refresh() {
        super.refresh();
    }

    /**
     * Marks every carousel child as selected; onClosed runs this before the base close handling.
     */
    public final void refreshItems() {
        for (int i = 0; i < selectedItem.getItemCount(); i++) {
            ((ResultPanel) selectedItem.getChild(i)).markSelected(true);
        }
    }

    @Override
    public final void onClosed() {
        refreshItems();
        super.onClosed();
    }

    @Override
    public final void onOpening() {
        super.onOpening();

        ((ControlPanel) ScreenManager.getView(0)).setGauge(0);
        // The cast above assumes view 0 is a ControlPanel, whose gauge is zeroed before the list
        // is rebuilt from scratch.
        reloadFriends();
    }

    public final void reloadFriends() {
        // Pending queue entries are dropped because the list is rebuilt from the current bound
        // quests.
        clearQueues();
        selectedItem.drawBackground();
        ObjectList users = QuestManager.getBoundQuests();
        for (int i = 0; i < users.size(); i++) {
            createFriendItem((Quest) users.get(i), false);
        }
        selectedItem.drawForeground();
        // Scrolls to the first row only when at least one quest was listed.
        if (selectedItem.getItemCount() > 0) {
            selectedItem.scrollToItem(0, true, true);
        }
    }

    public final void sendInvites() {
        // Starts the right-side arrow animation on the close button.
        closeButton.startAnimation(ArrowIndicator.SIDE_RIGHT, true);
    }
}
