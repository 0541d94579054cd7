/*
 * Tracks the player's level and experience, cash, super tickets, a cash bonus multiplier and two
 * refill countdowns as static state shared across the game. Cash, tickets and XP each have a
 * stored value and a live value kept in ScreenManager accumulators, and a boolean on the getters
 * and adders picks between them. reset or loadFromSave seeds the stored side, and initSavedValues
 * fills any -1 sentinel still left. refreshLevelBracket counts both timers down, triggers rides or
 * trash emptying through consumeItems, and recomputes levelBracket and multiplier, which addCash
 * uses for its bonus; it also pushes musicVolume to the music player.
 */
package dk.torlatro.skeleton.quest;

import android.util.Log;

import dk.torlatro.profile.Condition;
import dk.torlatro.profile.ProfileManager;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MusicManager;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.attractions.Coaster;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.building.Obstacle;
import dk.torlatro.skeleton.building.Ride;
import dk.torlatro.skeleton.building.StaffBuilding;
import dk.torlatro.skeleton.building.Territory;
import dk.torlatro.skeleton.building.TrashBuilding;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.script.TutorialScript;
import dk.torlatro.skeleton.server.ParkData;

public final class LevelManager {
    
    
    /**
     * Countdown that starts one ride per expiry in refreshLevelBracket; randomRefillDelay adds 60
     * to 180 whole seconds times 1000 to it, loadFromSave adds offline time, and subtractTime
     * shortens it.
     */
    public static int refillTimerA;
    /**
     * Countdown for type 0 (trash emptying), driven the same way as refillTimerA.
     */
    public static int refillTimerB;
    
    /**
     * Indexed by levelBracket from 0 to 8. Index 7 (0.0) is the default, and index 8 (0.15) is
     * used only while a type 1 handyman session is active. A lower bracket gives a larger cash
     * bonus.
     */
    public static final float scaleFactors[] = {
        0.1F, 0.09F, 0.08F, 0.06F, 0.05F, 0.04F, 0.01F, 0.0F, 0.15F
    };
    /**
     * Ordered from high to low, so refreshLevelBracket takes the first index whose threshold the
     * score meets; the final 0 matches any score of zero or more.
     */
    public static final int scoreThresholds[] = {
        90, 80, 70, 60, 50, 30, 20, 0
    };
    /**
     * Holds eight entries, one for each index of scoreThresholds.
     */
    public static final String gradeLabels[] = {
        "A+", "A", "A-", "B+", "B", "B-", "C+", "C"
    };
    
    /**
     * canUseType allows a type only when this tier is at least the type number, so at 0 only type
     * 0 passes.
     */
    public static int unlockTier = 0;
    
    /**
     * A value of -1 means not yet set; initSavedValues replaces the -1 with the configured
     * starting amount.
     */
    private static long savedCash = -1;
    private static int savedTickets = -1;
    
    /**
     * The fraction of a cash gain that addCash adds as a bonus, taken from
     * scaleFactors[levelBracket].
     */
    public static float multiplier = 0.0F;
    public static int levelBracket = 7;    
    
    /**
     * A value of -1 means not yet seeded from the profile condition; the first addXpTotal call
     * seeds it.
     */
    private static long xpTotal = -1;
    private static long moneyTotal = -1;
    
    /**
     * Starts at 1 and is used as levelCosts[level - 1], so it must never drop below 1.
     */
    private static int level = 1;
    private static int peakLevel = 1;
    private static int levelProgress = 0;
    private static float ratioCache = 0.0F;
    
    public static boolean featureFlagA = false;
    public static boolean thirdLevelUnlocked = false;
    public static boolean canRefill = false;
    public static boolean secondaryFlag = false;
    public static boolean fifthLevelUnlocked = false;
    public static boolean thirdLevelFlag = false;
    
    public static int spareCounterA = 0;
    public static int spareCounterB = 0;
    public static boolean newPlayerMode = true;
    public static boolean spareFlagA = false;
    public static boolean spareFlagB = false;
    
    /**
     * These counters rise in incrementActive and fall in decrementActive. Types 0 and 4 both count
     * toward typeZeroCount, which also costs 10 score points each in refreshLevelBracket.
     */
    private static int activeCount = 0;
    public static int activeSlot = -1;
    public static int typeOneCount = 0;
    public static int typeZeroCount = 0;
    
    /**
     * Ranges over 0 to 255; 255 plays music just under full volume.
     */
    public static short musicVolume = 255;
    public static short soundVolume = 255;    
    /**
     * Hold the volumes from before muteVolumes so that restoreVolumes can put them back.
     */
    public static short savedMusicVolume = 255;
    public static short savedSoundVolume = 255;
    
    /**
     * Stay at -1 until reset or loadFromSave runs; addXp keeps displayLevel equal to level.
     */
    public static int displayLevel = -1;
    public static int displayProgress = -1;
    
    /**
     * While true, muteVolumes and restoreVolumes do nothing.
     */
    public static boolean isLocked = false;
    
    
    /**
     * Both branches give bonus / (bonus + rate). For example, 3 and 1 give 0.75, and 1 and 3 give
     * 1 - 0.75 = 0.25. When both are zero the result is the neutral 0.5, which avoids a 0/0.
     */
    private static float computeRatio(float bonus, float rate) {
        float total = bonus + rate;
        if (bonus == 0.0F && rate == 0.0F) {
            return 0.5F;
        }
        
        if (bonus > rate) {
            return bonus / total;
        }
        
        return 1.0F - (rate / total);
    }
    
    /**
     * When true, returns the live total from ScreenManager's X accumulator; otherwise returns the
     * stored value, which may still be the -1 sentinel.
     */
    public static long getCash(boolean isLiveGame) {
        if (isLiveGame) {
            return ScreenManager.getScrollX();
        }
        
        return savedCash;
    }
    
    /**
     * Reads StateInGame.newGame first because the volumes and fifthLevelUnlocked are reset only
     * outside a new game. The display fields become 1 and 0 rather than -1.
     */
    public static void reset() {
        savedCash = -1;
        savedTickets = -1;
        
        unlockTier = 0;
        
        boolean newGame = StateInGame.newGame;
        
        multiplier = 0.0F;
        levelBracket = 7;
        
        level = 1;
        peakLevel = 1;
        levelProgress = 0;
        ratioCache = 0.0F;
        
        displayLevel = 1;
        displayProgress = 0;
        
        GameConfig.buffer = new int[50];
        
        featureFlagA = false;
        thirdLevelFlag = false;
        thirdLevelUnlocked = false;
        canRefill = false;
        
        secondaryFlag = false;
        spareFlagB = false;
        activeCount = 0;
        activeSlot = -1;
        typeOneCount = 0;
        typeZeroCount = 0;
        
        newPlayerMode = true;
        
        if (!newGame) {
            fifthLevelUnlocked = false;
            musicVolume = 255;
            soundVolume = 255;
        }
        
        // The timers are added to, not assigned, so any time left on them is kept and a fresh
        // random delay is added on top.
        addRefillTimerA();
        addRefillTimerB();
    }
    
    public static void addTicketsDefault(int amount) {
        addTickets(amount, false);
    }
    
    /**
     * With toSaved, the amount is added to savedTickets. If savedTickets still holds -1, the
     * result starts from -1 and initSavedValues no longer treats it as unset, so initialize first.
     */
    public static void addTickets(int amount, boolean toSaved) {
        if (toSaved) {
            savedTickets += amount;
        } else {
            ScreenManager.addScrollDeltaY(amount);
        }
    }
    
    /**
     * The flag argument is not read. The amount always goes to the live total without any bonus.
     */
    public static void addCashDefault(long amount, boolean scrollX) {
        addCash(amount, false, false);
    }
    
    /**
     * The bonus is multiplier times amount, truncated toward zero: a multiplier of 0.1 on 250 adds
     * 25, for 275 in total. A negative amount gets a negative bonus of the same proportion.
     */
    public static void addCash(long amount, boolean toSaved, boolean withBonus) {
        int bonus = 0;
        if (withBonus && amount != 0L) {
            float f = multiplier * (float)amount;
            bonus = (int)f;
        }
        
        if (toSaved) {
            savedCash += bonus + amount;
        } else {
            ScreenManager.addScrollDeltaX((long)bonus + amount);
        }
    }
    
    /**
     * Subtracts GameConfig.frame and GameConfig.tick from the saved cash and tickets. It clears
     * the live deltas so the live totals start over from the loaded values, then sets level, peak
     * and display fields together, so all four agree after a load.
     */
    public static void loadFromSave(ParkData park) {
        savedCash = park.cash - (long)GameConfig.frame;
        savedTickets = park.superTickets - GameConfig.tick;
        ScreenManager.clearScrollDeltas();
        
        // The delta is a long, so timer + delta is computed in long. Math.min caps it at
        // Integer.MAX_VALUE before the cast, so a long absence cannot wrap the timer negative.
        long delta = PMiPSP.getTimeSinceLastLogin() * 1000L;
        refillTimerB = (int)Math.min(refillTimerB + delta, Integer.MAX_VALUE);
        refillTimerA = (int)Math.min(refillTimerA + delta, Integer.MAX_VALUE);
        Log.w("LVLDL", "lasttime" + delta);
        // Bad save values are floored to progress 0 and level 1, which keeps levelCosts[level - 1]
        // in range.
        levelProgress = Math.max(park.xpProgress, 0);
        int finalLevel = Math.max(park.xpLevel, 1);
        level = finalLevel;
        peakLevel = finalLevel;
        displayProgress = levelProgress;
        displayLevel = finalLevel;
        featureFlagA = park.unlockBit2;
        canRefill = park.unlockBit1;
        thirdLevelUnlocked = park.unlockBit4;
        secondaryFlag = park.unlockBit3;
        
        boolean newGame = StateInGame.newGame;
        
        // Volumes are cast to short; the derived unlock flags are applied only outside a new game.
        if (!newGame) {
            applyLevelUnlocks();
            LevelManager.musicVolume = (short)park.musicVolume;
            soundVolume = (short)park.sfxVolume;
        }
    }
    
    /**
     * Returns false without changing anything when fewer than amount candidates exist. Otherwise
     * it picks amount of them at random and returns true; types other than 0 and 1 do nothing and
     * return true.
     */
    public static boolean consumeItems(int amount, int type) {
        int count;
        
        switch (type) {
            case 0: {
                count = 0;
                // Every entry of StateInGame.staff is cast to TrashBuilding, so the list must hold
                // only that type. Only upgrading buildings count.
                for (int i = 0; i < StateInGame.staff.size(); i++) {
                    TrashBuilding building = (TrashBuilding)StateInGame.staff.get(i);
                    if (building.isUpgrading()) {
                        count++;
                    }
                }
                
                if (count < amount) {
                    return false;
                }
                
                TrashBuilding trashArray[] = new TrashBuilding[count];
                count = 0;
                for (int i = 0; i < StateInGame.staff.size() && count < trashArray.length; i++) {
                    TrashBuilding building = (TrashBuilding)StateInGame.staff.get(i);
                    if (building.isUpgrading()) {
                        trashArray[count] = building;
                        count++;
                    }
                }
                
                // Shuffling before taking the first amount entries chooses the buildings to empty
                // at random.
                GameUtils.shuffle(trashArray);
                for (int i = 0; i < amount; i++) {
                    if (trashArray[i] != null) {
                        trashArray[i].startEmptying();
                    }
                }
                break;
            }
            case 1: {
                // This total includes unavailable rides. Those rides leave null slots at the end
                // of the array before the shuffle, and the null check skips them.
                count = Ride.getCount();
                if (count >= amount) {
                    Ride rideArray[] = new Ride[count];
                    count = 0;
                    for (int i = 0; i < rideArray.length; i++) {
                        Ride ride = StateInGame.getRide(i);
                        if (ride.isAvailable()) {
                            rideArray[count] = ride;
                            count++;
                        }
                    }
                    GameUtils.shuffle(rideArray);
                    for (int i = 0; i < amount; i++) {
                        if (rideArray[i] != null) {
                            rideArray[i].startRide();
                        }
                    }
                    break;
                }
                return false;
            }
            default:
                break;
        }
        
        return true;
    }
    
    /**
     * Returns 0 once level reaches GameConfig.startingCoins, which addXp and getXpToNextLevel also
     * treat as the level ceiling.
     */
    public static int getLevelProgress(boolean isLiveGame) {
        if (level >= GameConfig.startingCoins) {
            return 0;
        }
        
        if (isLiveGame) {
            return ScreenManager.getScrollZ();
        }
        
        return levelProgress;
    }
    
    public static void initSavedValues() {
        if (savedCash == -1L) {
            savedCash = GameConfig.initialCash;
        }
        if (savedTickets == -1) {
            savedTickets = GameConfig.initialSuperTickets;
        }
    }
    
    public static void addXpDefault(int xp) {
        addXp(xp, false);
    }
    
    /**
     * With the flag false, XP only goes into the live Z accumulator. With it true, XP is added to
     * levelProgress and at most one level-up happens per call. For example, if levelCosts[1] were
     * 100 and level 2 progress reached 130, progress becomes 30 and level becomes 3; any surplus
     * waits for the next call.
     */
    public static void addXp(int xp, boolean scrollZ) {
        if (level < GameConfig.startingCoins) {
            if (scrollZ) {
                // This check uses the level before any increment below.
                if (level >= 6 || TutorialScript.persistentVars[10] == 1) {
                    newPlayerMode = false;
                }
                
                levelProgress += xp;
                
                // Levels at or past the end of levelCosts still collect progress but never level
                // up.
                if (level < GameConfig.levelCosts.length) {
                    int nextThreshold = GameConfig.levelCosts[level - 1];
                    if (levelProgress >= nextThreshold) {
                        levelProgress -= nextThreshold;
                        level++;
                        displayLevel = level;
                        
                        if (level == 10) {
                            NetworkMessageManager.getAuthState().getAvailableHandyman(NetworkMessageManager.getSessionId(), PMiPSP.GetMayhemID());
                        }
                        
                        if (level % 5 == 0) {
                            PMiPSP.publishToMyWall(
                            StringTable.lookup(1835008),
                            GameUtils.replaceFirstPlaceholder(StringTable.lookup(1835009), "" + level));
                        }
                        
                        if (level == 9 || level == 13 || level == 20 || level == 25 || level == 30 || level == 35 || level == 40 || level == 45) {
                            PMiPSP.EnableAppRateDialog();
                        }
                        
                        if (GameConfig.coins > 0) {
                            // Level-up tickets go to the live total, so getTickets(true) in the
                            // level-up event below already includes them.
                            addTickets(GameConfig.coins, false);
                            PMiPSP.EventEarnedPaidCredits(GameConfig.coins, "Reached Level " + level);
                        }
                        
                        PMiPSP.EventLevelUp(level, getCash(true), getTickets(true));
                        
                        if (StoreManager.getAccountState() == 4) {
                            PMiPSP.PostNewsItem("themepark_news_gameplay_level", "USERNAME", PMiPSP.GetUsername(), "LEVEL", GameUtils.replaceFirstPlaceholder(StringTable.lookup(1245236), "" + level), "ACHIEVEMENT", "");
                        }
                        
                        ScreenManager.onResume();
                        
                        // Both times are divided by 1000 before the int cast, then zeroed so the
                        // next level is timed from scratch.
                        PMiPSP.EventLevelUpTime((int)(GameConfig.endTime / 1000L), (int)(GameConfig.startTime / 1000L), level);
                        GameConfig.startTime = 0L;
                        GameConfig.endTime = 0L;
                        
                        // peakLevel is not raised here; syncPeakLevel does that.
                        if (!StateInGame.newGame) {
                            StateInGame.levelUpPending = true;
                            applyLevelUnlocks();
                        }
                    }
                }
            } else {
                ScreenManager.addScrollDeltaZ(xp);
            }
        }
    }
    
    /**
     * Returns 0 at the level ceiling or past the end of levelCosts, the same cases in which addXp
     * never levels up.
     */
    public static int getXpToNextLevel() {
        int value = 0;
        if (level < GameConfig.startingCoins) {
            if (level < GameConfig.levelCosts.length) {
                value = GameConfig.levelCosts[level - 1];
            }
        }
        return value;
    }
    
    public static int getTickets(boolean isLiveGame) {
        if (isLiveGame) {
            return ScreenManager.getScrollY();
        }
        
        return savedTickets;
    }
    
    /**
     * Must be paired with decrementActive for the same type so that the per-type counts stay
     * balanced.
     */
    public static void incrementActive(int type) {
        activeCount++;
        
        switch (type) {
            case 0:
            case 4:
                typeZeroCount++;
                break;
            case 1:
                typeOneCount++;
                break;
            default:
                break;
        }
    }
    
    public static int getLevel() {
        return level;
    }
    
    /**
     * QuestManager is notified before the counts change. Only activeCount is floored at 0; the
     * per-type counters decrease without a guard.
     */
    public static void decrementActive(int type) {
        QuestManager.notifyInt(type);
        
        activeCount = Math.max(activeCount - 1, 0);
        switch (type) {
            case 0:
            case 4:
                typeZeroCount--;
                break;
            case 1:
                typeOneCount--;
                break;
            default:
                break;
        }
    }
    
    /**
     * Changes only through reset, loadFromSave and syncPeakLevel.
     */
    public static int getPeakLevel() {
        return peakLevel;
    }
    
    /**
     * Can push either timer to zero or below; the next refreshLevelBracket then processes the
     * expiry.
     */
    public static void subtractTime(int amount) {
        refillTimerA -= amount;
        refillTimerB -= amount;
    }
    
    public static void syncPeakLevel() {
        peakLevel = level;
    }
    
    /**
     * Does nothing, and the amount is lost, until the profile is ready. The first call seeds the
     * total from the "XP" condition's threshold if reached, or from 0. Every later call adds to it
     * and starts a new sync task.
     */
    public static void addXpTotal(int amount) {
        if (ProfileManager.isReady()) {
            if (xpTotal == -1) {
                Condition condition = ProfileManager.findCondition("XP");
                if (condition.reached) {
                    xpTotal = condition.threshold;
                } else {
                    xpTotal = 0;
                }
            }
            xpTotal += amount;
            ProfileManager.createSyncTask("XP", xpTotal).start();
        }
    }
    
    /**
     * Timer A drives type 1 (rides) and timer B drives type 0 (trash), each only when canUseType
     * allows it. A timer at -250000 with two drawn delays of 150000 takes two rounds: it reaches
     * 50000, so two rides start. Drawing a fresh delay when the type is no longer allowed ends the
     * loop.
     */
    public static void refreshLevelBracket() {
        int ratio = 0;
        
        if (canUseType(1) && !StateInGame.newGame) {
            refillTimerA -= (int)Main.effectiveDelta;
            int attempts = 0;
            do {
                if (refillTimerA > 0) {
                    break;
                }
                if (canUseType(1)) {
                    consumeItems(1, 1);
                    addRefillTimerA();
                } else {
                    refillTimerA = randomRefillDelay();
                }
            } while (++attempts <= 10);
            
            // Still not settled after 11 rounds: start a fresh timer
            if (attempts > 10) {
                refillTimerA = randomRefillDelay();
            }
        }
        
        if (canUseType(0) && !StateInGame.newGame) {
            refillTimerB -= (int)Main.effectiveDelta;
            int attempts = 0;
            do {
                if (refillTimerB > 0) {
                    break;
                }
                if (canUseType(0)) {
                    consumeItems(1, 0);
                    addRefillTimerB();
                } else {
                    refillTimerB = randomRefillDelay();
                }
            } while (++attempts <= 10);
            
            if (attempts > 10) {
                refillTimerB = randomRefillDelay();
            }
        }
        
        // A type 1 handyman session forces bracket 8 and skips the scoring entirely.
        if (HandymanManager.isFeatureActive() && HandymanManager.isSessionActive() &&
        HandymanManager.getActiveHandyman().type == 1) {
            ratio = 8;
        } else {
            // The score rises as the nurture split nears even. For example, a bonus of 3 and a
            // rate of 1 give 0.75, which is 0.25 from 0.5 and scores 60.
            float bonus = HandymanSettings.nurtureBonus;
            float f = computeRatio(bonus, HandymanSettings.nurtureRate);
            f = Math.abs(f - 0.5F);
            if (f <= 0.05F) {
                ratio = 100;
            } else if (f <= 0.1F) {
                ratio = 85;
            } else if (f <= 0.2F) {
                ratio = 70;
            } else if (f <= 0.3F) {
                ratio = 60;
            } else if (f <= 0.4F) {
                ratio = 50;
            } else {
                ratio = 40;
            }
            
            // Adds the obstacle penalty and 10 points off for each type 0 or 4 item. There is no
            // lower clamp, so the score can go negative.
            ratio += computeScoreBonus() + typeZeroCount * -10;
            
            int count = 0;
            for (int i = 0; i < StateInGame.getPersonCount(); i++) {
                StaffBuilding building = StateInGame.getPerson(i);
                Coaster coaster = building.redrawFootprint();
                if (building.isCompleted()) {
                    count += coaster.cars;
                }
            }
            
            ratio = Math.min(ratio, 100);
            
            // Each coaster car of a completed building lowers the bracket by one, down to 0. A
            // score of 60 matches index 3, and one car gives bracket 2, a multiplier of 0.08. A
            // negative score matches no threshold and falls back to 7 minus cars.
            int bracket = Math.max(0, 7 - count);
            for (int i = 0; i < 8; i++) {
                if (ratio >= scoreThresholds[i]) {
                    bracket = Math.max(0, i - count);
                    break;
                }
            }
            
            ratio = bracket;
        }
        
        levelBracket = ratio;
        multiplier = scaleFactors[ratio];
        // 0x1000000 is 256 in 16.16 fixed point and musicVolume is shifted into the same form, so
        // the volume is musicVolume/256; 255 gives just under 1.0. muteVolumes zeroes the
        // volumes, which silences music on the next refresh.
        MusicManager.setVolume(FixedPoint.fixedDiv(musicVolume * 65536, 0x1000000));
    }
    
    /**
     * Works like addXpTotal, but against the "MONEY" condition.
     */
    public static void addMoneyTotal(int amount) {
        if (ProfileManager.isReady()) {
            if (moneyTotal == -1) {
                Condition condition = ProfileManager.findCondition("MONEY");
                if (condition.reached) {
                    moneyTotal = condition.threshold;
                } else {
                    moneyTotal = 0;
                }
            }
            moneyTotal += amount;
            ProfileManager.createSyncTask("MONEY", moneyTotal).start();
        }
    }
    
    /**
     * Requires canRefill and a tier of at least the type. Types 0 and 4 must also be below the
     * count limit; type 1 must be below it and have at least one ride. Any other type passes.
     */
    private static boolean canUseType(int type) {
        boolean result = false;
        if (canRefill && unlockTier >= type) {
            switch (type) {
                case 0:
                case 4:
                    result = true;
                    if (typeZeroCount >= randomCountLimit()) {
                        result = false;
                    }
                    break;
                case 1:
                    result = true;
                    if (typeOneCount >= randomCountLimit() || Ride.getCount() <= 0) {
                        result = false;
                    }
                    break;
                default:
                    result = true;
                    break;
            }
        }
        
        return result;
    }
    
    /**
     * At most four messages are collected: balance, obstacles, type 0 items and completed
     * buildings. With no persons the last is skipped, so persons + 3 slots always suffice. The
     * result is copied into an array of exact size.
     */
    public static String[] getStatusMessages() {
        String contents[] = new String[StateInGame.getPersonCount() + 3];
        int count = 0;
        
        float bonus = HandymanSettings.workingHandymen;
        float f = computeRatio(bonus, HandymanSettings.idleHandymen);
        
        // A share between 0.4 and 0.6 adds no balance message.
        if (f > 0.6F) {
            contents[0] = StringTable.lookup(2490371);
            count = 1;
        } else if (f < 0.4F) {
            contents[0] = StringTable.lookup(2490370);
            count = 1;
        }
        
        if (computeScoreBonus() < 0) {
            contents[count] = StringTable.lookup(2490379);
            count++;
        }
        
        // This is true exactly when typeZeroCount is above zero.
        if (typeZeroCount * -10 < 0) {
            contents[count] = StringTable.lookup(2490378);
            count++;
        }
        
        int bracketCount = 0;
        String nameA = "";
        String nameB = "";
        for (int i = 0; i < StateInGame.getPersonCount(); i++) {
            StaffBuilding building = StateInGame.getPerson(i);
            Coaster coaster = building.redrawFootprint();
            if (building.isCompleted()) {
                bracketCount++;
                if (bracketCount == 1) {
                    nameA = StringTable.lookup(coaster.nameId);
                } else if (bracketCount == 2) {
                    nameB = StringTable.lookup(coaster.nameId);
                }
            }
        }
        
        // One or two completed buildings are named in the message; three or more use a general
        // message.
        if (bracketCount == 1) {
            contents[count] = GameUtils.replaceFirstPlaceholder(StringTable.lookup(2490375), nameA);
            count++;
        } else if (bracketCount == 2) {
            contents[count] = GameUtils.replacePlaceholders2(StringTable.lookup(2490376), nameA, nameB);
            count++;
        } else if (bracketCount >= 3) {
            contents[count] = StringTable.lookup(2490377);
            count++;
        }
        
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = contents[i];
            contents[i] = null;
        }
        
        return result;
    }
    
    /**
     * Only levelBracket is set. multiplier keeps its old value until refreshLevelBracket runs.
     */
    public static void setMaxBracket() {
        if (HandymanManager.isFeatureActive() && HandymanManager.isSessionActive() && HandymanManager.getActiveHandyman().type == 1) {
            levelBracket = 8;
        }
    }
    
    public static void refreshBracket() {
        if (HandymanManager.isFeatureActive() && HandymanManager.isSessionActive() && HandymanManager.getActiveHandyman().type == 1) {
            setMaxBracket();
        }
    }
    
    public static int countActiveItems() {
        int count = 0;
        for (int i = 0; i < GameMap.themeSlots.length; i++) {
            if (GameMap.themeSlots[i].isActive()) {
                count++;
            }
        }
        
        return count;
    }
    
    /**
     * Must be paired with restoreVolumes: a second mute before a restore saves the zeros and loses
     * the earlier volumes.
     */
    public static void muteVolumes() {
        if (!isLocked) {
            savedMusicVolume = musicVolume;
            musicVolume = 0;
            savedSoundVolume = soundVolume;
            soundVolume = 0;
        }
    }
    
    public static void restoreVolumes() {
        if (!isLocked) {
            musicVolume = savedMusicVolume;
            soundVolume = savedSoundVolume;
        }
    }
    
    /**
     * Only sets flags to true; clearing them is left to reset.
     */
    private static void applyLevelUnlocks() {
        if (level >= 5) {
            fifthLevelUnlocked = true;
        }
        if (level >= 3) {
            thirdLevelFlag = true;
            thirdLevelUnlocked = true;
        }
        if (level >= 6 || TutorialScript.persistentVars[10] == 1) {
            newPlayerMode = false;
        }
    }
    
    private static void addRefillTimerA() {
        refillTimerA += randomRefillDelay();
    }
    
    private static void addRefillTimerB() {
        refillTimerB += randomRefillDelay();
    }
    
    private static int randomRefillDelay() {
        return GameUtils.randomInt(60, 180) * 1000;
    }
    
    /**
     * Half of updateCount plus one, rounded away from zero: 4 gives 2.5, which becomes 3.
     */
    private static int randomCountLimit() {
        return (int)GameUtils.roundAwayFromZero((float)(Territory.updateCount + 1) / 2.0F);
    }
    
    /**
     * No penalty up to 5 obstacles, then -2 for each one beyond that. For example, 12 obstacles
     * give -14, and the clamp limits the penalty to -200.
     */
    private static int computeScoreBonus() {
        return GameUtils.clampInt(Obstacle.activeCount - 5, 0, 100) * -2;
    }
}
