package dk.torlatro.skeleton.server;

/**
 * Simple key-value pair.
 */
public final class KeyValuePair {
    /**
     * Both fields stay null until a caller assigns them.
     */
    public String key;
    public String entityId;
}
