/*
 * Builds a ParkData snapshot from two server JSON responses and, along the way, writes many static
 * settings into GameConfig, LevelManager and StateInGame. The resources response is read first.
 * Each keyed section goes to its static registry, and ConfigKeyValue entries set tuning values in
 * GameConfig. The registries' arrays are then copied into the new object. The theme user response
 * fills in player totals, unlock flags and daily bonus state. The result is null in three cases:
 * the Resources root is missing (a dialog is shown first), a ConfigKeyValue entry has no children,
 * or the ThemeUser root is missing.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dynamicimages.TextUtil;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.util.StringTable;

public final class ParkData
{

    /**
     * Each of these arrays is whatever its registry's getter returns after the Resources loop.
     */
    public BuildingData[] entities;
    public GameObjectState[] gameObjects;
    public SlotRecord[] quests;
    public LicensedEntity[] entityLicenses;
    public IdNameRecord[] staffMembers;
    public FlagRecord[] slotLicenses;
    public SavedScript[] savedScripts;
    public KeyValuePair[] oneTimePurchases;
    public String[] attractionVoucherNames;

    public String parkOfficeString;

    /**
     * cash is parsed as a long, while the other player totals are parsed with Integer.parseInt.
     */
    public long cash;
    public int superTickets;

    public int xpLevel;
    public int xpProgress;

    /**
     * Holds one byte per scriptVariables entry, and stays null when the key is absent or splitList
     * returns null.
     */
    public byte[] scriptVariables;

    public RangeRecord[] themeStatues;

    /**
     * Set from the four lowest bits of unlockStates in order, from 0x1 for unlockBit1 up to 0x8
     * for unlockBit4.
     */
    public boolean unlockBit1;
    public boolean unlockBit2;
    public boolean unlockBit3;
    public boolean unlockBit4;
    public int musicVolume;
    public int sfxVolume;

    /**
     * Argument order matters: the first string is searched for ThemeUser and the second for
     * Resources.
     */
    public static ParkData load(String themeUserJson, String resourcesJson)
    {
        ParkData parkData = new ParkData();


        JsonParser parser = new JsonParser(resourcesJson);

        JsonParser rp = JsonParser.find(parser, "Resources");

        if (rp != null)
        {
            JsonParser resources = rp.children();

            // The registries are static, so they are reset before any section is loaded into them;
            // the getters after the loop read them back.
            BuildingListParser.reset();
        ItemListParser.reset();
            QuestRegistry.reset();
            EntityList.reset();
            EmployeeListParser.reset();
            ThemeSlotListParser.reset();
            ScriptListParser.reset();
            OneTimePurchaseRegistry.reset();
            AttractionCache.reset();
            StaffSlotListParser.reset();


            // Keys not matched below are skipped, and a key that appears more than once is passed
            // to its registry each time.
            while (resources.next())
            {
                String key = resources.getKey();

                if (key.equals("Entity"))
                    BuildingListParser.load(resources.children());
                else if (key.equals("Quest"))
                    QuestRegistry.add(resources.children());
                else if (key.equals("EntityLicense"))
                    EntityList.addEntity(resources.children());
                else if (key.equals("SavedScript"))
                    ScriptListParser.load(resources.children());
                else if (key.equals("WorldInstance"))
                    ItemListParser.load(resources.children());
                else if (key.equals("StaffMember"))
                    EmployeeListParser.load(resources.children());
                else if (key.equals("ThemeStatue"))
                    StaffSlotListParser.load(resources.children());
                else if (key.equals("SlotLicense"))
                    ThemeSlotListParser.load(resources.children());
                else if (key.equals("AttractionVoucher"))
                    AttractionCache.loadAttractionIndexes(resources.children());
                else if (key.equals("OneTimePurchase"))
                    OneTimePurchaseRegistry.add(resources.children());
                else if (key.equals("ConfigKeyValue"))
                {
                    JsonParser obj = resources.children();

                    // A ConfigKeyValue entry without children ends the whole load with null.
                    // Sections already read are discarded and the ThemeUser parse is skipped.
                    if (obj == null)
                        return null;

                    // Both start empty. An entry without configName matches no branch and is
                    // ignored. An entry without configValue hands an empty string to
                    // Integer.parseInt for the integer settings, which throws
                    // NumberFormatException.
                    String name = "";
                    String value = "";

                    while (obj.next())
                    {
                        if (obj.getKey().equals("configName"))
                            name = obj.getValue();
                        else if (obj.getKey().equals("configValue"))
                            value = obj.getValue();
                    }

                    if (name.equals("XPTable"))
                    {

                        // A list of five entries gives levelCosts a length of 3, holding
                        // results[2], results[3] and results[4] at indexes 0 to 2.
                        String[] results = JsonParser.splitList(value);

                        // The first two entries of the table are skipped
                        GameConfig.levelCosts = new int[results.length - 2];

                        for (int i = 2; i < results.length; i++)
                            GameConfig.levelCosts[i - 2] = JsonParser.parseIntValue(results[i]);

                    }
                    else if (name.equals("TicketsPerLevel"))
                    {

                        // Each single-value setting below is parsed with Integer.parseInt and
                        // copied into the GameConfig field named on its line; a non-integer value
                        // throws and stops the load.
                        GameConfig.coins = Integer.parseInt(value);
                    }
                    else if (name.equals("StartingGrindCurrency"))
                    {

                        GameConfig.initialCash = Integer.parseInt(value);
                    }
                    else if (name.equals("EmptyTrashCost"))
                    {

                        GameConfig.streak = Integer.parseInt(value);
                    }
                    else if (name.equals("TrashCollectRewardXP"))
                    {

                        GameConfig.maxLevel = Integer.parseInt(value);
                    }
                    else if (name.equals("TrashCollectRewardCash"))
                    {

                        GameConfig.combo = Integer.parseInt(value);
                    }
                    else if (name.equals("RestockCost"))
                    {

                        GameConfig.nurtureCost = Integer.parseInt(value);
                    }
                    else if (name.equals("RestockRewardCash"))
                    {

                        GameConfig.nurtureCredits = Integer.parseInt(value);
                    }
                    else if (name.equals("HireAdvisorSTCost"))
                    {


                        // Unlike XPTable, this list keeps every entry, so four entries give
                        // levelSizes a length of 4.
                        String[] results = JsonParser.splitList(value);

                        GameConfig.levelSizes = new int[results.length];

                        for (int i = 0; i < results.length; i++)
                            GameConfig.levelSizes[i] = JsonParser.parseIntValue(results[i]);
                    }
                    else if (name.equals("RestockRewardXP"))
                    {

                        GameConfig.nurtureXp = Integer.parseInt(value);
                    }
                    else if (name.equals("RepairCost"))
                    {

                        GameConfig.repairCost = Integer.parseInt(value);
                    }
                    else if (name.equals("RepairRewardCash"))
                    {

                        GameConfig.repairRewardCash = Integer.parseInt(value);
                    }
                    else if (name.equals("RepairRewardXP"))
                    {

                        GameConfig.repairRewardXp = Integer.parseInt(value);
                    }
                    else if (name.equals("PukeCleanUpRewardCash"))
                    {

                        GameConfig.pukeCleanUpRewardCash = Integer.parseInt(value);
                    }
                    else if (name.equals("PukeCleanUpRewardXP"))
                    {

                        GameConfig.pukeCleanUpRewardXp = Integer.parseInt(value);
                    }
                    else if (name.equals("TutorialTickets"))
                    {

                        GameConfig.initialSuperTickets = Integer.parseInt(value);
                    }
                    else if (name.equals("InteractionRewardTime"))
                    {

                        // The seconds value is scaled to milliseconds in int arithmetic, so 90
                        // becomes 90000.
                        GameConfig.timeout = (Integer.parseInt(value) * 1000);
                    }
                    else if (name.equals("LevelCap"))
                    {

                        GameConfig.startingCoins = Integer.parseInt(value);
                    }
                    else if (name.equals("TerritoryUnlockPricesV3"))
                    {




                        // The raw TerritoryUnlockPricesV3 string is stored unparsed.
                        GameConfig.lastError = value;





                    }
                    else if (name.equals("DailyBonusCash"))
                    {

                        // The four daily bonus lists are comma-split with TextUtil.split and each
                        // part goes straight to Integer.parseInt without the trim used for
                        // scriptVariables, so "10,20,30" gives {10, 20, 30}.
                        String[] results = TextUtil.split(value, ",");

                        GameConfig.itemPrices = new int[results.length];

                        for (int i = 0; i < results.length; i++)
                            GameConfig.itemPrices[i] = Integer.parseInt(results[i]);
                    }
                    else if (name.equals("DailyBonusSuperTickets"))
                    {

                        String[] results = TextUtil.split(value, ",");

                        GameConfig.itemTypes = new int[results.length];

                        for (int i = 0; i < results.length; i++)
                            GameConfig.itemTypes[i] = Integer.parseInt(results[i]);
                    }
                    else if (name.equals("DailyBonusBuyBack"))
                    {

                        String[] results = TextUtil.split(value, ",");

                        GameConfig.tierByLevel = new int[results.length];

                        for (int i = 0; i < results.length; i++)
                            GameConfig.tierByLevel[i] = Integer.parseInt(results[i]);
                    }
                    else if (name.equals("DailyBonusVoucher"))
                    {

                        String[] results = TextUtil.split(value, ",");

                        GameConfig.slotOwners = new int[results.length];

                        for (int i = 0; i < results.length; i++)
                            GameConfig.slotOwners[i] = Integer.parseInt(results[i]);
                    }
                }
            }


            parkData.entities = BuildingListParser.getBuildings();
            parkData.gameObjects = ItemListParser.getItems();
            parkData.quests = QuestRegistry.getQuests();
            parkData.entityLicenses = EntityList.getEntities();
            parkData.staffMembers = EmployeeListParser.getEmployees();
            parkData.slotLicenses = ThemeSlotListParser.getThemeSlots();
            parkData.savedScripts = ScriptListParser.getScripts();
            parkData.oneTimePurchases = OneTimePurchaseRegistry.getPurchases();
            // This runs after parkData.entities has been assigned, because the voucher names are
            // resolved against those entities.
            parkData.attractionVoucherNames = AttractionCache.resolveAttractionNames(parkData.entities);
            parkData.themeStatues = StaffSlotListParser.getStaffSlots();

            // The ThemeUser response is read only after every Resources section and config value
            // has been processed.
            JsonParser themeUserParser = JsonParser.find(new JsonParser(themeUserJson), "ThemeUser");

            if (themeUserParser != null)
            {
                JsonParser themeUser = themeUserParser.children();

                while (themeUser.next())
                {
                    String key = themeUser.getKey();


                    if (key.equals("cash"))
                    {
                        parkData.cash = Long.parseLong(themeUser.getValue());
                    }
                    else if (key.equals("userId"))
                    {
                        // userId is trimmed and stored in GameConfig.sessionToken rather than on
                        // parkData.
                        GameConfig.sessionToken = themeUser.getValue().trim();
                    }
                    else if (key.equals("superTickets"))
                    {
                        parkData.superTickets = Integer.parseInt(themeUser.getValue());
                    }
                    else if (key.equals("xpLevel"))
                    {

                        parkData.xpLevel = Integer.parseInt(themeUser.getValue());



                    }
                    else if (key.equals("xpProgress"))
                    {
                        parkData.xpProgress = Integer.parseInt(themeUser.getValue());
                    }
                    else if (key.equals("parkOfficeString"))
                    {
                        // parkOfficeString is stored exactly as received.
                        parkData.parkOfficeString = themeUser.getValue();
                    }
                    else if (key.equals("scriptVariables"))
                    {

                        // When splitList gives null, scriptVariables stays null. A literal "null"
                        // entry leaves that slot at 0, so "1","null","3" becomes {1, 0, 3}. Each
                        // value is cast to byte, so 200 wraps to -56.
                        String[] results = JsonParser.splitList(themeUser.getValue());

                        if (results != null)
                        {
                            parkData.scriptVariables = new byte[results.length];

                            for (int i = 0; i < results.length; i++)
                            {
                                String val = results[i].trim();

                                if (!val.equals("null"))
                                    parkData.scriptVariables[i] = (byte) Integer.parseInt(val);
                            }
                        }
                    }
                    else if (key.equals("unlockStates"))
                    {
                        // Each bit of the value switches one unlock flag on or off
                        int unlockBits = Integer.parseInt(themeUser.getValue());

                        if ((unlockBits & 0x0001) != 0)
                            parkData.unlockBit1 = true;
                        else
                            parkData.unlockBit1 = false;

                        if ((unlockBits & 0x0002) != 0)
                            parkData.unlockBit2 = true;
                        else
                            parkData.unlockBit2 = false;

                        if ((unlockBits & 0x0004) != 0)
                            parkData.unlockBit3 = true;
                        else
                            parkData.unlockBit3 = false;

                        if ((unlockBits & 0x0008) != 0)
                            parkData.unlockBit4 = true;
                        else
                            parkData.unlockBit4 = false;

                        // Bit 0x80 can only switch StateInGame on, and a clear bit leaves its
                        // state as it was; every other bit here both sets and clears its target.
                        if ((unlockBits & 0x0080) != 0)
                            StateInGame.setEnabled(true);

                        // Bits 0x100, 0x20_0000 and 0x80_0000 are copied to positions 8, 21 and 23
                        // of spareCounterB. Bits 0x200, 0x40_0000 and 0x100_0000 go to positions
                        // 9, 22 and 24 of spareCounterA. The other bits of both counters are kept.
                        // For example, 0x105 makes unlockBit1 and unlockBit3 true, unlockBit2 and
                        // unlockBit4 false, and sets bit 8 of spareCounterB.
                        if ((unlockBits & 0x0100) != 0)
                            LevelManager.spareCounterB |= (1 << 8);
                        else
                            LevelManager.spareCounterB &= ~(1 << 8);

                        if ((unlockBits & 0x0020_0000) != 0)
                            LevelManager.spareCounterB |= (1 << 21);
                        else
                            LevelManager.spareCounterB &= ~(1 << 21);

                        if ((unlockBits & 0x0080_0000) != 0)
                            LevelManager.spareCounterB |= (1 << 23);
                        else
                            LevelManager.spareCounterB &= ~(1 << 23);

                        if ((unlockBits & 0x0000_0200) != 0)
                            LevelManager.spareCounterA |= (1 << 9);
                        else
                            LevelManager.spareCounterA &= ~(1 << 9);

                        if ((unlockBits & 0x0040_0000) != 0)
                            LevelManager.spareCounterA |= (1 << 22);
                        else
                            LevelManager.spareCounterA &= ~(1 << 22);

                        if ((unlockBits & 0x0100_0000) != 0)
                            LevelManager.spareCounterA |= (1 << 24);
                        else
                            LevelManager.spareCounterA &= ~(1 << 24);

                        // spareFlagA is overwritten from bit 0x400_0000 each time unlockStates is
                        // read.
                        LevelManager.spareFlagA = (unlockBits & 0x0400_0000) != 0;
                    }
                    else if (!GameConfig.ignoreDailyBonus && key.equals("userDaysInARow") && !StateInGame.newGame)
                    {

                        // Reached only when ignoreDailyBonus and StateInGame.newGame are both
                        // false; the three daily bonus keys after this one depend only on
                        // ignoreDailyBonus.
                        GameConfig.phase = Integer.parseInt(themeUser.getValue());

                        // The sign bit carries a separate flag
                        if ((GameConfig.phase & 0x8000_0000) != 0)
                        {
                            // Subtracting Integer.MIN_VALUE clears the sign bit: 0x8000_0005 is
                            // -2147483643, and -2147483643 - (-2147483648) is 5. This code sets
                            // muted but never clears it.
                            GameConfig.muted = true;
                            GameConfig.phase -= Integer.MIN_VALUE;
                        }

                        // Positive counts end up in the range 1 to 28, so 30 becomes 2 and 56
                        // becomes 28; zero and negative values pass through unchanged.
                        while (GameConfig.phase > 28)
                            GameConfig.phase -= 28;

                    }
                    else if (!GameConfig.ignoreDailyBonus && key.equals("dailyBonusCash"))
                    {

                        GameConfig.frame = Integer.parseInt(themeUser.getValue());

                    }
                    else if (!GameConfig.ignoreDailyBonus && key.equals("dailyBonusSuperTickets"))
                    {
                        GameConfig.tick = Integer.parseInt(themeUser.getValue());
                    }
                    else if (!GameConfig.ignoreDailyBonus && key.equals("dailyBonusVoucher"))
                    {
                        GameConfig.selectedIndex = Integer.parseInt(themeUser.getValue());
                    }
                    else if (key.equals("remainingFriendInvites"))
                    {
                        GameConfig.bufferIndex = Integer.parseInt(themeUser.getValue());
                    }
                    else if (key.equals("musicVolume"))
                    {
                        parkData.musicVolume = Integer.parseInt(themeUser.getValue());
                    }
                    else if (key.equals("sfxVolume"))
                    {
                        parkData.sfxVolume = Integer.parseInt(themeUser.getValue());
                    }
                    else if (key.equals("userLastLvlUp"))
                    {


                        // The seconds value is multiplied by 1000 in long arithmetic.
                        GameConfig.endTime = (Integer.parseInt(themeUser.getValue()) * 1000L);


                    }
                    else if (key.equals("friendInteractionDataString"))
                    {


                        // friendInteractionDataString is kept only outside a new game, while
                        // remainingFriendInvites is always stored.
                        if (!StateInGame.newGame)
                            GameConfig.playerName = themeUser.getValue();
                    }
                }

                // The flag is reset only after a ThemeUser section has been read, so it suppresses
                // the daily bonus keys for one completed load.
                GameConfig.ignoreDailyBonus = false;

                return parkData;

            }
        }
        else
        {


            // The dialog appears only when the Resources root is missing; a missing ThemeUser root
            // returns null at the end without one.
            DialogManager.createDefaultDialog(
                    StringTable.lookup(786529),
                    StringTable.lookup(786502), null, 0, -1, false, true);
            return null;
        }
        return null;
    }

}
