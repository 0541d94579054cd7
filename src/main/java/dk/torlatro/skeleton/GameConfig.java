package dk.torlatro.skeleton;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.util.LocaleUtil;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.quest.Logger;

public final class GameConfig {

    public static int currentSlot = -1;

    public static boolean active = false;

    public static int touchDelay = 500;

    public static int[] durationTable = {1935, 2142, 1935, 2000, 1935, 2000, 1935, 1935, 2000, 1935, 2000, 1935};

    /**
     * Stays -1 until updateScreenSize copies the canvas size.
     */
    public static int screenWidth = -1;

    public static int screenHeight = -1;

    public static int gameMode = 0;

    public static int currentLevel = 1;

    public static long startTime = 0;

    public static long endTime = 0;

    public static int maxAttempts = 5;

    public static String statusText = "";

    public static String titleText = "";

    public static int totalScore = 0;

    public static int[] levelCosts = {400, 400, 600, 500, 200, 520, 850, 1320, 2310, 3600, 6000, 9000, 14000, 20000, 24960, 2400, 23360, 23040, 23040, 23360, 24000, 24960, 26240, 27840, 29760, 32000, 34560, 37440, 40640, 44160, 52160, 49920, 48000, 46400, 45120, 44160, 43520, 43200, 43200, 43520, 44160, 45120, 46400, 48000, 49920, 52160, 54720, 57600, 60800, 64320, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500};

    public static int[] stepTable = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};

    public static int stepSize = 50;

    public static int stepCount = 0;

    public static int maxValue = 100000;

    public static int bonusCount = 0;

    public static int bonusTotal = 0;

    public static int bonusLimit = 5;

    public static int rewardCount = 0;

    public static int rewardTotal = 0;

    public static int rewardLimit = 5;

    public static int progressCount = 0;

    public static int progressTotal = 0;

    public static int progressLimit = 100;

    public static int retryCount = 0;

    public static int retryLimit = 5;

    public static int retryTotal = 0;

    public static int speedFactor = 2;

    public static int timeout = 5000;

    /**
     * The daily bonus calendar: itemPrices (cash), itemTypes (super tickets) and slotOwners (voucher
     * ride id, -1 for none) are parallel arrays of 29 entries each, indexed by the day; tierByLevel
     * is the cost of restoring a broken streak on that day.
     */
    public static int[] itemPrices = {0, 2000, 3000, 4000, 5000, 6000, 0, 800, 900, 100, 110, 120, 130, 0, 150, 160, 170, 180, 190, 200, 0, 2200, 2300, 2400, 25, 26, 27, 0, 29};
    public static int[] itemTypes = {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 4, 0};
    public static int[] slotOwners = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] tierByLevel = {0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7};
    public static ObjectList eventQueue = new ObjectList();

    public static int itemIndex = 0;

    public static int itemCount = 0;

    public static int selectedIndex = -1;

    public static int itemOffset = 0;

    public static boolean dirty = false;

    public static boolean paused = false;

    public static int[] buffer = new int[50];

    public static int historySize = 0;

    public static String lastError = "";

    public static int opacity = 65;


    /** Multiplies every building and helper timer; StateInGame sets 0 to stop them. */
    public static float speed = 1.0f;

    /** Play time in ms, sent to the server in seconds. */
    public static long difficulty = 0;

    /** The most XP or cash particles one reward spawns. */
    public static int maxParticles = 5;

    /** Extra width, before scaling, of the side panel next to the 340 wide dialogs. */
    public static float sidePanelOffset = 0;

    /**
     * The daily bonus from the theme user: the day (1..28, 0 once taken), its cash (frame), super
     * tickets (tick) and voucher (selectedIndex), whether the streak was broken (muted), whether the
     * screen is due, and the friend invites left (bufferIndex).
     */
    public static int phase = 0;

    public static int frame = 0;

    public static int tick = 0;

    public static boolean muted = false;

    public static boolean dailyBonusReady = false;

    public static boolean ignoreDailyBonus = false;

    public static int bufferIndex = 0;

    /** The server's ConfigKeyValue settings. */
    public static int coins = 0;

    public static int startingCoins = 0;

    public static int initialCash = 0;

    public static int initialSuperTickets = 0;

    public static int streak = 0;

    public static int maxLevel = 0;

    public static int combo = 0;

    public static int nurtureCost = 0;

    public static int nurtureCredits = 0;

    public static int nurtureXp = 0;

    public static int repairCost = 0;

    public static int repairRewardCash = 0;

    public static int repairRewardXp = 0;

    public static int pukeCleanUpRewardCash = 0;

    public static int pukeCleanUpRewardXp = 0;

    /** Super ticket price of each advisor slot (server config HireAdvisorSTCost). */
    public static int[] levelSizes = new int[18];

    /** The friend visits, "friendId,count;...", and the player's own id. */
    public static String playerName = "";

    public static String sessionToken = "";

    /** The last part of the server's version. */
    public static int score = 0;

    public static String superTicketsKey = "super_tickets";

    // Number of times the value can be halved before reaching 1 (integer log2).
    public static int log2(int input) {
        // For example log2(20) is 4; inputs of 1 or less, including zero and negatives, give 0.
        int count = 0;
        int value = input;
        while (value > 1) {
            value >>= 1;
            count++;
        }
        return count;
    }

    // Maps the vector's angle to one of four direction bits (1, 2, 4, 8).
    public static int direction(Vector2 vector) {
        float angle = (float) Math.atan2(vector.y, vector.x);
        float deg = (180.0f * angle) / 3.1415927f;
        // Ranges are half-open: [-45, 45) gives 4, [45, 135) gives 8, [-135, -45) gives 2, the
        // rest 1. A zero vector gives angle 0, hence 4.
        if (deg < -135.0f || deg >= 135.0f) {
            return 1;
        }
        if (deg < -45.0f) {
            return 2;
        }
        return deg < 45.0f ? 4 : 8;
    }

    public static void updateScreenSize() {
        screenWidth = Canvas2.width;
        screenHeight = Canvas2.height;
        // A larger scale shortens the delay: scale 0 gives 500, scale 1 gives 25, and above about
        // 1.05 the result goes below zero.
        touchDelay = (int) (500.0f - Math.max(Logger.getWidthScale(), Logger.getHeightScale()) * 475.0f);
    }

    public static String getCurrentLanguage() {
        return getLanguageCode(LocaleUtil.getCachedLanguage());
    }

    /**
     * Codes outside 0..7 return an empty string.
     */
    public static String getLanguageCode(int language) {
        switch (language) {
            case 0:
                return "en";
            case 1:
                return "fr";
            case 2:
                return "de";
            case 3:
                return "es";
            case 4:
                return "it";
            case 5:
                return "es_co";
            case 6:
                return "pt_br";
            case 7:
                return "nl";
            default:
                return "";
        }
    }
}
