// Stand-in for the game's server: the one theme user and park it keeps in memory.
package gameserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The theme user and the full park document of one player, starting as a new park. Each change
 * the game's paths name is applied here, and the documents are written back as JSON in the shapes
 * the game reads: scalars as strings, lists as "a,b,c" strings, and the park's entries as children
 * that repeat under the same name inside "Resources".
 */
final class Park {
    /** One child of a document: its element name and its fields in order. */
    static final class Entry {
        final String name;
        final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

        Entry(String name, String... keysAndValues) {
            this.name = name;
            for (int i = 0; i < keysAndValues.length; i += 2) {
                fields.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }

        String get(String key) {
            return fields.get(key);
        }

        int getInt(String key) {
            return Integer.parseInt(fields.get(key));
        }
    }

    // Helper jobs (entity type 10; the part catalogue's jobs 1 to 3): label, job id, shift and rest
    // seconds, cash and ticket price, overtime cash and ticket price.
    static final String[][] HANDYMEN = {
        { "handyman_mona", "1", "3600", "3600", "500", "0", "250", "0" },
        { "handyman_marilyn", "2", "3600", "3600", "0", "5", "0", "2" },
        { "handyman_joe", "3", "3600", "3600", "800", "0", "400", "0" },
    };

    // Store items: sell id, image name, redeem command.
    static final String[][] PRODUCTS = {
        { "100001", "deal_cash", "cash=5000" },
        { "100002", "deal_tickets", "supertickets=10" },
    };

    // Ticker lines: ID, type (1 the main menu's options bar, 2 the store), title, url, message.
    static final String[][] TICKERS = {
        { "1", "1", "Welcome", "", "Welcome to your theme park!" },
        { "2", "1", "Tip", "", "Restock your shops to keep the guests happy." },
        { "3", "2", "Store", "", "Ticket packs are in the store." },
    };

    long cash;
    int superTickets;
    int xpLevel;
    int xpProgress;
    int unlockStates;
    int musicVolume;
    int sfxVolume;
    int remainingFriendInvites;
    int userDaysInARow;
    int dailyBonusCash;
    int dailyBonusSuperTickets;
    int dailyBonusVoucher;
    long userLastLogin;
    long userLastLvlUp;
    long offlineTimestamp;
    String parkOfficeString;
    String scriptVariables;
    String friendInteractionDataString;
    final String themeUserId;
    final String userId;

    /** Every child of the full park document, in the order they are served. */
    final List<Entry> entries = new ArrayList<Entry>();
    /** The hired handymen, served by alluserhiredhandymans. */
    final List<Entry> hired = new ArrayList<Entry>();
    final List<String> freePurchases = new ArrayList<String>();
    final HashSet<String> redeemed = new HashSet<String>();

    Park(String userId) {
        this.userId = userId;
        this.themeUserId = userId;
        cash = 500;
        superTickets = 5;
        xpLevel = 0;
        xpProgress = 0;
        musicVolume = 255;
        sfxVolume = 255;
        remainingFriendInvites = 5;
        userDaysInARow = 0;
        dailyBonusVoucher = -1;
        parkOfficeString = "";
        scriptVariables = "";
        friendInteractionDataString = "";
        config("XPTable", "0,0,100,250,500,900,1400,2000,2700,3500,4400,5400");
        config("LevelCap", "11");
        config("TicketsPerLevel", "1");
        config("StartingGrindCurrency", "500");
        config("EmptyTrashCost", "10");
        config("TrashCollectRewardXP", "5");
        config("TrashCollectRewardCash", "10");
        config("RestockCost", "10");
        config("RestockRewardCash", "20");
        config("RestockRewardXP", "5");
        config("RepairCost", "20");
        config("RepairRewardCash", "10");
        config("RepairRewardXP", "5");
        config("PukeCleanUpRewardCash", "5");
        config("PukeCleanUpRewardXP", "2");
        config("HireAdvisorSTCost", "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17");
        config("TutorialTickets", "5");
        config("InteractionRewardTime", "3600");
        config("TerritoryUnlockPricesV3", "1,10,10,1;2,20,25,1");
        // by the day of the streak (from day 2); each day gives cash or tickets, as the game takes one
        config("DailyBonusCash", "0,0,200,0,500");
        config("DailyBonusSuperTickets", "0,0,0,2,0");
        config("DailyBonusBuyBack", "1,2,3,4,5");
        config("DailyBonusVoucher", "-1,-1,-1,-1,-1");
        for (String[] handyman : HANDYMEN) {
            entries.add(new Entry("Entity", "entityType", "10", "type", handyman[1], "entityId", handyman[0], "index", handyman[1],
                "shiftDuration", handyman[2], "restingDuration", handyman[3], "price", handyman[4], "priceSuperTickets", handyman[5],
                "priceOverTimeCash", handyman[6], "priceOvertimeST", handyman[7]));
        }
        // The starting ride (the part catalogue's room 441) and its licence, so a new park can
        // build it; the fields are the part's own values in the server's names.
        entries.add(new Entry("Entity", "entityType", "3", "type", "441", "entityId", "ride_merrygoround",
            "price", "200", "priceSuperTickets", "0", "unlockCost", "0", "unlockCondition", "0",
            "buildTimeInSeconds", "5", "buildSkipCost", "1", "parkRank", "2", "sellPrice", "100",
            "upgradeSkipCost", "1", "upgradeCost", "500", "profiteeringSkipCost", "1", "capacity", "4",
            "entranceWaitTime", "8", "entrance", "1,3", "entranceDirection", "2",
            "earningsPerCollect", "50,75,100,150", "parkRankPerCollect", "5,8,12,18", "ticketsPerCollect", "0,0,0,1",
            "visitorsServed", "1", "visitorsServedUpgradeEffect", "1", "timeTillPayoutInSeconds", "10",
            "theme", "0", "index", "0", "sortOrder", "0", "isHidden", "0", "causesSickness", "0",
            "perfectGestureReward", "1"));
        entries.add(new Entry("EntityLicense", "entityId", "ride_merrygoround", "instanceType", "3"));
        // The second ride (room 511), unlocked at level 3 (an unlockCondition is the level a part
        // opens at); its guests get sick (causesSickness, the part's attributes bit 1)
        entries.add(new Entry("Entity", "entityType", "3", "type", "511", "entityId", "ride_teacups",
            "price", "400", "priceSuperTickets", "0", "unlockCost", "0", "unlockCondition", "3",
            "buildTimeInSeconds", "10", "buildSkipCost", "1", "parkRank", "3", "sellPrice", "200",
            "upgradeSkipCost", "1", "upgradeCost", "800", "profiteeringSkipCost", "1", "capacity", "4",
            "entranceWaitTime", "8", "entrance", "1,3", "entranceDirection", "2",
            "earningsPerCollect", "80,120,160,240", "parkRankPerCollect", "8,12,18,25", "ticketsPerCollect", "0,0,1,1",
            "visitorsServed", "1", "visitorsServedUpgradeEffect", "1", "timeTillPayoutInSeconds", "20",
            "theme", "0", "index", "0", "sortOrder", "1", "isHidden", "0", "causesSickness", "1",
            "perfectGestureReward", "1"));
        // The first shop (fixture 585), unlocked at level 2; a guest restocks it once a payout
        // (nurtureClicks, the restocks before each collect); partType is its category, whose
        // weight balances the rides' in the park's grade
        entries.add(new Entry("Entity", "entityType", "4", "type", "585", "entityId", "shop_burgerstand",
            "price", "150", "priceSuperTickets", "0", "unlockCost", "0", "unlockCondition", "2",
            "buildTimeInSeconds", "5", "buildSkipCost", "1", "parkRank", "2", "sellPrice", "75",
            "upgradeSkipCost", "1", "upgradeCost", "400", "profiteeringSkipCost", "1", "capacity", "1",
            "entranceWaitTime", "8", "entrance", "1,3", "entranceDirection", "2", "nurtureClicks", "1", "partType", "4",
            "earningsPerCollect", "40,60,80,120", "parkRankPerCollect", "4,6,9,14", "ticketsPerCollect", "0,0,0,1",
            "visitorsServed", "1", "timeTillPayoutInSeconds", "10", "theme", "0", "index", "0", "sortOrder", "2",
            "isHidden", "0"));
        // The mascot (wall 590, a staff member), unlocked at level 4: its earnings are the wages it
        // is paid each payout, shiftDuration and restingDuration its walk and wait seconds
        entries.add(new Entry("Entity", "entityType", "14", "type", "590", "entityId", "mascot_bear",
            "price", "300", "priceSuperTickets", "0", "unlockCost", "0", "unlockCondition", "4",
            "buildTimeInSeconds", "5", "buildSkipCost", "1", "parkRank", "1", "sellPrice", "0",
            "upgradeSkipCost", "1", "upgradeCost", "0", "profiteeringSkipCost", "1",
            "entrance", "1,3", "entranceDirection", "2", "shiftDuration", "60", "restingDuration", "60",
            "earningsPerCollect", "-20,-20,-20,-20", "timeTillPayoutInSeconds", "120", "theme", "0",
            "sortOrder", "3", "isHidden", "0"));
        // The park office (plant 310) and its ground floor's Doll House (296): a part bought once
        // (onetimepurchase, by its entityId) is placed again for free
        entries.add(new Entry("Entity", "entityType", "9", "type", "310", "entityId", "office_parkoffice",
            "price", "0", "priceSuperTickets", "0", "unlockCost", "0"));
        entries.add(new Entry("Entity", "entityType", "9", "type", "296", "entityId", "office_dollhouse",
            "price", "200", "priceSuperTickets", "0", "unlockCost", "0"));
        // The theme statues (doors 377 and 382) built on an unlocked territory's plot
        entries.add(new Entry("Entity", "entityType", "27", "type", "377", "entityId", "statue_castle",
            "price", "500", "priceSuperTickets", "0", "unlockCost", "0", "sortOrder", "0", "isHidden", "0"));
        entries.add(new Entry("Entity", "entityType", "27", "type", "382", "entityId", "statue_pirate",
            "price", "800", "priceSuperTickets", "0", "unlockCost", "0", "sortOrder", "1", "isHidden", "0"));
        entries.add(new Entry("SlotLicense", "isThemeSlot", "1", "isTaken", "0", "localSlotId", "0"));
        entries.add(new Entry("SlotLicense", "isThemeSlot", "0", "isTaken", "0", "localSlotId", "0"));
        entries.add(new Entry("SlotLicense", "isThemeSlot", "0", "isTaken", "0", "localSlotId", "1"));
    }

    private void config(String name, String value) {
        entries.add(new Entry("ConfigKeyValue", "configName", name, "configValue", value));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The first entry named name whose field key holds value, or null. */
    Entry find(String name, String key, String value) {
        for (Entry entry : entries) {
            if (entry.name.equals(name) && value.equals(entry.get(key))) {
                return entry;
            }
        }
        return null;
    }

    int configInt(String name) {
        return configInts(name)[0];
    }

    int[] configInts(String name) {
        String[] parts = find("ConfigKeyValue", "configName", name).get("configValue").split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }

    /** A park whose level is 0 or less does not exist yet; its first progress starts it at level 1. */
    void startPark() {
        if (xpLevel <= 0) {
            xpLevel = 1;
            xpProgress = 0;
        }
    }

    /** Adds XP and levels up by the XPTable costs (its first two entries skipped) up to LevelCap. */
    void addXp(int xp) {
        startPark();
        int[] table = configInts("XPTable");
        int cap = configInt("LevelCap");
        xpProgress += xp;
        while (xpLevel < cap && xpLevel < table.length - 2 && xpProgress >= table[xpLevel + 1]) {
            xpProgress -= table[xpLevel + 1];
            xpLevel++;
            superTickets += configInt("TicketsPerLevel");
            userLastLvlUp = now();
        }
    }

    /** The entity record a world instance was built from, or null. */
    Entry entityOf(String localId) {
        Entry instance = find("WorldInstance", "localId", localId);
        return instance == null ? null : find("Entity", "entityId", instance.get("entityId"));
    }

    /** A number of an entity (0 when it has none); of a list, the value at the upgrade level. */
    static int value(Entry entity, String key, int level) {
        String value = entity == null ? null : entity.get(key);
        if (value == null) {
            return 0;
        }
        String[] parts = value.split(",");
        return Integer.parseInt(parts[Math.min(level, parts.length - 1)].trim());
    }

    /** Charges an entity's cash and ticket price. */
    void pay(Entry entity) {
        cash -= value(entity, "price", 0);
        superTickets -= value(entity, "priceSuperTickets", 0);
    }

    /**
     * A build starts and is charged its price (unless a voucher pays it). The instance keeps its
     * build, payout and upgrade times as the seconds when each is due; the documents serve what
     * is left of them.
     */
    void buildStart(String localId, String slotId, String instanceType, String entityId, boolean usingVoucher) {
        startPark();
        Entry entity = find("Entity", "entityId", entityId);
        if (!usingVoucher) {
            pay(entity);
        }
        entries.remove(find("WorldInstance", "localId", localId));
        entries.add(new Entry("WorldInstance", "localId", localId, "slotId", slotId, "instanceType", instanceType,
            "entityId", entityId, "nurtureClicks", "0", "objectState", "1", "upgradeLevel", "0",
            "buildTime", "" + (now() + value(entity, "buildTimeInSeconds", 0)), "nurtureTime", "" + now(),
            "upgradeTime", "" + now()));
    }

    /**
     * A build, upgrade or payout finished early: the entity's skip cost in tickets, and the timer
     * is due now. A skipped build is done (state 2, its crew waiting to be tapped); a skipped
     * payout is ready to collect, whatever restocks it had left.
     */
    void skip(String localId, String costKey, String timeKey) {
        Entry instance = find("WorldInstance", "localId", localId);
        Entry entity = entityOf(localId);
        if (entity == null) {
            return;
        }
        superTickets -= value(entity, costKey, 0);
        instance.fields.put(timeKey, "" + now());
        if (timeKey.equals("buildTime")) {
            instance.fields.put("objectState", "2");
        } else if (timeKey.equals("nurtureTime")) {
            instance.fields.put("nurtureClicks", "" + value(entity, "nurtureClicks", 0));
        }
    }

    /**
     * A finished build (state 4) pays out its first collect, unscaled (a staff member's wages count
     * as earnings there), and its payout timer starts.
     */
    void completeBuild(String localId) {
        Entry instance = find("WorldInstance", "localId", localId);
        Entry entity = entityOf(localId);
        if (entity == null) {
            return;
        }
        int level = instance.getInt("upgradeLevel");
        instance.fields.put("objectState", "4");
        cash += Math.abs(value(entity, "earningsPerCollect", level));
        superTickets += value(entity, "ticketsPerCollect", level);
        addXp(value(entity, "parkRankPerCollect", level));
        instance.fields.put("nurtureTime", "" + (now() + cycle(entity)));
    }

    /** An upgrade starts (state 3, the next level) for its upgradeCost; it takes a third of the build time. */
    void upgradeStart(String localId) {
        Entry instance = find("WorldInstance", "localId", localId);
        Entry entity = entityOf(localId);
        if (entity == null) {
            return;
        }
        cash -= value(entity, "upgradeCost", 0);
        instance.fields.put("objectState", "3");
        instance.fields.put("upgradeLevel", "" + (instance.getInt("upgradeLevel") + 1));
        instance.fields.put("upgradeTime", "" + (now() + value(entity, "buildTimeInSeconds", 0) / 3));
    }

    void setState(String localId, int objectState) {
        Entry instance = find("WorldInstance", "localId", localId);
        if (instance != null) {
            instance.fields.put("objectState", "" + objectState);
        }
    }

    /** Seconds between payouts: the payout time shared by the restocks and the collect. */
    private static int cycle(Entry entity) {
        return value(entity, "timeTillPayoutInSeconds", 0) / (value(entity, "nurtureClicks", 0) + 1);
    }

    /**
     * A restock or a collect (nurturebatch, collectivenurture, nurture/complete). Below its
     * entity's nurtureClicks it is a restock: RestockRewardCash less RestockCost, and
     * RestockRewardXP. Else it is a collect: the earnings at its upgrade level times the
     * multiplier the game sends, its tickets and XP. The next one is due a cycle later.
     */
    void nurture(String localId, double multiplier) {
        Entry instance = find("WorldInstance", "localId", localId);
        Entry entity = entityOf(localId);
        if (entity == null) {
            return;
        }
        int clicks = instance.getInt("nurtureClicks");
        int level = instance.getInt("upgradeLevel");
        if (clicks < value(entity, "nurtureClicks", 0)) {
            instance.fields.put("nurtureClicks", "" + (clicks + 1));
            cash += configInt("RestockRewardCash") - configInt("RestockCost");
            addXp(configInt("RestockRewardXP"));
        } else {
            instance.fields.put("nurtureClicks", "0");
            cash += (long) (multiplier * value(entity, "earningsPerCollect", level));
            superTickets += value(entity, "ticketsPerCollect", level);
            addXp(value(entity, "parkRankPerCollect", level));
        }
        instance.fields.put("nurtureTime", "" + (now() + cycle(entity)));
    }

    /** A world instance's timers, kept as the second each is due. */
    private static final String[] TIMERS = { "buildTime", "nurtureTime", "upgradeTime" };

    /** Every world instance's timers run on by the given seconds (as if that time had passed). */
    void timePassed(long seconds) {
        for (Entry entry : entries) {
            if (entry.name.equals("WorldInstance")) {
                for (String key : TIMERS) {
                    entry.fields.put(key, "" + (Long.parseLong(entry.get(key)) - seconds));
                }
            }
        }
    }

    /** A world instance as served: its timers as the seconds left (negative once due). */
    Entry served(Entry instance) {
        Entry served = new Entry(instance.name);
        served.fields.putAll(instance.fields);
        for (String key : TIMERS) {
            served.fields.put(key, "" + (Long.parseLong(instance.get(key)) - now()));
        }
        return served;
    }

    /**
     * Moves a world instance to a ride slot; onto an occupied slot the two swap, the occupant
     * taking the mover's old slot (theme plots, type 27, stand in theme slots and take no part).
     */
    void moveTo(String localId, String slotId) {
        Entry mover = find("WorldInstance", "localId", localId);
        if (mover == null) {
            return;
        }
        for (Entry other : entries) {
            if (other.name.equals("WorldInstance") && other != mover && other.get("slotId").equals(slotId)
                && !other.get("instanceType").equals("27")) {
                other.fields.put("slotId", mover.get("slotId"));
            }
        }
        mover.fields.put("slotId", slotId);
    }

    /** Licenses a slot; false when it is licensed already. */
    boolean licenseSlot(boolean themeSlot, String slotId) {
        for (Entry entry : entries) {
            if (entry.name.equals("SlotLicense") && entry.get("localSlotId").equals(slotId)
                && entry.get("isThemeSlot").equals(themeSlot ? "1" : "0")) {
                return false;
            }
        }
        entries.add(new Entry("SlotLicense", "isThemeSlot", themeSlot ? "1" : "0", "isTaken", "0", "localSlotId", slotId));
        return true;
    }

    /** The tickets an early unlock of a territory costs: its creditCost in TerritoryUnlockPricesV3 ("id,creditCost,questId,isAvailable;..."). */
    int unlockEarlyCost(String territoryId) {
        for (String territory : find("ConfigKeyValue", "configName", "TerritoryUnlockPricesV3").get("configValue").split(";")) {
            String[] fields = territory.split(",");
            if (fields[0].equals(territoryId)) {
                return Integer.parseInt(fields[1]);
            }
        }
        return 0;
    }

    /** Sets or clears the unlockStates bits of a lock path such as "lridemenumedium". */
    void lockMenu(String code) {
        boolean lock = code.startsWith("l");
        boolean ride = code.startsWith("ridemenu", 1);
        String size = code.substring(9);
        // Ride sizes small, medium and large are bits 9, 22 and 24; shop sizes bits 8, 21 and 23.
        int[] bits = ride ? new int[] { 9, 22, 24 } : new int[] { 8, 21, 23 };
        String[] sizes = { "small", "medium", "large" };
        for (int i = 0; i < 3; i++) {
            if (size.equals("all") || size.equals(sizes[i])) {
                unlockStates = lock ? unlockStates | 1 << bits[i] : unlockStates & ~(1 << bits[i]);
            }
        }
    }

    /** Replaces the saved scripts with those serialized in body: "code;pc;waiting;flags;waitParam;elapsed;territory#". */
    void saveScripts(String body) {
        entries.removeIf(entry -> entry.name.equals("SavedScript"));
        for (String script : body.split("#")) {
            String[] parts = script.trim().split(";");
            if (parts.length == 7) {
                entries.add(new Entry("SavedScript", "scriptData", parts[0], "offset", parts[1], "paused", parts[2],
                    "pauseType", parts[3], "pauseData", parts[4], "time", parts[5], "param", parts[6]));
            }
        }
    }

    /** Applies a store item's redeem command ("cash=N;supertickets=N;..."). */
    void applyProduct(String sellId) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(sellId)) {
                for (String part : product[2].split(";")) {
                    String[] pair = part.split("=");
                    if (pair[0].equals("cash")) {
                        cash += Long.parseLong(pair[1]);
                    } else if (pair[0].equals("supertickets") || pair[0].equals("tickets")) {
                        superTickets += Integer.parseInt(pair[1]);
                    }
                }
            }
        }
    }

    /** The sell id named in a Play receipt (the signed order's productId), or null. */
    static String receiptSellId(String signedData) {
        try {
            String order = new String(Base64.getDecoder().decode(signedData.trim()), "UTF-8");
            Matcher m = Pattern.compile("\"productId\"\\s*:\\s*\"[^\"]*?(\\d+)\"").matcher(order);
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            return null;
        }
    }

    String[] handyman(String labelOrId) {
        for (String[] handyman : HANDYMEN) {
            if (handyman[0].equals(labelOrId) || handyman[1].equals(labelOrId)) {
                return handyman;
            }
        }
        return null;
    }

    /**
     * A hire is paid for with the job's price unless a voucher covers it; hiring her again while
     * she rests is her overtime, paid for with the overtime's prices.
     */
    void hireHandyman(String[] handyman, boolean usingVoucher) {
        boolean resting = hired.stream().anyMatch(entry -> entry.get("entityLocalId").equals(handyman[1])
            && entry.get("status").equals("0") && now() - Long.parseLong(entry.get("hiredTime")) < Long.parseLong(handyman[3]));
        if (resting) {
            cash -= Long.parseLong(handyman[6]);
            superTickets -= Integer.parseInt(handyman[7]);
        } else if (!usingVoucher) {
            cash -= Long.parseLong(handyman[4]);
            superTickets -= Integer.parseInt(handyman[5]);
        }
        hired.removeIf(entry -> entry.get("entityLocalId").equals(handyman[1]));
        for (Entry entry : hired) {
            entry.fields.put("recentActiveHandyman", "false");
        }
        hired.add(new Entry("UserHiredHandyman", "status", "1", "entityLocalId", handyman[1], "hiredTime", "" + now(),
            "recentActiveHandyman", "true"));
    }

    /** The working handyman goes to rest from now (status 0 while rest time is left). */
    void restHandyman() {
        for (Entry entry : hired) {
            if (entry.get("status").equals("1")) {
                entry.fields.put("status", "0");
                entry.fields.put("hiredTime", "" + now());
            }
        }
    }

    // ---- documents ----

    static void append(StringBuilder out, String name, String value) {
        if (out.charAt(out.length() - 1) != '{') {
            out.append(',');
        }
        out.append('"').append(name).append("\":");
        if (value == null) {
            out.append("null");
            return;
        }
        out.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }

    static void append(StringBuilder out, Entry entry) {
        if (out.charAt(out.length() - 1) != '{') {
            out.append(',');
        }
        out.append('"').append(entry.name).append("\":{");
        for (String key : entry.fields.keySet()) {
            append(out, key, entry.fields.get(key));
        }
        out.append('}');
    }

    /** {"Resources":{...entries...}} */
    static String resources(List<Entry> list) {
        StringBuilder out = new StringBuilder("{\"Resources\":{");
        for (Entry entry : list) {
            append(out, entry);
        }
        return out.append("}}").toString();
    }

    Entry themeUserEntry() {
        return new Entry("ThemeUser", "themeUserId", themeUserId, "userId", userId, "cash", "" + cash,
            "superTickets", "" + superTickets, "xpLevel", "" + xpLevel, "xpProgress", "" + xpProgress,
            "parkOfficeString", parkOfficeString, "scriptVariables", scriptVariables, "unlockStates", "" + unlockStates,
            "userDaysInARow", "" + userDaysInARow, "dailyBonusCash", "" + dailyBonusCash,
            "dailyBonusSuperTickets", "" + dailyBonusSuperTickets, "dailyBonusVoucher", "" + dailyBonusVoucher,
            "remainingFriendInvites", "" + remainingFriendInvites, "musicVolume", "" + musicVolume,
            "sfxVolume", "" + sfxVolume, "userLastLvlUp", "" + userLastLvlUp,
            "friendInteractionDataString", friendInteractionDataString, "userLastLogin", "" + userLastLogin);
    }

    /**
     * {"Resources":{"ThemeUser":{...}}}; each look-up is a login, remembered as the next userLastLogin.
     * The first login of a (UTC) day gives that day's bonus, added to the account and reported in
     * the dailyBonus fields until the session ends: the day after the last login carries the streak
     * on (userDaysInARow is the days before today), a later day starts it again without a bonus.
     */
    String themeUser() {
        long today = now() / 86400;
        if (userLastLogin / 86400 < today) {
            userDaysInARow = userLastLogin / 86400 == today - 1 ? userDaysInARow + 1 : 0;
            int[] bonusCash = configInts("DailyBonusCash");
            int[] bonusTickets = configInts("DailyBonusSuperTickets");
            int day = Math.min(userDaysInARow + 1, bonusCash.length - 1);
            dailyBonusCash = userDaysInARow > 0 ? bonusCash[day] : 0;
            dailyBonusSuperTickets = userDaysInARow > 0 ? bonusTickets[day] : 0;
            cash += dailyBonusCash;
            superTickets += dailyBonusSuperTickets;
        }
        List<Entry> list = new ArrayList<Entry>();
        list.add(themeUserEntry());
        userLastLogin = now();
        return resources(list);
    }

    /**
     * The full park. A theme slot is taken while a theme statue or theme plot (instance type 27)
     * stands in it, a ride slot while any other world instance does.
     */
    String fullPark() {
        for (Entry license : entries) {
            if (license.name.equals("SlotLicense")) {
                boolean theme = license.get("isThemeSlot").equals("1");
                String slot = license.get("localSlotId");
                boolean taken = theme && find("ThemeStatue", "slotId", slot) != null;
                for (Entry instance : entries) {
                    if (instance.name.equals("WorldInstance") && instance.get("slotId").equals(slot)
                        && instance.get("instanceType").equals("27") == theme) {
                        taken = true;
                    }
                }
                license.fields.put("isTaken", taken ? "1" : "0");
            }
        }
        List<Entry> list = new ArrayList<Entry>();
        for (Entry entry : entries) {
            list.add(entry.name.equals("WorldInstance") ? served(entry) : entry);
        }
        return resources(list);
    }

    String hiredHandymen() {
        List<Entry> list = new ArrayList<Entry>();
        list.add(new Entry("HandymanInfo", "offlineTimestamp", "" + offlineTimestamp, "handymanFeatureActive", "true",
            "currentServerTime", "" + now()));
        for (Entry entry : hired) {
            String[] handyman = handyman(entry.get("entityLocalId"));
            long duration = Long.parseLong(entry.get("status").equals("1") ? handyman[2] : handyman[3]);
            Entry served = new Entry("UserHiredHandyman");
            served.fields.putAll(entry.fields);
            // The game counts a shift or a rest down in milliseconds.
            long left = duration - (now() - Long.parseLong(entry.get("hiredTime")));
            served.fields.put("remainingDuration", "" + Math.max(0, left * 1000));
            // a rest that is over is served as status 2: the game frees the slot and removes her
            if (entry.get("status").equals("0") && left <= 0) {
                served.fields.put("status", "2");
            }
            list.add(served);
        }
        return resources(list);
    }
}
