package dk.torlatro.skeleton.dynamicimages;

/**
 * Mutable x and y pair stored in a series ring buffer and drawn by Graph.
 */
public final class DataPoint {

    /**
     * X value of datapoint
     */
    public double x;
    /**
     * Y value of datapoint
     */
    public double y;

    public DataPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
