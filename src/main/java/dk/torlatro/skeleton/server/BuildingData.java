package dk.torlatro.skeleton.server;

/**
 * One entity definition from the server's resources document, in the names of the part fields
 * PartManager copies it onto. BuildingListParser fills it; the comment on each field names its
 * server key.
 */
public final class BuildingData {
    public int typeId;                 // entityType: instance type (3 ride, 4 shop, ...)
    public String label;               // entityId: the entity's name
    public int id;                     // type: the part's catalogue id
    public int index;                  // index
    public int cashPrice;              // price
    public int ticketPrice;            // priceSuperTickets
    public int cost;                   // unlockCost
    public int buildSkipCost;
    public int parkRank;
    public int shiftDuration;
    public int sellPrice;
    public int upgradeSkipCost;
    public int questId;                // unlockCondition
    public boolean forceQuest;         // ignoreQuest
    public int capacity;               // capacity
    public int queueLimit;             // entranceWaitTime
    public GridPoint model;            // entrance
    public int stage;                  // entranceDirection
    public int[] earningsPerCollect;
    public int[] parkRankPerCollect;
    public int[] ticketsPerCollect;
    public int frame;                  // visitorsServed
    public int lastFrame;              // visitorsServedUpgradeEffect
    public int counter;                // nurtureClicks
    public int count;                  // timeTillPayoutInSeconds
    public int extraValue;             // restingDuration
    public int attributes;             // causesSickness
    public int gestureReward;          // perfectGestureReward
    public int variant;                // theme
    public boolean hidden;             // isHidden (1, 3 or 5)
    public int sortOrder;              // sortOrder
    public int iconId;
    public int pos;
    public int voucherCount;
    public int lengthB;                // collectionThreshold
    public int lengthC;                // priceOverTimeCash
    public int rank;                   // priceOvertimeST
    public int acceptableGoodsPrice;
    public int buildHeight;
    public int buildTimeInSeconds;
    public int earningsPerCollectUpgradeEffect;
    public int highEnergy;
    public int profiteeringSkipCost;
    public int upgradeReward;
    public int upgradeCost;
    public int gesture;
    public int partType;
    public int themeReference;
    public int unlockLevel;
}
