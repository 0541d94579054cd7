package dk.torlatro.skeleton.server;

/**
 * Mutable holder with public fields; a new instance has both at 0.
 */
public final class GridPosition {
    public int gridX;
    public int gridY;
}
