package dk.torlatro.skeleton.attractions;

import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.util.StringTable;

/**
 * Base record for park entries. Each subclass reports its own type id through getType and accepts
 * that id in isKind.
 */
public class Guest {
    public String label = "0";
    public int id = 0;
    public int nameId = 0;
    public int tier = 0;
    public int speed = 1;
    public int scale = 1;
    public int flags = 0;
    protected int cooldown = 0;
    protected int waitTime = 0;
    public int bonus = 0;
    public int spent = 0;
    public int repeat = 0;
    public int rank = 0;
    public int weight = 0;
    public int reward = 0;
    public int maxCount = 0;
    public int slotIndex = -1;
    public short kind = -1;
    public int lastSeen = 0;
    public int priority = 0;
    public int lastIndex = -1;
    public int multiplier = 1;
    public Quest quest = null;
    public int pending = -1;
    public boolean visible = false;
    public boolean enabled = true;
    public int voucherCount = 0;
    /**
     * The catalogue fields PartManager loads: typeId is the type code quests and scripts ask for,
     * sizeX and sizeY the footprint in tiles, cashPrice and ticketPrice the cash and ticket prices.
     */
    public int typeId = 0;
    public int descId = 0;
    public int iconId = 0;
    public int sizeX = 0;
    public int sizeY = 0;
    public int size = 0;
    public int level = 0;
    public int variant = 0;
    public int cost = 0;
    public int buildSkipCost = 0;
    public int parkRank = 0;
    public int shiftDuration = 0;
    public int sellPrice = 0;
    public int upgradeSkipCost = 0;
    public int questId = 0;
    public short questRef = -1;
    public int sortOrder = 0;
    public int availability = 0;
    public boolean purchased = false;
    /** The paid-credit price of skipping an attraction's profiteering wait. */
    public int skipCost = 0;
    /** Build time in seconds, from the server's buildTimeInSeconds. */
    public int durationSeconds = 0;
    /** What quests count rides and shops by (PartManager loads them for rides). */
    public int category = 0;
    public int grade = 0;
    private int cashPrice = 0;
    private int ticketPrice = 0;
    /** The number of workers on the scaffolding. */
    public int workerCount = 1;

    public int getType() {
        return 0;
    }

    // Only a plain base entry (type 0) matches here; subclasses match their own type ids.
    public boolean isKind(int kindId) {
        // getType is virtual, so this returns false when a subclass reaches it through super. Each
        // subclass therefore matches only its own id and its ancestors' ids.
        return getType() == 0;
    }

    public int getLevel() {
        return -1;
    }

    /**
     * Where a building's entrance side bits go in a path tile's request: rides use bits 4-7,
     * shops bits 8-11 (Handyman.checkTile).
     */
    public int getShift() {
        return 8;
    }

    public final void setCooldown(int value) {
        this.cooldown = value;
    }

    public final void setWaitTime(int value) {
        this.waitTime = value;
    }

    public final int getCashPrice() {
        return cashPrice;
    }

    public final void setCashPrice(int value) {
        this.cashPrice = value;
    }

    public final int getTicketPrice() {
        return ticketPrice;
    }

    public final void setTicketPrice(int value) {
        this.ticketPrice = value;
    }

    /** Owned (availability 0): the build menu offers it for building rather than unlocking. */
    public final boolean isBuilding() {
        return availability == 0;
    }

    public final boolean hasVoucher() {
        return voucherCount > 0;
    }

    public final void addVoucher(int amount) {
        voucherCount += amount;
        Logger.log("Voucher added (" + amount + ") for:" + StringTable.lookup(nameId) + " voucher count:" + voucherCount);
        Logger.flush();
    }

    /**
     * Always true while a voucher is held. Without one, quest index 37 blocks; otherwise pending
     * must be 0.
     */
    public final boolean canProceed() {
        boolean ok = true;

        if (!hasVoucher()) {
            if (quest != null && quest.questIndex == 37) {
                ok = false;
            } else {
                if (pending != 0) {
                    ok = false;
                }
            }
        }
        return ok;
    }

    public final boolean isWaiting() {
        // Reads the fields directly, so subclass overrides of getCooldown and getWaitTime do not
        // change this result.
        return waitTime > 0 && cooldown == 0;
    }

    public int getCooldown() {
        return cooldown;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public final void useVoucher() {
        // There is no lower bound here. At or below zero, hasVoucher reports false until enough
        // vouchers are added again.
        voucherCount--;
        Logger.log("Voucher used for:" + StringTable.lookup(nameId) + " voucher count:" + voucherCount);
        Logger.flush();
    }
}
