/*
 * Plain mutable holder of a point and whether it is active.
 */
package dk.torlatro.skeleton.attractions;

public final class Position {
    public int x;
    public int y;
    public boolean active;
}
