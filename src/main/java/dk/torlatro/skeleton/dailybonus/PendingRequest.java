package dk.torlatro.skeleton.dailybonus;

/**
 * A message waiting in {@link DailyBonusManager}'s queue until the screen is
 * free.
 */
public final class PendingRequest {
    /**
     * Set by enqueueBonus: pageName holds the message text and pageIndex the icon id.
     */
    public String pageName;
    public int pageIndex;
}
