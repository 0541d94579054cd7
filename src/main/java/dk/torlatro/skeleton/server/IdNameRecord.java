package dk.torlatro.skeleton.server;

/**
 * slot starts at 0 and assignment at null until a caller assigns them.
 */
public final class IdNameRecord {
    public int slot;
    public String assignment;
}
