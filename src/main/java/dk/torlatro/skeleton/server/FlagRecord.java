/*
 * Holds two boolean flags and a count as public fields.
 */
package dk.torlatro.skeleton.server;

public final class FlagRecord {
    public boolean isEnabled;
    public boolean isLocked;
    public int count;
}
