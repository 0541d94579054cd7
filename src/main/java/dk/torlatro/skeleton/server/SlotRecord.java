/*
 * Holds a slot id, a byte state, an x/y position and a level.
 */
package dk.torlatro.skeleton.server;

public final class SlotRecord {
    public int slotId;
    public byte state;
    public int x;
    public int y;
    public int level;
}
