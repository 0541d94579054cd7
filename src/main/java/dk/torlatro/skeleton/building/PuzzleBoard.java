/*
 * Manages a building of type 8 with five overlay slots, each tied to one quest. init wires the
 * slots to quests 128, 129, 127, 130 and 131; load rebuilds from a saved comma list and places the
 * building on its territory cells. setSlot shows a slot's sprite from SLOT_IDS, may swap it to its
 * paired frame when the next slot is usable, and may refresh the neighbouring slot. It also swaps
 * the base model among four frames according to whether slots 0 and 1 are showing. stateString and
 * saveState send the slot values to the server; releaseFinished locks the slots whose quests are
 * done.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.engine.scene.Actor;
import dk.torlatro.util.StringTable;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.movement.Building;
import dk.torlatro.skeleton.attractions.Vendor;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.d.c.dialogs.HighScoreScreen;
import dk.torlatro.skeleton.gameplay.OverlayView;
import dk.torlatro.skeleton.script.ScriptManager;

public final class PuzzleBoard extends Building {
    // Pairs of (frame id, replacement frame id) used when the neighbouring slot is in use.
    public static final int[] FRAME_IDS = {289, 290, 291, 292, 296, 297, 298, 299, 303, 304, 305, 306};
    /**
     * One row per slot, indexed by the setting passed to setSlot, 0 to 3. Column 0 is -1 in every
     * row.
     */
    public static int[][] SLOT_IDS = {
            {-1, 301, 308, 294},
            {-1, 302, 309, 295},
            {-1, 296, 303, 289},
            {-1, 298, 305, 291},
            {-1, 300, 307, 293}
    };
    /**
     * Always five entries, created in init and cleared in unlink.
     */
    public OverlayView[] slots;
    protected Actor overlay;
    /**
     * Starts at -1, so the first setSlot on slot 0, 1 or 2 always replaces the model.
     */
    public int lastOverlay = -1;
    public int ownerId = -1;

    public static void saveState() {
        NetworkMessageManager.getAuthState().modifyParkOffice(
                NetworkMessageManager.getSessionId(), GameMap.activeBuild.stateString());
    }

    private void lockSlot(int slot, boolean silent) {
        // Inactive slots save as -1 when empty. When not silent, a dialog shows the name string at
        // id 851968 + slot with a fixed message.
        this.slots[slot].active = false;
        if (!silent) {
            String name = StringTable.lookup(851968 + slot);
            String msg = StringTable.lookup(786498);
            DialogManager.enqueueDialog(new HighScoreScreen(192, true, name, msg, 0, true));
        }
    }

    /**
     * Gives the setting column for a sprite id, for example indexOf(2, 303) is 2, or -1 when
     * absent.
     */
    public static int indexOf(int slot, int value) {
        for (int i = 0; i < SLOT_IDS[slot].length; i++) {
            if (value == SLOT_IDS[slot][i]) {
                return i;
            }
        }
        return -1;
    }

    private static int nextId(int current) {
        // Only even positions are keys. nextId(296) is 297, while nextId(297) has no key and
        // returns 297 unchanged.
        for (int i = 0; i < FRAME_IDS.length; i += 2) {
            if (current == FRAME_IDS[i]) {
                return FRAME_IDS[i + 1];
            }
        }
        return current;
    }

    public final void isUpgrading() {
        this.queuePos = GameMap.getSelectedThemeId();
        Vector2 pos = null;
        if (GameMap.getSelectedThemeId() != -1) {
            pos = GameMap.getThemeSlotPosition(GameMap.selectedSlotIndex);
        }
        if (pos != null) {
            // The +128 and +96 add back the 4 and 3 tiles subtracted here, so the pixel position
            // lines up with the theme slot position itself.
            setTilePosition((int)pos.x - 4, (int)pos.y - 3);
            setPosition(this.tileX * 32 + 128, -(this.tileY * 32 + 96), 0.1F);
        }
        // Slot 2 shows the ownerId as its sprite. canUseSlot treats that value as not usable.
        this.slots[2].show(this.ownerId, StateInGame.renderer, this.model.getPosition());
    }

    // Comma-separated slot values; -2 marks a still active empty slot, -1 an inactive one.
    public final String stateString() {
        String result = "";
        for (int i = 0; i < 5; i++) {
            int s = this.slots[i].slot;
            // Example: slot 0 set to 2, slot 1 empty but active, the rest empty and inactive gives
            // "2,-2,-1,-1,-1,", with a trailing comma.
            result = result + (s >= 0 ? s : (this.slots[i].active ? -2 : -1)) + ",";
        }
        return result;
    }

    public final void releaseFinished() {
        boolean changed = false;
        for (int i = 0; i < 5; i++) {
            OverlayView sv = this.slots[i];
            // A slot with no quest, or with a verified quest, is locked. Because lockSlot clears
            // active, a later call does not lock it again.
            if (sv.active && (sv.owner == null || sv.owner.isVerified())) {
                // The dialog is suppressed while quests are being flushed.
                lockSlot(i, StateInGame.questsFlushing);
                changed = true;
            }
        }
        // Saves at most once, however many slots changed.
        if (changed) {
            saveState();
        }
    }

    public final void createOverlay() {
        this.overlay = new Actor();
        this.overlay.playAnim(742, false);
        this.overlay.attachTo(StateInGame.renderer);
        this.overlay.playFrame(195);
        getBounds();
        float ox = this.tileX * 32 + 128;
        float oy = -(this.tileY * 32 + 96);
        this.overlay.setPosition(ox, oy, 50.0F);
    }

    @Override
    public final void unlink() {
        if (this.slots != null) {
            for (int i = 0; i < 5; i++) {
                OverlayView sv = this.slots[i];
                if (sv.sprite != null) {
                    // Only slots that still have a sprite are hidden before their entries are
                    // dropped.
                    sv.hide();
                }
                this.slots[i] = null;
            }
        }
        this.slots = null;
        if (this.overlay != null) {
            this.overlay.detach();
            this.overlay.dispose();
            this.overlay = null;
        }
        super.unlink();
    }

    public final void init(Vendor vendor, int tileX, int tileY) {
        super.initBuilding(8, 6, tileX, tileY, 311, true);
        this.slots = new OverlayView[5];
        for (int i = 0; i < 5; i++) {
            this.slots[i] = new OverlayView();
        }
        this.config = vendor;
        this.ownerId = vendor.id;
        this.slots[0].owner = QuestManager.findQuestById(128);
        this.slots[1].owner = QuestManager.findQuestById(129);
        this.slots[2].owner = QuestManager.findQuestById(127);
        this.slots[3].owner = QuestManager.findQuestById(130);
        this.slots[4].owner = QuestManager.findQuestById(131);
        // Quests are activated here only when loading into a game already in progress, not when
        // starting or on a new game.
        if (!StateInGame.gameStarting && !StateInGame.newGame) {
            for (int i = 0; i < 5; i++) {
                QuestManager.activateQuest(this.slots[i].owner, false);
            }
        }
    }

    public final void load(String state) {
        String[] parts = JsonParser.splitList(state);
        int[] saved = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            saved[i] = JsonParser.parseIntValue(parts[i]);
        }
        Territory slot = GameMap.firstThemeSlot(0);
        GameMap.selectedSlotIndex = 0;
        // The building is always rebuilt at the first theme slot, with the first plant as its
        // vendor.
        init(PartManager.plants[0], slot.getGridX(), slot.getGridY());
        isUpgrading();
        // The state must hold at least five values. Every value other than -2 locks its slot,
        // including set values, which are still applied below.
        for (int i = 0; i < 5; i++) {
            if (saved[i] != -2) {
                lockSlot(i, true);
            }
        }
        // Example "3,-2,1,-1,-2": slots 0, 2 and 3 are locked. Slot 2 holds 1, so setSlot(0, 3)
        // and setSlot(2, 1) run.
        if (saved[2] == -1 || saved[2] == -2) {
            this.slots[2].show(this.ownerId, StateInGame.renderer, this.model.getPosition());
        } else {
            for (int i = 0; i < 5; i++) {
                if (saved[i] != -1 && saved[i] != -2) {
                    setSlot(i + 0, saved[i]);
                }
            }
        }
        // Every cell of the territory points back to this building.
        for (int ix = 0; ix < slot.getSizeX(); ix++) {
            for (int j = 0; j < slot.getSizeY(); j++) {
                GameMap.placeSlot(slot.getGridX() + ix, slot.getGridY() + j, this);
            }
        }
    }

    @Override
    public final boolean acceptsType(int type) {
        return type == 8 || super.acceptsType(type);
    }

    @Override
    public final int getType() {
        return 8;
    }

    public final void setSlot(int index, int setting) {
        OverlayView slot = this.slots[index];
        // Value saved by stateString. It picks a column of SLOT_IDS, so it must be 0 to 3.
        this.slots[index].slot = setting;
        int newSprite = SLOT_IDS[index][setting];
        if (slot.isShowing()) {
            slot.hide();
        }
        switch (index) {
            case 2:
                // Slot 2 uses the paired frame when slot 3 is usable, and slot 3 does the same
                // when slot 4 is usable.
                if (canUseSlot(3)) {
                    newSprite = nextId(newSprite);
                }
                break;
            case 3:
                if (canUseSlot(4)) {
                    newSprite = nextId(newSprite);
                }
                break;
        }
        slot.show(newSprite, StateInGame.renderer, this.model.getPosition());
        int upgradeIdx = -1;
        int downgradeIdx = -1;
        if (index == 3) {
            // Example: if slot 2 last showed 303, it is re-shown as 304. If it already shows 304,
            // nextId leaves it unchanged and nothing is redrawn.
            upgradeIdx = nextId(this.slots[2].lastSlot);
            if (upgradeIdx == this.slots[2].lastSlot) {
                upgradeIdx = -1;
                downgradeIdx = -1;
            } else {
                downgradeIdx = 2;
            }
        } else if (index == 4) {
            upgradeIdx = nextId(this.slots[3].lastSlot);
            if (upgradeIdx == this.slots[3].lastSlot) {
                upgradeIdx = -1;
                downgradeIdx = -1;
            } else {
                downgradeIdx = 3;
            }
        }
        if (downgradeIdx != -1) {
            this.slots[downgradeIdx].hide();
            this.slots[downgradeIdx].show(upgradeIdx, StateInGame.renderer, this.model.getPosition());
        }
        if (index != 3 && index != 4) {
            int overlayId;
            // Maps which of slots 0 and 1 are showing to a model frame: neither gives 311, only 1
            // gives 313, only 0 gives 312, and both give 314.
            if (!this.slots[1].isShowing() && !this.slots[0].isShowing()) {
                overlayId = 311;
            } else if (this.slots[1].isShowing() && !this.slots[0].isShowing()) {
                overlayId = 313;
            } else if (!this.slots[1].isShowing() && this.slots[0].isShowing()) {
                overlayId = 312;
            } else if (this.slots[1].isShowing() && this.slots[0].isShowing()) {
                overlayId = 314;
            } else {
                overlayId = -1;
            }
            if (overlayId != this.lastOverlay && this.lastOverlay != overlayId) {
                Actor newOverlay = new Actor();
                newOverlay.play(overlayId);
                newOverlay.attachTo(StateInGame.renderer);
                // The new model takes the old one's position before the old one is freed.
                newOverlay.setPositionVec(this.model.getPosition());
                this.model.detach();
                this.model.dispose();
                this.model = newOverlay;
                this.lastOverlay = overlayId;
            }
        }
    }

    public final Quest getSlotObject(int index) {
        return this.slots[index].owner;
    }

    public final boolean isSlotEmpty(int index) {
        Quest slotOwner = getSlotObject(index);
        // A slot with no quest counts as empty.
        return slotOwner == null || slotOwner.isVerified();
    }

    public final boolean canUseSlot(int index) {
        // False when the slot has not shown anything (-1). Slot 2 is also false while it shows the
        // ownerId placeholder.
        return (index != 2 || this.slots[2].lastSlot != this.ownerId) && this.slots[index].lastSlot != -1;
    }

    public final int getSlotValue(int index) {
        return this.slots[index].slot;
    }

    @Override
    public final void collect() {
        if (LevelManager.secondaryFlag && !StateInGame.newGame) {
            StateInGame.pushState(16);
            ScreenManager.switchView(7, -1);
            // The overlay is removed on the first collect that passes the checks; a later collect
            // leaves overlay untouched.
            if (this.overlay != null) {
                this.overlay.detach();
                this.overlay.dispose();
                this.overlay = null;
                ScriptManager.paintAll();
            }
        }
    }
}
