/*
 * Tracks one quest's progress. load, initSingle or copyFrom fills a list of rules, each an int
 * array whose element 0 is its rule type, plus a counter per rule in counts and a last-reported
 * value in values. The on* hooks and addAmount bump the counters of rules that match an event.
 * remaining(rule) measures what is still missing, either from those counters or by scanning the
 * live park through StateInGame, GameMap, AdvisorScreen and StoreManager. update evaluates every
 * rule in state 1 or 4, moves a fulfilled quest to state 2 or 3, and queues a server job when
 * values change; onServerLoad writes server values back.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.StringCompare;
import dk.torlatro.skeleton.attractions.Carousel;
import dk.torlatro.skeleton.attractions.Coaster;
import dk.torlatro.skeleton.attractions.Group;
import dk.torlatro.skeleton.attractions.Guest;
import dk.torlatro.skeleton.attractions.Stall;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.building.Building;
import dk.torlatro.skeleton.building.PuzzleBoard;
import dk.torlatro.skeleton.building.Ride;
import dk.torlatro.skeleton.building.Shop;
import dk.torlatro.skeleton.building.StaffBuilding;
import dk.torlatro.skeleton.building.TerritoryBuilding;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.d.c.screens.AdvisorScreen;
import dk.torlatro.skeleton.d.c.screens.ControlPanel;
import dk.torlatro.skeleton.d.c.screens.FriendListScreen;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.skeleton.server.QuestUpdateJob;
import dk.torlatro.skeleton.server.SlotRecord;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.widget.TextEntry;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.util.StringTable;

public final class Quest {
    /**
     * Log names indexed by the state byte, so onServerLoad can only log SlotRecord states 0 to 4.
     * In setState, entering state 4 also turns on the visible flag 4. State 3 is the one verify
     * sets and isVerified tests.
     */
    public static String[] STATE_NAMES = new String[] { "STATE_INACTIVE", "STATE_RUNNING", "STATE_COMPLETE_UNVERIFIED", "STATE_COMPLETE_VERIFIED", "STATE_RUNNING_FORCE_VISIBLE" };
    /**
     * Identity sent to the server by update and shown by describe for invisible quests. copyFrom
     * leaves it untouched, and update queues no server job while it is -1.
     */
    public int questIndex;
    /**
     * Counter values last sent to or received from the server. There is one slot per rule but
     * never fewer than three, because update always sends values[0], values[1] and values[2] and
     * onServerLoad writes those same three slots.
     */
    public int[] values;
    /**
     * Event counters, one per rule, changed by the on* hooks, addAmount and onServerLoad. For a
     * type 29 rule the slot holds a friend-count baseline rather than a tally of events.
     */
    public int[] counts;
    public int nameKey;
    public int level;
    public int group;
    public int slot;
    public int category;
    public int target;
    public int flags;
    /**
     * Read from the last word of a definition; isFinished and isVisibleAndOpen treat a phase of
     * exactly 1 as finished. It stays -1 until load, initSingle or copyFrom sets it.
     */
    public int phase = -1;
    public int minValue;
    public int maxValue;
    public int extra;
    public int version;
    /**
     * Used only by type 53 rules: it grows by Main.clampedDelta on each remaining call while the
     * level bracket is below target, and the rule is met once it exceeds 10000. load and
     * initSingle reset it to 0.
     */
    public int cooldown;
    /**
     * Quest state 0 to 4, matching STATE_NAMES. Apart from load, initSingle and copyFrom, only
     * setState and the timeout in update write it.
     */
    private byte state;
    /**
     * One array per rule. Element 0 is the rule type, and the rest are the type's arguments in the
     * order load reads them; the array length per type is fixed by the switch in load.
     */
    private int[][] rules;
    /**
     * Element 0 is the unlock-args type. Types 9 and 10 carry a peak-level threshold in element 1,
     * which checkComplete compares against LevelManager.getPeakLevel; type 3 has no argument.
     */
    private int[] ruleArgs;
    /**
     * Accumulated Main.effectiveDelta since the last setState call; update uses it to drop state 2
     * back to 1 after 10000 of accumulated delta.
     */
    private int timer;
    /**
     * For type 29 rules: true while the friend-count baseline still has to be taken. The baseline
     * is taken the first time StoreManager.friendsRequested is false during remaining,
     * buildDescriptions or update, which then clear the flag; onServerLoad also clears it when the
     * server supplies that rule's value.
     */
    private boolean firstPass = true;

    /**
     * Joins the lines from buildDescriptions with newline separators, with no trailing newline.
     * Passing true makes each line show the rule's total rather than what remains, and passing
     * false for the second argument drops type 23 rules, as isCountable decides.
     */
    private String rulesText(boolean shortVersion, boolean addCheckBoxes, boolean addCRs) {
        String text = "";
        TextEntry[] strings = this.buildDescriptions(true, false);

        for (int i = 0; i < strings.length; ++i) {
            boolean completed = strings[i].selected;
            if (i > 0) {
                text = text + "\n";
            }

            text = text + strings[i].text;
        }

        return text;
    }

    // Returns what is still missing for the given rule; zero or less means the rule is fulfilled.
    private int remaining(int rule) {
        // The rule type selects how the shortfall is measured. The result is compared with 0 by
        // update and buildDescriptions, so any value of 0 or below means fulfilled and the exact
        // negative amount does not matter.
        int ruleType = this.rules[rule][0];
        int remaining;
        // Flag 16 is set by markReady, and only while flag 2 is set. It makes every rule of this
        // quest report 0, whatever its type.
        if (this.hasFlag(16)) {
            remaining = 0;

        } else {
            // Many types below come in two modes: with a non-zero live argument they count
            // matching objects now in the park, and otherwise they use the event counter in
            // counts. While StateInGame.newGame is true the live scans are skipped, so the count
            // stays 0 and the full target remains.
            switch (ruleType) {
                case 1:
                case 38: {
                    int typeId = this.rules[rule][1];
                    int total = this.rules[rule][2];
                    // Types 1 and 38 store the type id in [1], the total in [2] and the live
                    // switch in [3]. A live type 38 rule counts rides of that type at any state,
                    // while type 1 needs state 4 or higher. Example: total 3 with two matching
                    // rides at state 4 gives 3 - 2 = 1 still missing.
                    if (this.rules[rule][3] != 0) {
                        int minStage = this.rules[rule][0] == 38 ? 0 : 4;
                        int count = 0;
                        if (!StateInGame.newGame) {
                            for (int r = 0; r < StateInGame.getRideCount(); r++) {
                                Ride item = StateInGame.getRide(r);
                                if (((Group) item.config).typeId == typeId && item.getState() >= minStage) {
                                    count++;
                                }
                            }
                        }

                        remaining = total - count;
                        break;
                    }
                    // The counter is bumped by onRideCompleted for type 1 and by onGroupBuilt for
                    // type 38, each only when [1] equals the group's typeId.
                    remaining = total - this.counts[rule];
                    break;
                }
                case 2:
                case 39: {
                    int typeId = this.rules[rule][1];
                    int total = this.rules[rule][2];
                    // Same scheme as types 1 and 38, but over shops: live type 39 counts any state
                    // and type 2 needs state 4 or higher.
                    if (this.rules[rule][3] != 0) {
                        int minStage = this.rules[rule][0] == 39 ? 0 : 4;
                        int count = 0;
                        if (!StateInGame.newGame) {
                            for (int f = 0; f < StateInGame.getShopCount(); f++) {
                                Shop item = StateInGame.getShop(f);
                                if (((Carousel) item.config).typeId == typeId && item.getState() >= minStage) {
                                    count++;
                                }
                            }
                        }

                        remaining = total - count;
                        break;
                    }
                    // The counter is bumped by onShopCompleted for type 2 and by onFacilityBuilt
                    // for type 39.
                    remaining = total - this.counts[rule];
                    break;
                }
                case 3: {
                    remaining = this.rules[rule][1];
                    int kind = this.rules[rule][2];
                    int live = this.rules[rule][3];
                    int grade = this.rules[rule][4];
                    // Type 3 layout: [1] total, [2] ride category with -1 meaning any, [3] live
                    // switch, [4] grade with 0 meaning any. In live mode a category of -1
                    // subtracts every ride regardless of state or grade; otherwise only rides at
                    // state 4 or higher in the category and grade count.
                    if (live != 0) {
                        if (!StateInGame.newGame) {
                            if (kind == -1) {
                                remaining -= StateInGame.getRideCount();
                                break;
                            }
                            int count = 0;
                            for (int r = 0; r < StateInGame.getRideCount(); r++) {
                                Ride item = StateInGame.getRide(r);
                                Group config = (Group) item.config;
                                if (config.category == kind && item.getState() >= 4
                                        && (grade == 0 || grade == config.grade)) {
                                    count++;
                                }
                            }
                            remaining -= count;
                        }
                        break;
                    }
                    // In counter mode the tally comes from onRideCompleted, which applies the same
                    // category and grade wildcards.
                    remaining = this.rules[rule][1] - this.counts[rule];
                    break;
                }
                case 4: {
                    remaining = this.rules[rule][1];
                    int kind = this.rules[rule][2];
                    int live = this.rules[rule][3];
                    int grade = this.rules[rule][4];
                    // Type 4 mirrors type 3 over shops and their Carousel configs; its counter
                    // comes from onShopCompleted.
                    if (live != 0) {
                        if (!StateInGame.newGame) {
                            if (kind == -1) {
                                remaining -= StateInGame.getShopCount();
                                break;
                            }
                            int count = 0;
                            for (int f = 0; f < StateInGame.getShopCount(); f++) {
                                Shop item = StateInGame.getShop(f);
                                Carousel config = (Carousel) item.config;
                                if (config.category == kind && item.getState() >= 4
                                        && (grade == 0 || grade == config.grade)) {
                                    count++;
                                }
                            }
                            remaining -= count;
                        }
                        break;
                    }
                    remaining = this.rules[rule][1] - this.counts[rule];
                    break;
                }
                case 5:
                case 6:
                case 12: {
                    // Types 5, 6 and 12 keep the total in [1] and a mode in [2]: 0 uses the
                    // counter, and anything else scans the park. In a new game neither path runs,
                    // so the full total remains even in counter mode.
                    remaining = this.rules[rule][1];
                    int type = this.rules[rule][2];
                    if (!StateInGame.newGame) {
                        if (type == 0) {
                            remaining -= this.counts[rule];
                        } else {
                            int count = 0;
                            switch (ruleType) {
                                case 5:
                                    // Type 5 counts rides whose level is above 0, and type 6 does
                                    // the same for shops.
                                    for (int r = 0; r < StateInGame.getRideCount(); r++) {
                                        if (StateInGame.getRide(r).getLevel() > 0) {
                                            count++;
                                        }
                                    }
                                    break;
                                case 6:
                                    for (int f = 0; f < StateInGame.getShopCount(); f++) {
                                        if (StateInGame.getShop(f).getLevel() > 0) {
                                            count++;
                                        }
                                    }
                                    break;
                                case 12:
                                    // Type 12 counts occupied theme slots. The count is lowered by
                                    // one before it is subtracted: with 4 occupied slots and a
                                    // total of 2, the result is 2 - (4 - 1) = -1, which is
                                    // fulfilled.
                                    for (int t = 0; t < GameMap.themeSlots.length; t++) {
                                        if (GameMap.themeSlots[t].isOccupied()) {
                                            count++;
                                        }
                                    }

                                    --count;
                                    break;
                                default:
                                    break;
                            }

                            remaining -= count;
                        }
                    }
                    break;
                }
                case 7:
                    // Type 7 is met once the cash from LevelManager.getCash(false) reaches [1].
                    // Example: target 5000 with cash 7000 gives -2000, which is fulfilled. In a
                    // new game the whole target remains.
                    if (!StateInGame.newGame) {
                        // The cash is a long, and the difference is cut to int.
                        remaining = (int) ((long) this.rules[rule][1] - LevelManager.getCash(false));
                    } else {
                        remaining = this.rules[rule][1];
                    }
                    break;
                case 8:
                    if (!StateInGame.newGame) {
                        int min = this.rules[rule][1];
                        int max = this.rules[rule][2];
                        // Type 8 takes the larger of the working and idle handyman counts as a
                        // share of their sum and checks that the percentage lies within [1]..[2]
                        // inclusive. Example: 3 working and 1 idle give 3 / 4 = 75%, which meets a
                        // 60..80 range. When the larger count is 0, 50% is used so the division by
                        // zero is never reached.
                        int totalUnderCount = Math.max(HandymanSettings.workingHandymen, HandymanSettings.idleHandymen);
                        float share;
                        if (totalUnderCount == 0) {
                            share = 0.5F;
                        } else {
                            share = (float) totalUnderCount / (HandymanSettings.workingHandymen + HandymanSettings.idleHandymen);
                        }
                        float efficiency = share * 100.0F;

                        if (min > efficiency || max < efficiency) {
                            remaining = 1;
                        } else {
                            remaining = 0;
                        }
                    } else {
                        remaining = 1;
                    }
                    break;
                case 9:
                case 10:
                    if (!StateInGame.newGame) {
                        // Types 9 and 10 are both met once the peak level from LevelManager
                        // reaches [1].
                        remaining = this.rules[rule][1] - LevelManager.getPeakLevel();
                    } else {
                        remaining = this.rules[rule][1];
                    }
                    break;
                case 11: {
                    int typeId = this.rules[rule][1];
                    int total = this.rules[rule][2];
                    // Type 11 counts scenery items whose Stall config has type id [1] when [3] is
                    // non-zero. Otherwise it uses the counter that onStatueBuilt raises and
                    // onStatueRemoved lowers.
                    if (this.rules[rule][3] != 0) {
                        int count = 0;
                        if (!StateInGame.newGame) {
                            for (int s = 0; s < StateInGame.getSceneryCount(); s++) {
                                Stall item = (Stall) StateInGame.getScenery(s).config;
                                if (item.typeId == typeId) {
                                    count++;
                                }
                            }
                        }

                        remaining = total - count;
                        break;
                    }
                    remaining = total - this.counts[rule];
                    break;
                }
                case 13:
                    // Type 13 is a pure counter. onLevelReached raises it when [2] matches the
                    // level or is -1.
                    remaining = this.rules[rule][1] - this.counts[rule];
                    break;
                case 14: {
                    remaining = this.rules[rule][1];
                    if (!StateInGame.newGame) {
                        // Type 14 counts distinct ride type indices, not rides. levelsChecked
                        // marks each type index once it has qualified, so that index is skipped
                        // afterwards. Type indices must be below 100 to fit the array. [2] is a
                        // minimum level and [3] a category, each -1 for any, and only rides at
                        // state 4 or higher qualify. Example: two qualifying rides of index 5 and
                        // one of index 7 count as 2.
                        boolean[] levelsChecked = new boolean[100];
                        int count = 0;

                        for (int r = 0; r < StateInGame.getRideCount(); r++) {
                            Ride item = StateInGame.getRide(r);
                            Group config = (Group) item.config;
                            if (!levelsChecked[item.getTypeIndex()]) {
                                if (this.rules[rule][2] == -1 || item.getLevel() >= this.rules[rule][2]) {
                                    if (this.rules[rule][3] == -1 || config.category == this.rules[rule][3]) {
                                        if (item.getState() >= 4) {
                                            levelsChecked[item.getTypeIndex()] = true;
                                            ++count;
                                        }
                                    }
                                }
                            }
                        }

                        remaining -= count;
                    }
                    break;
                }
                case 15: {
                    remaining = this.rules[rule][1];
                    if (!StateInGame.newGame) {
                        // Type 15 applies the same distinct-type count to shops.
                        boolean[] levelsChecked = new boolean[100];
                        int count = 0;

                        for (int f = 0; f < StateInGame.getShopCount(); f++) {
                            Shop item = StateInGame.getShop(f);
                            Carousel config = (Carousel) item.config;
                            if (!levelsChecked[item.getTypeIndex()]) {
                                if (this.rules[rule][2] == -1 || item.getLevel() >= this.rules[rule][2]) {
                                    if (this.rules[rule][3] == -1 || config.category == this.rules[rule][3]) {
                                        if (item.getState() >= 4) {
                                            levelsChecked[item.getTypeIndex()] = true;
                                            ++count;
                                        }
                                    }
                                }
                            }
                        }

                        remaining -= count;
                    }
                    break;
                }
                case 16: {
                    int count = 0;
                    if (!StateInGame.newGame) {
                        // Type 16 counts distinct theme indices among ready scenery buildings.
                        // Each theme index seen sets one bit in typesFound, so a later building
                        // with the same theme is skipped. Example: ready buildings with themes 2,
                        // 2 and 5 set bits 2 and 5, giving a count of 2 against [1].
                        long typesFound = 0L;

                        for (int b = 0; b < StateInGame.getSceneryCount(); b++) {
                            TerritoryBuilding item = StateInGame.getScenery(b);
                            if ((1 << item.themeIndex & typesFound) == 0L && item.isReady()) {
                                typesFound |= (long) (1 << item.themeIndex);
                                ++count;
                            }
                        }
                    }

                    remaining = this.rules[rule][1] - count;
                    break;
                }
                case 17:
                    remaining = this.rules[rule][1];
                    // Type 17 subtracts the app friend count only when StoreManager reports
                    // account state 4. In any other account state the whole target remains.
                    if (StoreManager.getAccountState() == 4) {
                        remaining -= StoreManager.countAppFriends();
                    }
                    break;
                case 18: {
                    remaining = this.rules[rule][1];
                    int type = this.rules[rule][2];
                    int level = this.rules[rule][4];
                    // Type 18 layout: [1] total, [2] mode, [3] category with -1 for any, [4] grade
                    // with 0 for any. Mode 0 uses the counter from onGroupProgress. Otherwise it
                    // counts rides whose level is exactly 3 with no check of their state.
                    if (type == 0) {
                        remaining -= this.counts[rule];
                    } else if (!StateInGame.newGame) {
                        int ridectx = 0;

                        for (int r = 0; r < StateInGame.getRideCount(); r++) {
                            Ride item = StateInGame.getRide(r);
                            Group config = (Group) item.config;
                            if (item.getLevel() == 3) {
                                if (this.rules[rule][3] == -1 || config.category == this.rules[rule][3]) {
                                    if (level == 0 || level == config.grade) {
                                        ++ridectx;
                                    }
                                }
                            }
                        }

                        remaining -= ridectx;
                    }
                    break;
                }
                case 19: {
                    remaining = this.rules[rule][1];
                    int type = this.rules[rule][2];
                    int level = this.rules[rule][4];
                    // Type 19 mirrors type 18 for shops, and its counter comes from
                    // onFacilityProgress.
                    if (type == 0) {
                        remaining -= this.counts[rule];
                    } else if (!StateInGame.newGame) {
                        int ridectx = 0;

                        for (int s = 0; s < StateInGame.getShopCount(); s++) {
                            Shop item = StateInGame.getShop(s);
                            Carousel config = (Carousel) item.config;
                            if (item.getLevel() == 3) {
                                if (this.rules[rule][3] == -1 || config.category == this.rules[rule][3]) {
                                    if (level == 0 || level == config.grade) {
                                        ++ridectx;
                                    }
                                }
                            }
                        }

                        remaining -= ridectx;
                    }
                    break;
                }
                case 20:
                    remaining = 1;
                    if (!StateInGame.newGame) {
                        int itemType = this.rules[rule][1];
                        int value = this.rules[rule][2];
                        PuzzleBoard build = GameMap.activeBuild;
                        int index = -1;
                        // Type 20 turns the 1-based item type in [1] into build slot 0..4. The
                        // rule is met when that slot of the active PuzzleBoard can be used and [2]
                        // is -1 or equals the slot's value. Until then it reports 1.
                        switch (itemType) {
                            case 1:
                                index = 0;
                                break;
                            case 2:
                                index = 1;
                                break;
                            case 3:
                                index = 2;
                                break;
                            case 4:
                                index = 3;
                                break;
                            case 5:
                                index = 4;
                                break;
                            default:
                                break;
                        }

                        if (build.canUseSlot(index) && (value == -1 || value == build.getSlotValue(index))) {
                            remaining = 0;
                        }
                    }
                    break;
                case 21:
                    remaining = 1;
                    if (!StateInGame.newGame) {
                        // Type 21 checks the advisor slot given 1-based in [1], so [1] = 1 tests
                        // slot 0.
                        if (AdvisorScreen.isSlotOccupied(this.rules[rule][1] - 1)) {
                            remaining = 0;
                        }
                    }
                    break;
                case 22:
                    remaining = 1;
                    if (!StateInGame.newGame) {
                        // Type 22 is met when AdvisorScreen reports group [1] full; this index is
                        // passed as stored.
                        if (AdvisorScreen.isGroupFull(this.rules[rule][1])) {
                            remaining = 0;
                        }
                    }
                    break;
                case 23:
                    remaining = 1;
                    if (!StateInGame.newGame) {
                        int itemType = this.rules[rule][1];
                        // Type 23 only needs slot [1] - 1 of the active build to be usable. Type
                        // 23 is the one type isCountable rejects, so its description line appears
                        // only when buildDescriptions is asked for always-visible strings.
                        if (GameMap.activeBuild.canUseSlot(itemType - 1)) {
                            remaining = 0;
                        }
                    }
                    break;
                case 24:
                    remaining = 1;
                    if (!StateInGame.newGame) {
                        int itemType = this.rules[rule][1];
                        PuzzleBoard build = GameMap.activeBuild;
                        // Type 24 first needs all five build slots usable; until then it reports
                        // 1. After that, a [1] of -1 is met at once. Otherwise the result is the
                        // number of slots whose value differs from [1]: slot values 2, 2, 3, 2, 1
                        // against 2 leave 2 still missing.
                        if (build.canUseSlot(0) && build.canUseSlot(1) && build.canUseSlot(2) && build.canUseSlot(3)
                                && build.canUseSlot(4)) {
                            if (itemType == -1) {
                                remaining = 0;
                            } else {
                                remaining = 0;

                                for (int s = 0; s < 5; s++) {
                                    if (build.getSlotValue(s) != itemType) {
                                        ++remaining;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 25: {
                    remaining = 1;
                    // Type 25 waits for another quest with id [1]. It is met when QuestManager
                    // finds no such quest or that quest's state is 3, as verify sets.
                    Quest srcQuest = QuestManager.findQuestById(this.rules[rule][1]);
                    if (srcQuest == null || srcQuest.state == 3) {
                        remaining = 0;
                    }
                    break;
                }
                case 26:
                case 27:
                case 31:
                case 43:
                case 44:
                case 48:
                case 51:
                    // Plain counters against [1]. They are raised by onEvent26, onEvent27,
                    // onEvent31, onSpecialEvent (43), onEvent44 and onEvent48, and for type 51 by
                    // addAmount, whose delta may also lower it.
                    remaining = this.rules[rule][1] - this.counts[rule];
                    break;
                case 28: {
                    remaining = this.rules[rule][1];
                    int count = 0;
                    if (!StateInGame.newGame) {
                        // Type 28 counts theme slots that report themselves available, against the
                        // total in [1].
                        for (int f = 0; f < GameMap.themeSlots.length; f++) {
                            if (GameMap.themeSlots[f].isAvailable()) {
                                ++count;
                            }
                        }
                    }

                    remaining -= count;
                    break;
                }
                case 29:
                    // Type 29 measures friends gained. The baseline in counts is [1] plus the
                    // friend count when first sampled, and the current friend count is subtracted
                    // only in account state 4. Example: [1] = 3 with 10 friends at sampling gives
                    // 13; at 12 friends 1 remains, and at 13 the rule is met. In other account
                    // states the whole baseline remains.
                    if (this.firstPass) {
                        if (!StoreManager.friendsRequested) {
                            this.firstPass = false;
                            this.counts[rule] = this.rules[rule][1] + StoreManager.countAppFriends();
                        }
                    }

                    remaining = this.counts[rule];
                    if (StoreManager.getAccountState() == 4) {
                        remaining -= StoreManager.countAppFriends();
                    }
                    break;
                case 30:
                case 34:
                case 36:
                case 37:
                    // One-shot rules: a single call of the matching onEvent hook makes the counter
                    // 1 and the rule met.
                    remaining = 1 - this.counts[rule];
                    break;
                case 32:
                case 33:
                    // Types 32 and 33 report 1 on every call, so they are met only through flag
                    // 16, while type 35 is met on every call.
                    remaining = 1;
                    break;
                case 35:
                    remaining = 0;
                    break;
                case 40:
                    // Type 40 counts active advisor slots against [1]; a stored -2 means the
                    // target is every advisor slot.
                    remaining = this.rules[rule][1];
                    if (remaining == -2) {
                        remaining = AdvisorScreen.getSlotCount();
                    }

                    if (!StateInGame.newGame) {
                        remaining -= AdvisorScreen.countActiveSlots(false);
                    }
                    break;
                case 41:
                    // Counter raised by onEvent41.
                    remaining = this.rules[rule][1] - this.counts[rule];
                    break;
                case 42: {
                    int total = this.rules[rule][1];
                    // Type 42 is about rides whose config strength is 1, with [2] as the live
                    // switch. Live mode needs state 4 or higher; counter mode uses the tally from
                    // onRideCompleted.
                    if (this.rules[rule][2] != 0) {
                        int ridectx = 0;
                        if (!StateInGame.newGame) {
                            for (int r = 0; r < StateInGame.getRideCount(); r++) {
                                Ride item = StateInGame.getRide(r);
                                if (((Group) item.config).strength == 1 && item.getState() >= 4) {
                                    ++ridectx;
                                }
                            }
                        }

                        remaining = total - ridectx;
                        break;
                    }
                    remaining = total - this.counts[rule];
                    break;
                }
                case 45:
                    // Type 45 counts strength-1 rides at level exactly 3, from the park when [2]
                    // is non-zero and otherwise from the onGroupProgress counter.
                    remaining = this.rules[rule][1];
                    if (this.rules[rule][2] == 0) {
                        remaining -= this.counts[rule];
                    } else if (!StateInGame.newGame) {
                        int ridectx = 0;

                        for (int r = 0; r < StateInGame.getRideCount(); r++) {
                            Ride item = StateInGame.getRide(r);
                            Group config = (Group) item.config;
                            if (config.strength == 1) {
                                if (item.getLevel() == 3) {
                                    ++ridectx;
                                }
                            }
                        }

                        remaining -= ridectx;
                    }
                    break;
                case 46:
                    // Type 46 looks up theme slot [1] by id and is met while that slot is
                    // occupied. The lookup result is used directly, so the id must exist on the
                    // map.
                    if (GameMap.findThemeSlotById(this.rules[rule][1]).isOccupied()) {
                        remaining = 0;
                    } else {
                        remaining = 1;
                    }
                    break;
                case 47: {
                    // Type 47 layout: [1] staff type id with -1 for any, [2] total, [3] live
                    // switch. Live mode with -1 subtracts every person regardless of state; a
                    // specific id needs state 4 or higher. Counter mode uses the tally from
                    // onStaffPlaced.
                    int typeId = this.rules[rule][1];
                    remaining = this.rules[rule][2];
                    if (this.rules[rule][3] != 0) {
                        if (!StateInGame.newGame) {
                            if (typeId == -1) {
                                remaining -= StateInGame.getPersonCount();
                            } else {
                                int temp = 0;

                                for (int p = 0; p < StateInGame.getPersonCount(); p++) {
                                    StaffBuilding item = StateInGame.getPerson(p);
                                    Coaster config = (Coaster) item.config;
                                    if (config.typeId == typeId && item.getState() >= 4) {
                                        ++temp;
                                    }
                                }

                                remaining -= temp;
                            }
                        }
                    } else {
                        remaining = this.rules[rule][2] - this.counts[rule];
                    }
                    break;
                }
                case 49:
                    // Type 49 is met once PMiPSP reports the theme park as liked, and it is the
                    // only type that depends on that call.
                    if (PMiPSP.hasLikedThemePark(30000)) {
                        remaining = 0;
                    } else {
                        remaining = 1;
                    }
                    break;
                case 50:
                    // Type 50 is met when GameConfig.phase reaches [1].
                    remaining = this.rules[rule][1] - GameConfig.phase;
                    break;
                case 52: {
                    // Type 52 counts rides whose state is exactly 15.
                    int count = 0;
                    if (!StateInGame.newGame) {
                        for (int r = 0; r < StateInGame.getRideCount(); r++) {
                            if (StateInGame.getRide(r).getState() == 15) {
                                ++count;
                            }
                        }
                    }

                    remaining = this.rules[rule][1] - count;
                    break;
                }
                case 53:
                    // Type 53 needs the level bracket to stay below [1] long enough. Each call
                    // adds Main.clampedDelta to cooldown, and any call with the bracket at or
                    // above [1] resets it. With a delta of 16, cooldown is 10016 after 626 calls
                    // and the 627th call reports 0. Because remaining changes cooldown, every
                    // caller, including buildDescriptions, advances it.
                    if (LevelManager.levelBracket < this.rules[rule][1]) {
                        if (this.cooldown > 10000) {
                            remaining = 0;
                        } else {
                            this.cooldown = (int) (this.cooldown + Main.clampedDelta);
                            remaining = 1;
                        }
                    } else {
                        this.cooldown = 0;
                        remaining = 1;
                    }
                    break;
                default:
                    // Any other rule type reports 9, which matches the total of 9 that
                    // buildDescriptions shows for unknown types, so such a rule is met only
                    // through flag 16.
                    remaining = 9;
                    break;
            }
        }

        return remaining;
    }

    /**
     * Only type 23 is excluded; buildDescriptions uses this to decide which rules get a line
     * unless always-visible strings are requested.
     */
    private static boolean isCountable(int type) {
        return type != 23;
    }

    /**
     * Sets only the index. The rule and counter arrays stay null until load, initSingle or
     * copyFrom fills them, so no other method can run before that.
     */
    public Quest(final int index) {
        this.phase = -1;
        this.firstPass = true;
        this.questIndex = index;
    }

    /**
     * Flag 256 comes from the repeatable word of the definition in load.
     */
    public final boolean isRepeatable() {
        return this.hasFlag(256);
    }

    /**
     * True for a quest that has the visible flag 4 and whose phase is not 1.
     */
    public final boolean isVisibleAndOpen() {
        return this.hasFlag(4) && !this.isFinished();
    }

    /**
     * A quest whose first rule has type 10, which is what initSingle builds, is available only at
     * exactly the level in that rule and outside a new game; every other quest is available at all
     * times.
     */
    public final boolean isAvailable() {
        return this.rules[0][0] != 10 || (LevelManager.getLevel() == this.rules[0][1] && !StateInGame.newGame);
    }

    // Reads the quest definition from data starting at offset and returns the offset after it.
    public final int load(int[] data, int offset) {
        // Layout: version, nameKey, level, group, slot, category, rule count; then each rule's
        // type followed by its arguments. The argument count is one less than the array length the
        // switch picks. Example: a type 13 rule takes three words, type, total and level.
        int pos = offset;
        this.version = data[pos++];
        this.nameKey = data[pos++];
        this.level = data[pos++];
        this.group = data[pos++];
        this.slot = data[pos++];
        this.category = data[pos++];
        int ruleCount = data[pos++];
        // Both per-rule arrays are sized from the count, but values is kept at three or more
        // because update and onServerLoad address slots 0 to 2 directly.
        this.rules = new int[ruleCount][];
        this.counts = new int[ruleCount];
        this.values = new int[Math.max(ruleCount, 3)];
        this.state = 0;
        // Clearing the flags here means the setFlag calls below set only the bits the definition
        // asks for.
        this.flags = 0;

        for (int i = 0; i < ruleCount; ++i) {
            int ruleType = data[pos++];
            switch (ruleType) {
                case 1:
                case 2:
                case 11:
                case 14:
                case 15:
                case 38:
                case 39:
                case 47:
                    this.rules[i] = new int[4];
                    break;
                case 3:
                case 4:
                case 18:
                case 19:
                    this.rules[i] = new int[5];
                    break;
                case 5:
                case 6:
                case 8:
                case 12:
                case 13:
                case 20:
                case 42:
                case 43:
                case 45:
                    this.rules[i] = new int[3];
                    break;
                case 30:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 49:
                    this.rules[i] = new int[1];
                    break;
                default:
                    this.rules[i] = new int[2];
                    break;
            }

            this.counts[i] = 0;
            this.rules[i][0] = ruleType;

            for (int r = 1; r < this.rules[i].length; ++r) {
                this.rules[i][r] = data[pos++];
            }

            // A type 29 rule takes its friend-count baseline at load time. If
            // StoreManager.friendsRequested is still true, firstPass is turned back on so the
            // baseline is taken again once the request is over.
            if (ruleType == 29) {
                int playTimes = StoreManager.countAppFriends();
                if (StoreManager.friendsRequested) {
                    this.firstPass = true;
                }

                this.counts[i] = playTimes + this.rules[i][1];
            }
        }

        // The unlock-args word: type 3 has no argument, and 9 and 10 read one threshold word. Any
        // other value consumes only this word and leaves ruleArgs as it was.
        int ruleArgsType = data[pos++];
        switch (ruleArgsType) {
            case 3:
                this.ruleArgs = new int[1];
                this.ruleArgs[0] = ruleArgsType;
                break;
            case 9:
            case 10:
                this.ruleArgs = new int[2];
                this.ruleArgs[0] = ruleArgsType;
                this.ruleArgs[1] = data[pos++];
                break;
            default:
                break;
        }

        this.target = data[pos++];
        this.setFlag(4, data[pos++] == 1);
        this.setFlag(256, data[pos++] == 1);
        this.minValue = data[pos++];
        this.maxValue = data[pos++];
        this.extra = data[pos++];
        // phase is read without advancing pos, which is why the method returns pos + 1, the first
        // word of the next definition.
        this.phase = data[pos];
        this.cooldown = 0;
        this.hasFlag(4);

        return pos + 1;
    }

    /**
     * Visible quests show their looked-up name in angle brackets and invisible ones their index,
     * followed by the rule lines. The lines show each rule's total rather than its remaining
     * amount, which makes the result suited to the log text in onServerLoad.
     */
    public final String describe(boolean fullText) {
        return (this.hasFlag(4) ? ("<" + StringTable.lookup(this.nameKey) + ">")
                : ("<invisible - ID:" + this.questIndex + ">")) + " Rules: " + this.rulesText(true, false, true);
    }

    /**
     * Drops all rule data. After this, any method that reads rules, counts, values or ruleArgs
     * needs load, initSingle or copyFrom to run first.
     */
    public final void clear() {
        this.rules = null;
        this.counts = null;
        this.values = null;
        this.ruleArgs = null;
    }

    /**
     * Every state change restarts the timer that update uses and sets flag 64; onServerLoad clears
     * that flag after its own setState calls. Entering state 3 refreshes the gauge on control
     * panel view 0 with the offline friend count, and state 4 forces the quest visible.
     */
    public final void setState(final byte state) {
        this.timer = 0;
        this.addFlags(64);
        switch (state) {
            case 3: {
                ControlPanel panel = (ControlPanel) ScreenManager.getView(0);
                ScreenManager.getView(6);
                panel.setGauge(FriendListScreen.countOffline());
                break;
            }
            case 4:
                this.setFlag(4, true);
                break;
            default:
                break;
        }

        this.state = state;
    }

    /**
     * Builds an invisible quest with a single type 10 rule for level param. Its unlock-args type 3
     * means checkComplete never unlocks it from state 0, and isAvailable gates it on the exact
     * level. counts gets three slots here even though there is one rule.
     */
    public final void initSingle(final int param) {
        this.nameKey = -1;
        this.level = -1;
        this.group = -1;
        this.slot = -1;
        this.category = -1;
        this.rules = new int[1][];
        this.counts = new int[3];
        this.values = new int[3];
        this.state = 0;
        this.flags = 0;
        this.rules[0] = new int[2];
        this.counts[0] = 0;
        this.rules[0][0] = 10;
        this.rules[0][1] = param;
        this.ruleArgs = new int[1];
        this.ruleArgs[0] = 3;
        this.target = -1;
        this.setFlag(4, false);
        this.phase = 0;
        this.cooldown = 0;
    }

    /**
     * Sets or clears every bit of mask at once; hasFlag then reports true if any bit of the mask
     * is set.
     */
    public final void setFlag(final int mask, final boolean state) {
        if (state) {
            this.flags |= mask;
        } else {
            this.flags &= ~mask;
        }
    }

    /**
     * Counts type 38 rules whose [1] equals the group's typeId; live-mode rules ignore this
     * counter in remaining.
     */
    public final void onGroupBuilt(final Group group) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 38) {
                if (this.rules[i][1] == group.typeId) {
                    ++this.counts[i];
                }
            }
        }
    }

    /**
     * Counts type 39 rules whose [1] equals the fixture's typeId.
     */
    public final void onFacilityBuilt(final Carousel fixture) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 39) {
                if (this.rules[i][1] == fixture.typeId) {
                    ++this.counts[i];
                }
            }
        }
    }

    /**
     * A staff type id of -1 counts every staff building placed.
     */
    public final void onStaffPlaced(final Coaster staff) {
        // A rule with staff type -1 skips the id comparison, so every placement counts for it.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 47) {
                int staffTypeId = this.rules[i][1];
                if (staffTypeId != -1) {
                    if (staffTypeId != staff.typeId) {
                        continue;
                    }
                }

                ++this.counts[i];
            }
        }
    }

    /**
     * Paired with onStatueRemoved, so the type-11 counter is the net number placed.
     */
    public final void onStatueBuilt(final Stall statue) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 11) {
                if (this.rules[i][1] == statue.typeId) {
                    ++this.counts[i];
                }
            }
        }
    }

    /**
     * Every call bumps each type 5 counter whatever the ride. Type 18 counts only when the ride's
     * level is exactly 3 and the category and grade wildcards of [3] and [4] match. Type 45 counts
     * strength-1 rides at level 3.
     */
    public final void onGroupProgress(final Ride r) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 5) {
                ++this.counts[i];
            } else if (this.rules[i][0] == 18) {
                Group config = (Group) r.config;
                if (r.getLevel() == 3) {
                    if (this.rules[i][3] == -1 || config.category == this.rules[i][3]) {
                        int level = this.rules[i][4];
                        if (level == 0 || level == config.grade) {
                            ++this.counts[i];
                        }
                    }
                }
            } else if (this.rules[i][0] == 45) {
                Group config = (Group) r.config;
                if (config.strength == 1) {
                    if (r.getLevel() == 3) {
                        ++this.counts[i];
                    }
                }
            }
        }

    }

    /**
     * Shop counterpart of onGroupProgress: type 6 counts every call, and type 19 needs level 3
     * with matching category and grade.
     */
    public final void onFacilityProgress(final Shop s) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 6) {
                ++this.counts[i];
            } else if (this.rules[i][0] == 19) {
                Carousel config = (Carousel) s.config;
                if (s.getLevel() == 3) {
                    if (this.rules[i][3] == -1 || config.category == this.rules[i][3]) {
                        int level = this.rules[i][4];
                        if (level == 0 || level == config.grade) {
                            ++this.counts[i];
                        }
                    }
                }
            }
        }

    }

    /**
     * Copies every array element by element, so the two quests share no arrays. A null source
     * leaves this quest unchanged. questIndex and timer are not copied, and src must already be
     * loaded because its arrays are read without checks.
     */
    public final void copyFrom(final Quest src) {
        if (src != null) {
            this.state = src.state;
            this.rules = new int[src.rules.length][];

            int l;
            for (l = 0; l < this.rules.length; ++l) {
                this.rules[l] = new int[src.rules[l].length];

                for (int c = 0; c < src.rules[l].length; ++c) {
                    this.rules[l][c] = src.rules[l][c];
                }
            }

            this.counts = new int[src.counts.length];

            for (l = 0; l < this.counts.length; ++l) {
                this.counts[l] = src.counts[l];
            }

            this.values = new int[src.values.length];

            for (l = 0; l < this.values.length; ++l) {
                this.values[l] = src.values[l];
            }

            this.ruleArgs = new int[src.ruleArgs.length];

            for (l = 0; l < this.ruleArgs.length; ++l) {
                this.ruleArgs[l] = src.ruleArgs[l];
            }

            this.nameKey = src.nameKey;
            this.level = src.level;
            this.group = src.group;
            this.category = src.category;
            this.slot = src.slot;
            this.target = src.target;
            this.flags = src.flags;
            this.phase = src.phase;
            this.cooldown = src.cooldown;
            this.minValue = src.minValue;
            this.maxValue = src.maxValue;
            this.extra = src.extra;
            this.version = src.version;
            this.firstPass = src.firstPass;
        }
    }

    public final void onServerLoad(final SlotRecord sr) {
        // sr.state indexes STATE_NAMES here, so it must be 0 to 4.
        GameLog.log(new LogEvent(262144L,
                "LOAD FROM SERVER:" + this.describe(true) + "with state:" + STATE_NAMES[sr.state]));
        // States 1, 2 and 4 are still running on the server. Their three counters overwrite both
        // values and counts for rules 0 to 2, but only when non-zero, so a zero from the server
        // keeps the local count.
        switch (sr.state) {
            case 1:
            case 2:
            case 4:
                if (sr.x != 0) {
                    if (this.rules[0].length > 0) {
                        // A server value for a type 29 rule replaces its baseline, so firstPass is
                        // cleared to keep remaining and update from resampling over it.
                        if (this.rules[0][0] == 29) {
                            this.firstPass = false;
                        }
                    }

                    this.values[0] = sr.x;
                    this.counts[0] = sr.x;
                }

                if (sr.y != 0) {
                    if (this.rules.length > 1) {
                        if (this.rules[1][0] == 29) {
                            this.firstPass = false;
                        }
                    }

                    this.values[1] = sr.y;
                    this.counts[1] = sr.y;
                }

                if (sr.level != 0) {
                    if (this.rules.length > 2) {
                        if (this.rules[2][0] == 29) {
                            this.firstPass = false;
                        }
                    }

                    this.values[2] = sr.level;
                    this.counts[2] = sr.level;
                }
                if (sr.state == 4) {
                    this.setFlag(4, true);
                }

                // Flag 2 marks a quest that is already active here, and it only needs its state
                // brought in line. Otherwise QuestManager activates it directly in the server's
                // state.
                if (this.hasFlag(2)) {
                    if (sr.state != this.state) {
                        this.setState(sr.state);
                    }
                } else {
                    QuestManager.activateQuestInState(this, true, sr.state);
                }
                break;
            case 3:
                // A verified quest on the server is moved to state 3 here and, if active, handed
                // to QuestManager for deactivation.
                if (this.state != sr.state) {
                    this.setState(sr.state);
                }

                if (this.hasFlag(2)) {
                    QuestManager.deactivateQuest(this);
                }

                if (this.isFinished()) {
                }
                break;
            default:
                break;
        }

        // Clears flag 64, which the setState calls above set, so loading from the server leaves
        // the bit off.
        this.clearFlags(64);
    }

    /**
     * Builds one TextEntry per shown rule. With the first argument true, each number is the rule's
     * total; otherwise it is remaining(r), which may change quest state for types 29 and 53. An
     * entry is selected when its number is 0 or below.
     */
    public final TextEntry[] buildDescriptions(boolean showValuesInsteadOfRemaining, boolean addAlwaysVisibleStrings) {
        TextEntry[] desc = null;
        int stringcount = 0;
        // The array is sized in a first pass so it has exactly one slot per shown rule.
        if (addAlwaysVisibleStrings) {
            stringcount = this.rules.length;
        } else {
            for (int r = 0; r < this.rules.length; ++r) {
                if (isCountable(this.rules[r][0])) {
                    ++stringcount;
                }
            }
        }

        desc = new TextEntry[stringcount];
        int s = 0;

        for (int r = 0; r < this.rules.length; ++r) {
            int n = this.rules[r][0];
            if (addAlwaysVisibleStrings || isCountable(n)) {
                int totalValue;
                // totalValue is the target a rule is measured against. It comes from [2] for rules
                // that keep a type id in [1], is fixed at 1 for yes/no rules, and is 9 for unknown
                // types to match remaining.
                switch (this.rules[r][0]) {
                    case 1:
                    case 2:
                    case 11:
                    case 38:
                    case 39:
                    case 47:
                        totalValue = this.rules[r][2];
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 10:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 26:
                    case 27:
                    case 28:
                    case 31:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 48:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                        totalValue = this.rules[r][1];
                        break;
                    case 8:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 30:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 46:
                    case 49:
                        totalValue = 1;
                        break;
                    case 29:
                        // Reading a type 29 rule's text may itself take the friend-count baseline,
                        // just as remaining and update do.
                        if (this.firstPass) {
                            if (!StoreManager.friendsRequested) {
                                this.firstPass = false;
                                this.counts[r] = this.rules[r][1] + StoreManager.countAppFriends();
                            }
                        }

                        totalValue = this.rules[r][1];
                        break;
                    case 40:
                        if (this.rules[r][1] == -2) {
                            // A stored -2 stands for every advisor slot, the same rule remaining
                            // applies.
                            totalValue = AdvisorScreen.getSlotCount();
                        } else {
                            totalValue = this.rules[r][1];
                        }
                        break;
                    default:
                        totalValue = 9;
                        break;
                }

                // Counts are shown through Math.max(count, 0) below, so an overshoot such as -2000
                // is shown as 0.
                String totalText = "" + totalValue;
                int count;
                if (showValuesInsteadOfRemaining) {
                    count = totalValue;
                } else {
                    count = this.remaining(r);
                }

                TextEntry entry = new TextEntry();
                entry.selected = count <= 0;
                switch (n) {
                    case 1: {
                        // Types 1 and 2 share a template and fill it with the count, the name of
                        // the configured part looked up by type code, and the total.
                        Group config = PartManager.roomByCode(this.rules[r][1]);
                        entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048610),
                                "" + Math.max(count, 0), StringTable.lookup(config.nameId), totalText);
                        break;
                    }
                    case 2: {
                        Carousel config = PartManager.fixtureByCode(this.rules[r][1]);
                        entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048610),
                                "" + Math.max(count, 0), StringTable.lookup(config.nameId), totalText);
                        break;
                    }
                    case 3: {
                        int level = this.rules[r][4];
                        // Grade 0 means any grade and uses a shorter template. Grades 1 to 7 each
                        // pick their own label, and any other grade leaves the label empty.
                        if (level == 0) {
                            entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048611),
                                    "" + Math.max(count, 0), totalText);
                        } else {
                            String levelText = "";
                            switch (level) {
                                case 1:
                                    levelText = StringTable.lookup(1048659);
                                    break;
                                case 2:
                                    levelText = StringTable.lookup(1048660);
                                    break;
                                case 3:
                                    levelText = StringTable.lookup(1048661);
                                    break;
                                case 4:
                                    levelText = StringTable.lookup(1048662);
                                    break;
                                case 5:
                                    levelText = StringTable.lookup(1048663);
                                    break;
                                case 6:
                                    levelText = StringTable.lookup(1048664);
                                    break;
                                case 7:
                                    levelText = StringTable.lookup(1048665);
                                    break;
                                default:
                                    break;
                            }

                            entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048612),
                                    "" + Math.max(count, 0), totalText, levelText);
                        }

                        // Category values 4, 6 and 16 in [2] append a suffix; other categories,
                        // including -1, add nothing.
                        switch (this.rules[r][2]) {
                            case 4:
                                entry.text = entry.text + " - " + StringTable.lookup(1048603);
                                break;
                            case 6:
                                entry.text = entry.text + " - " + StringTable.lookup(1048604);
                                break;
                            case 16:
                                entry.text = entry.text + " - " + StringTable.lookup(1048605);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 4: {
                        int level = this.rules[r][4];
                        if (level == 0) {
                            entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048613),
                                    "" + Math.max(count, 0), totalText);
                        } else {
                            String levelText = "";
                            switch (level) {
                                case 1:
                                    levelText = StringTable.lookup(1048659);
                                    break;
                                case 2:
                                    levelText = StringTable.lookup(1048660);
                                    break;
                                case 3:
                                    levelText = StringTable.lookup(1048661);
                                    break;
                                case 4:
                                    levelText = StringTable.lookup(1048662);
                                    break;
                                case 5:
                                    levelText = StringTable.lookup(1048663);
                                    break;
                                case 6:
                                    levelText = StringTable.lookup(1048664);
                                    break;
                                case 7:
                                    levelText = StringTable.lookup(1048665);
                                    break;
                                default:
                                    break;
                            }

                            entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048614),
                                    "" + Math.max(count, 0), totalText, levelText);
                        }

                        switch (this.rules[r][2]) {
                            case 4:
                                entry.text = entry.text + " - " + StringTable.lookup(1048603);
                                break;
                            case 6:
                                entry.text = entry.text + " - " + StringTable.lookup(1048604);
                                break;
                            case 16:
                                entry.text = entry.text + " - " + StringTable.lookup(1048605);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 5:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048616),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 6:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048617),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 7: {
                        // Type 7 shows only the target amount, formatted with a "$" label; the
                        // current cash is not part of the text.
                        int timeLimit = this.rules[r][1];
                        entry.text = GameUtils.replaceFirstPlaceholder(StringTable.lookup(1048623),
                                GameUtils.formatWithLabel(timeLimit, "$"));
                        break;
                    }
                    case 8: {
                        int min = this.rules[r][1];
                        int max = this.rules[r][2];
                        // Type 8 shows its allowed range rather than a count.
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048624), "" + min, "" + max);
                        break;
                    }
                    case 9: {
                        int peak = this.rules[r][1];
                        entry.text = GameUtils.replaceFirstPlaceholder(StringTable.lookup(1048591), "" + peak);
                        break;
                    }
                    case 10: {
                        int peak = this.rules[r][1];
                        entry.text = GameUtils.replaceFirstPlaceholder(StringTable.lookup(1048592), "" + peak);
                        break;
                    }
                    case 11: {
                        Stall config = PartManager.doorByCode(this.rules[r][1]);
                        entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048610),
                                "" + Math.max(count, 0), StringTable.lookup(config.nameId), totalText);
                        break;
                    }
                    case 12: {
                        // A shown number of exactly 1 picks a different template from all other
                        // numbers.
                        int shown = Math.max(count, 0);
                        if (shown == 1) {
                            entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048622), "" + shown,
                                    totalText);
                            break;
                        }
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048621), "" + shown,
                                totalText);
                        break;
                    }
                    case 13:
                        // [2] selects the template for type 13, and both numbers are formatted
                        // with thousands grouping. A [2] outside -1..4 leaves entry.text
                        // unassigned here.
                        switch (this.rules[r][2]) {
                            case -1:
                                entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048593),
                                        "" + GameUtils.formatThousands(Math.max(count, 0)),
                                        GameUtils.formatThousands(totalValue));
                                break;
                            case 0:
                                entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048594),
                                        "" + GameUtils.formatThousands(Math.max(count, 0)),
                                        GameUtils.formatThousands(totalValue));
                                break;
                            case 1:
                                entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048596),
                                        "" + GameUtils.formatThousands(Math.max(count, 0)),
                                        GameUtils.formatThousands(totalValue));
                                break;
                            case 2:
                                entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048597),
                                        "" + GameUtils.formatThousands(Math.max(count, 0)),
                                        GameUtils.formatThousands(totalValue));
                                break;
                            case 3:
                                entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048598),
                                        "" + GameUtils.formatThousands(Math.max(count, 0)),
                                        GameUtils.formatThousands(totalValue));
                                break;
                            case 4:
                                entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048595),
                                        "" + GameUtils.formatThousands(Math.max(count, 0)),
                                        GameUtils.formatThousands(totalValue));
                                break;
                            default:
                                break;
                        }
                        break;
                    case 14: {
                        int type = this.rules[r][2];
                        int level = this.rules[r][3];
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048599),
                                "" + Math.max(count, 0), totalText);
                        // [2], when not -1, adds a second phrase through another template. [3]
                        // values 4, 6 and 16 then append the same suffixes as the type 3
                        // categories.
                        if (type != -1) {
                            entry.text = entry.text + " - " + GameUtils.replacePlaceholders2(StringTable.lookup(1048602),
                                    "" + type, totalText);
                        }

                        if (level != -1) {
                            switch (level) {
                                case 4:
                                    entry.text = entry.text + " - " + StringTable.lookup(1048603);
                                    break;
                                case 6:
                                    entry.text = entry.text + " - " + StringTable.lookup(1048604);
                                    break;
                                case 16:
                                    entry.text = entry.text + " - " + StringTable.lookup(1048605);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 15: {
                        int type = this.rules[r][2];
                        int level = this.rules[r][3];
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048600),
                                "" + Math.max(count, 0), totalText);
                        if (type != -1) {
                            entry.text = entry.text + " - " + GameUtils.replacePlaceholders2(StringTable.lookup(1048602),
                                    "" + type, totalText);
                        }

                        if (level != -1) {
                            switch (level) {
                                case 4:
                                    entry.text = entry.text + " - " + StringTable.lookup(1048603);
                                    break;
                                case 6:
                                    entry.text = entry.text + " - " + StringTable.lookup(1048604);
                                    break;
                                case 16:
                                    entry.text = entry.text + " - " + StringTable.lookup(1048605);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 16:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048601),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 17:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048606),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 18: {
                        // Here [3] is the category and [4] the grade. Grades 1 to 5 and categories
                        // 4, 6 and 16 get labels, and the template is chosen by which of the two
                        // labels ended up empty, so that no empty label is printed.
                        int level = this.rules[r][3];
                        String levelText = "";
                        int type = this.rules[r][4];
                        String typeText = "";
                        if (type != 0) {
                            switch (type) {
                                case 1:
                                    typeText = StringTable.lookup(1048659);
                                    break;
                                case 2:
                                    typeText = StringTable.lookup(1048660);
                                    break;
                                case 3:
                                    typeText = StringTable.lookup(1048661);
                                    break;
                                case 4:
                                    typeText = StringTable.lookup(1048662);
                                    break;
                                case 5:
                                    typeText = StringTable.lookup(1048663);
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (level == 4) {
                            levelText = StringTable.lookup(1048645);
                        }

                        if (level == 6) {
                            levelText = StringTable.lookup(1048646);
                        }

                        if (level == 16) {
                            levelText = StringTable.lookup(1048647);
                        }

                        if (StringCompare.compareNullSafe(levelText, "") == 0
                                && StringCompare.compareNullSafe(typeText, "") == 0) {
                            entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048667),
                                    "" + Math.max(count, 0), "", totalText);
                        } else if (StringCompare.compareNullSafe(levelText, "") == 0) {
                            entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048669),
                                    "" + Math.max(count, 0), typeText, totalText);
                        } else if (StringCompare.compareNullSafe(typeText, "") == 0) {
                            entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048668),
                                    "" + Math.max(count, 0), levelText, totalText);
                        } else {
                            entry.text = GameUtils.replacePlaceholders4(StringTable.lookup(1048618),
                                    "" + Math.max(count, 0), levelText, totalText, typeText);
                        }
                        break;
                    }
                    case 19: {
                        int level = this.rules[r][3];
                        String levelText = "";
                        int type = this.rules[r][4];
                        String typeText = "";
                        if (type != 0) {
                            switch (type) {
                                case 1:
                                    typeText = StringTable.lookup(1048659);
                                    break;
                                case 2:
                                    typeText = StringTable.lookup(1048660);
                                    break;
                                case 3:
                                    typeText = StringTable.lookup(1048661);
                                    break;
                                case 4:
                                    typeText = StringTable.lookup(1048662);
                                    break;
                                case 5:
                                    typeText = StringTable.lookup(1048663);
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (level == 4) {
                            levelText = StringTable.lookup(1048645);
                        }

                        if (level == 6) {
                            levelText = StringTable.lookup(1048646);
                        }

                        if (level == 16) {
                            levelText = StringTable.lookup(1048647);
                        }

                        if (StringCompare.compareNullSafe(levelText, "") == 0
                                && StringCompare.compareNullSafe(typeText, "") == 0) {
                            entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048670),
                                    "" + Math.max(count, 0), "", totalText);
                        } else if (StringCompare.compareNullSafe(levelText, "") == 0) {
                            entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048672),
                                    "" + Math.max(count, 0), typeText, totalText);
                        } else if (StringCompare.compareNullSafe(typeText, "") == 0) {
                            entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048671),
                                    "" + Math.max(count, 0), levelText, totalText);
                        } else {
                            entry.text = GameUtils.replacePlaceholders4(StringTable.lookup(1048620),
                                    "" + Math.max(count, 0), levelText, totalText, typeText);
                        }
                        break;
                    }
                    case 20: {
                        int itemType = this.rules[r][1];
                        int value = this.rules[r][2];
                        // Type 20 names come from consecutive string-table entries offset by the
                        // 1-based value and item type. The longer template is used only when a
                        // specific value is required.
                        if (value != -1) {
                            entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048626),
                                    StringTable.lookup(2162688 + (value - 1)),
                                    StringTable.lookup(1966080 + (itemType - 1)));
                        } else {
                            entry.text = GameUtils.replaceFirstPlaceholder(StringTable.lookup(1048625),
                                    "" + StringTable.lookup(1966080 + (itemType - 1)));
                        }
                        break;
                    }
                    case 21: {
                        int itemType = this.rules[r][1];
                        entry.text = GameUtils.replaceFirstPlaceholder(StringTable.lookup(1048630),
                                "" + StringTable.lookup(2031616 + (itemType - 1)));
                        break;
                    }
                    case 22: {
                        int itemType = this.rules[r][1];
                        // Unlike the other item lookups, the group index is added without
                        // subtracting 1.
                        entry.text = GameUtils.replaceFirstPlaceholder(StringTable.lookup(1048633),
                                StringTable.lookup(2097152 + itemType));
                        break;
                    }
                    case 23: {
                        int itemType = this.rules[r][1];
                        entry.text = GameUtils.replaceFirstPlaceholder(StringTable.lookup(1048629),
                                "" + StringTable.lookup(1966080 + (itemType - 1)));
                        break;
                    }
                    case 24: {
                        int itemType = this.rules[r][1];
                        // An item type of -1 means any filling of all five slots and uses a fixed
                        // text.
                        if (itemType == -1) {
                            entry.text = StringTable.lookup(1048627);
                        } else {
                            entry.text = GameUtils.replaceFirstPlaceholder(StringTable.lookup(1048628),
                                    "" + StringTable.lookup(2162688 + (itemType - 1)));
                        }
                        break;
                    }
                    case 25: {
                        int qid = this.rules[r][1];
                        Quest srcQuest = QuestManager.findQuestById(qid);
                        // A quest id that QuestManager cannot find leaves entry.text unassigned; a
                        // found quest without a name key uses a generic text.
                        if (srcQuest != null) {
                            if (srcQuest.nameKey != -1) {
                                entry.text = GameUtils.replaceFirstPlaceholder(StringTable.lookup(1048636),
                                        StringTable.lookup(srcQuest.nameKey));
                            } else {
                                entry.text = StringTable.lookup(1048637);
                            }
                        }
                        break;
                    }
                    case 26:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048640),
                                "" + GameUtils.formatThousands(Math.max(count, 0)),
                                GameUtils.formatThousands(totalValue));
                        break;
                    case 27:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048638),
                                "" + GameUtils.formatThousands(Math.max(count, 0)),
                                GameUtils.formatThousands(totalValue));
                        break;
                    case 28:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048644),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 29:
                        // If the baseline is taken right here, count is replaced by the new
                        // baseline value before it is shown.
                        if (this.firstPass) {
                            if (!StoreManager.friendsRequested) {
                                this.firstPass = false;
                                this.counts[r] = this.rules[r][1] + StoreManager.countAppFriends();
                                count = this.counts[r];
                            }
                        }

                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048607),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 30:
                        entry.text = StringTable.lookup(1048648);
                        break;
                    case 31:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048649),
                                "" + GameUtils.formatThousands(Math.max(count, 0)),
                                GameUtils.formatThousands(totalValue));
                        break;
                    case 32:
                        entry.text = StringTable.lookup(1048650);
                        break;
                    case 33:
                        entry.text = StringTable.lookup(1048651);
                        break;
                    case 34:
                        entry.text = StringTable.lookup(1048652);
                        break;
                    case 35:
                        entry.text = StringTable.lookup(1048655);
                        break;
                    case 36:
                        entry.text = StringTable.lookup(1048653);
                        break;
                    case 37:
                        entry.text = StringTable.lookup(1048654);
                        break;
                    case 38: {
                        Group config = PartManager.roomByCode(this.rules[r][1]);
                        entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048609),
                                "" + Math.max(count, 0), StringTable.lookup(config.nameId), totalText);
                        break;
                    }
                    case 39: {
                        Carousel config = PartManager.fixtureByCode(this.rules[r][1]);
                        entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048609),
                                "" + Math.max(count, 0), StringTable.lookup(config.nameId), totalText);
                        break;
                    }
                    case 40: {
                        int friends = this.rules[r][1];
                        // A stored -2 uses a fixed text instead of a number.
                        if (friends == -2) {
                            entry.text = StringTable.lookup(1048632);
                        } else {
                            entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048631), "" + friends,
                                    totalText);
                        }
                        break;
                    }
                    case 41:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048608),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 42:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048578),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 43:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048581),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 44:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048582),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 45:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048619),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 46:
                        entry.text = StringTable.lookup(1048622);
                        break;
                    case 47: {
                        int typeId = this.rules[r][1];
                        // -1 means any staff type and uses a count-only template; otherwise the
                        // staff part's name is looked up by its type code.
                        if (typeId == -1) {
                            entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048615),
                                    "" + Math.max(count, 0), totalText);
                        } else {
                            Coaster currentMajorSurface = PartManager.wallByCode(typeId);
                            entry.text = GameUtils.replacePlaceholders3(StringTable.lookup(1048610),
                                    "" + Math.max(count, 0), StringTable.lookup(currentMajorSurface.nameId),
                                    totalText);
                        }
                        break;
                    }
                    case 48:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048642),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 49:
                        entry.text = StringTable.lookup(1048643);
                        break;
                    case 50:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048579),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 51:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048580),
                                "" + GameUtils.formatThousands(Math.max(count, 0)),
                                GameUtils.formatThousands(totalValue));
                        break;
                    case 52:
                        entry.text = GameUtils.replacePlaceholders2(StringTable.lookup(1048658),
                                "" + Math.max(count, 0), totalText);
                        break;
                    case 53: {
                        String grade;
                        // [1] from 0 to 6 maps to A+ down to C+, and any other value shows C.
                        switch (this.rules[r][1]) {
                            case 0:
                                grade = "A+";
                                break;
                            case 1:
                                grade = "A";
                                break;
                            case 2:
                                grade = "A-";
                                break;
                            case 3:
                                grade = "B+";
                                break;
                            case 4:
                                grade = "B";
                                break;
                            case 5:
                                grade = "B-";
                                break;
                            case 6:
                                grade = "C+";
                                break;
                            default:
                                grade = "C";
                                break;
                        }

                        entry.text = GameUtils.replaceFirstPlaceholder(StringTable.lookup(1048577), grade);
                        break;
                    }
                    default:
                        break;
                }

                // s only advances for shown rules, so entries keep rule order without gaps.
                desc[s++] = entry;
            }
        }

        return desc;
    }

    /**
     * Flag 8 is the paused bit that isPaused reads.
     */
    public final void setPaused(boolean pause) {
        this.setFlag(8, pause);
    }

    /**
     * A type 13 rule counts a reached level when [2] equals it or is -1.
     */
    public final void onLevelReached(int level) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 13) {
                if (this.rules[i][2] == level || this.rules[i][2] == -1) {
                    ++this.counts[i];
                }
            }
        }
    }

    /**
     * A ride's completed build adds to the counters of matching type 3, 1 and 42 rules.
     */
    public final void onRideCompleted(final Group group) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 3) {
                // Category -1 and grade 0 are wildcards, the same ones remaining uses for type 3
                // rules in counter mode.
                if (this.rules[i][2] == -1 || this.rules[i][2] == group.category) {
                    int level = this.rules[i][4];
                    if (level == 0 || level == group.grade) {
                        ++this.counts[i];
                    }
                }
            } else if (this.rules[i][0] == 1 && this.rules[i][1] == group.typeId) {
                ++this.counts[i];
            } else if (this.rules[i][0] == 42 && group.strength == 1) {
                ++this.counts[i];
            }
        }

    }

    /**
     * A shop's completed build adds to the counters of matching type 4 and type 2 rules.
     */
    public final void onShopCompleted(final Carousel fixture) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 4) {
                // Category -1 and grade 0 are wildcards here as well. A type 2 rule only needs the
                // fixture's typeId to equal [1].
                if (this.rules[i][2] == -1 || this.rules[i][2] == fixture.category) {
                    int level = this.rules[i][4];
                    if (level == 0 || level == fixture.grade) {
                        ++this.counts[i];
                    }
                }
            }

            if (this.rules[i][0] == 2) {
                if (this.rules[i][1] == fixture.typeId) {
                    ++this.counts[i];
                }
            }
        }

    }

    /**
     * Undoes one count from onStatueBuilt, so the counter can drop below earlier values.
     */
    public final void onStatueRemoved(final Stall statue) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 11) {
                if (this.rules[i][1] == statue.typeId) {
                    --this.counts[i];
                }
            }
        }

    }

    /**
     * Reports true without changing the state when a quest in state 2 is not yet active (flag 2
     * clear). In state 0 it also reports true, and makes the quest visible, once the peak level
     * reaches the threshold of a type 9 or 10 ruleArgs. Example: ruleArgs {9, 5} with peak level 5
     * returns true.
     */
    public final boolean checkComplete() {
        boolean justCompleted = false;
        if (!StateInGame.newGame) {
            if (this.state == 2 && !this.hasFlag(2)) {
                justCompleted = true;
            } else if (this.state == 0) {
                switch (this.ruleArgs[0]) {
                    case 9:
                    case 10:
                        if (LevelManager.getPeakLevel() >= this.ruleArgs[1]) {
                            if (!this.hasFlag(4)) {
                                this.setFlag(4, true);
                            }

                            justCompleted = true;
                        }
                        break;
                    default:
                        break;
                }
            } else if (this.state == 1) {
                // In state 1 the same threshold only reveals a still-invisible quest and does not
                // count as completion.
                if (!this.hasFlag(4)) {
                    switch (this.ruleArgs[0]) {
                        case 9:
                        case 10:
                            if (LevelManager.getPeakLevel() >= this.ruleArgs[1]) {
                                this.setFlag(4, true);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return justCompleted;
    }

    /**
     * Sets flag 16 only for a quest with flag 2, which makes remaining report every rule as met on
     * the next evaluation.
     */
    public final void markReady() {
        if (this.hasFlag(2)) {
            this.addFlags(16);
        }

    }

    /**
     * Adds delta to every type 51 counter. A negative delta lowers it, so progress can go back.
     */
    public final void addAmount(int delta) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 51) {
                this.counts[i] += delta;
            }
        }

    }

    /**
     * Returns the type of rule 0 whatever param is, so at least one rule must be loaded.
     */
    public final int getFirstRuleType(int param) {
        return this.rules[0][0];
    }

    public final boolean isComplete() {
        return this.hasFlag(2);
    }

    /**
     * Goes through setState, so the timer is reset, flag 64 is set and the control panel gauge is
     * refreshed.
     */
    public final void verify() {
        this.setState((byte) 3);
    }

    public final boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }

    public final int getState() {
        return this.state;
    }

    public final void addFlags(int mask) {
        this.flags |= mask;
    }

    /**
     * Bumps every type 43 counter. Like each onEvent method below, it touches only rules of its
     * own type, and each call adds exactly one.
     */
    public final void onSpecialEvent() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 43) {
                ++this.counts[i];
            }
        }

    }

    public final void clearFlags(int mask) {
        this.flags &= ~mask;
    }

    /**
     * Bumps every type 12 counter. remaining reads it only in mode 0 of [2]; other modes count
     * occupied theme slots.
     */
    public final void onEvent12() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 12) {
                ++this.counts[i];
            }
        }

    }

    public final void onEvent26() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 26) {
                ++this.counts[i];
            }
        }

    }

    public final void onEvent48() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 48) {
                ++this.counts[i];
            }
        }

    }

    public final void onEvent27() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 27) {
                ++this.counts[i];
            }
        }

    }

    public final void onEvent41() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 41) {
                ++this.counts[i];
            }
        }

    }

    /**
     * Type 30, like 34, 36 and 37, is a one-shot rule that is met from the first call on.
     */
    public final void onEvent30() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 30) {
                ++this.counts[i];
            }
        }

    }

    public final void onEvent31() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 31) {
                ++this.counts[i];
            }
        }

    }

    public final void onEvent36() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 36) {
                ++this.counts[i];
            }
        }

    }

    public final void onEvent37() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 37) {
                ++this.counts[i];
            }
        }

    }

    public final void onEvent44() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 44) {
                ++this.counts[i];
            }
        }

    }

    public final void onEvent34() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 34) {
                ++this.counts[i];
            }
        }

    }

    /**
     * Only a phase of exactly 1 counts. Besides loading, this class writes phase only in
     * initSingle (0) and copyFrom.
     */
    public final boolean isFinished() {
        return this.phase == 1;
    }

    public final boolean isVerified() {
        return this.state == 3;
    }

    // Advances the quest: re-checks all rules, changes state on completion and reports changed counters.
    public final boolean update() {
        boolean finished = false;
        // The timer runs on every call whatever the state. setState resets it, so it measures time
        // since the last state change.
        timer = (int) (timer + Main.effectiveDelta);
        // A quest waiting in state 2 returns to state 1 once 10000 of delta has passed and neither
        // a dialog nor the script for its slot is running. The next call can then re-evaluate it
        // and set state 2 again.
        if (state == 2 && timer >= 10000 && !DialogManager.hasDialogs()
                && !ScriptManager.isRunning(slot)) {
            timer = 0;
            state = 1;
        }

        // Rules are only evaluated while running (1) or running and forced visible (4). finished
        // starts true, so a quest with no rules completes on its first evaluation.
        if (this.state == 1 || this.state == 4) {
            int r = 0;
            finished = true;
            boolean requestServerUpdate = false;

            while (r < this.rules.length) {
                // remaining runs for every rule on every call, which also advances type 53
                // cooldowns and may take type 29 baselines.
                int remaining = this.remaining(r);
                int newValue;
                // Only counter-mode rules report their counter as the new value; live-mode and
                // yes/no rules report 0. The server therefore only ever receives event tallies,
                // which onServerLoad can restore.
                switch (this.rules[r][0]) {
                    case 1:
                    case 2:
                    case 38:
                    case 39:
                        if (this.rules[r][3] == 0) {
                            newValue = this.counts[r];
                            break;
                        }
                        newValue = 0;
                        break;
                    case 3:
                        if (this.rules[r][3] == 0) {
                            newValue = this.counts[r];
                            break;
                        }
                        newValue = 0;
                        break;
                    case 4:
                        if (this.rules[r][3] == 0) {
                            newValue = this.counts[r];
                            break;
                        }
                        newValue = 0;
                        break;
                    case 5:
                    case 6:
                    case 12:
                    case 13:
                    case 26:
                    case 27:
                    case 30:
                    case 31:
                    case 34:
                    case 36:
                    case 37:
                    case 41:
                    case 43:
                    case 44:
                    case 48:
                    case 49:
                    case 51:
                        newValue = this.counts[r];
                        break;
                    case 11:
                        if (this.rules[r][3] == 0) {
                            newValue = this.counts[r];
                            break;
                        }
                        newValue = 0;
                        break;
                    case 18:
                    case 19:
                    case 45:
                        if (this.rules[r][2] == 0) {
                            newValue = this.counts[r];
                            break;
                        }
                        newValue = 0;
                        break;
                    case 29:
                        if (this.firstPass) {
                            if (!StoreManager.friendsRequested) {
                                this.firstPass = false;
                                this.counts[r] = this.rules[r][1] + StoreManager.countAppFriends();
                            }
                        }

                        newValue = this.counts[r];
                        break;
                    case 42:
                        if (this.rules[r][2] == 0) {
                            newValue = this.counts[r];
                            break;
                        }
                        newValue = 0;
                        break;
                    case 47:
                        if (this.rules[r][3] == 0) {
                            newValue = this.counts[r];
                            break;
                        }
                        newValue = 0;
                        break;
                    default:
                        newValue = 0;
                        break;
                }

                // Any difference from the last sent value marks the quest for a server update and
                // records the new value at once, so an unchanged counter does not trigger another
                // update.
                if (this.values[r] != newValue) {
                    this.values[r] = newValue;
                    requestServerUpdate = true;
                }

                ++r;
                if (remaining > 0) {
                    finished = false;
                }
            }

            // When every rule is met, an invisible quest goes straight to state 3 and a visible
            // one to state 2. The visible quest then stays in 2 until the timeout above or another
            // setState call.
            if (finished) {
                if (!this.hasFlag(4)) {
                    this.setState((byte) 3);
                } else {
                    this.setState((byte) 2);
                }
            }

            // The job carries the quest index and the three values as strings and is queued under
            // the "UpdateQuests" name with the spinner flag set.
            if (requestServerUpdate) {
                if (this.questIndex != -1) {
                    if (this.questIndex != -1) {
                        final ThemeParkSoap service = NetworkMessageManager.getAuthState();
                        final String questId = "" + this.questIndex;
                        final String count0 = "" + this.values[0];
                        final String count1 = "" + this.values[1];
                        final String count2 = "" + this.values[2];
                        final AsyncTask2 task = new AsyncTask2();
                        QuestUpdateJob job = new QuestUpdateJob(service, questId, count0, count1, count2);
                        task.setJob(job);
                        boolean spinner = true;
                        NetworkMessageManager.enqueue("UpdateQuests", task, job, spinner);
                    }
                }
            }
        }

        // True when every rule was met on this call, including the call that moved the state;
        // false in any other state.
        return finished;
    }

    /**
     * Quests without a name key, as initSingle makes them, return null rather than text.
     */
    public final String getName() {
        return this.nameKey != -1 ? StringTable.lookup(this.nameKey) : null;
    }

    public final int getRuleCount() {
        return this.rules.length;
    }

    /**
     * Same text as describe; the argument passed has no effect on the result.
     */
    public final String getLabel() {
        String str = "";
        str = str + this.describe(true);
        return str;
    }

    public final boolean isPaused() {
        return this.hasFlag(8);
    }

    public final boolean isVisible() {
        return this.hasFlag(4);
    }
}
