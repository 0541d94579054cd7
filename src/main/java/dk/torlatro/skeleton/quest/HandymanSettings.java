package dk.torlatro.skeleton.quest;

import dk.torlatro.skeleton.movement.Entity;

public final class HandymanSettings extends Entity {
    public static int restingHandymen = 0;
    public static int workingHandymen = 0;
    public static int idleHandymen = 0;
    public static float nurtureRate = 0.0f;
    public static float nurtureBonus = 0.0f;
    public static boolean enabled = true;
    public static short guestCount = 0;
    public static int maxGuests = 500;

    /**
     * Each new instance resets the shared static counters, enabled and guestCount; nurtureRate,
     * nurtureBonus and maxGuests are left unchanged.
     */
    public HandymanSettings() {
        restingHandymen = 0;
        workingHandymen = 0;
        idleHandymen = 0;
        enabled = true;
        guestCount = (short) 0;
    }
}
