/*
 * Holds an x and y integer coordinate pair as public fields.
 */
package dk.torlatro.skeleton.server;

public final class GridPoint {
    public int x;
    public int y;
}
