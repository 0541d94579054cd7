/*
 * Holds a minimum, a maximum and a label as public fields.
 */
package dk.torlatro.skeleton.server;

public final class RangeRecord {
    public int minValue;
    public int maxValue;
    public String label;
}
