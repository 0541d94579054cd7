package dk.torlatro.skeleton.dailybonus;

/**
 * One reward flying from a world point to its HUD anchor in EffectQueue: the sprite, where it
 * starts and lands, how far the flight is, and what is granted when it lands.
 */
public final class EffectEntry {

    public int spriteId;
    public float anchorX;
    public float anchorY;
    public float x;
    public float y;
    /** Milliseconds flown so far; clamped to duration. */
    public int elapsed;
    public int duration;
    /** 2 cash (header), 1 XP (footer), 3 super tickets (prompt). */
    public int kind;
    public int value;
    /** The instance id the reward came from. */
    public int tag;
}
