package dk.torlatro.skeleton.server;

/**
 * id starts at 0 and name at null until a caller assigns them.
 */
public final class IdNameRecord {
    public int id;
    public String name;
}
