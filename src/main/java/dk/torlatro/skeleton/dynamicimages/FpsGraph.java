/*
 * Sets up a graph inset by borderSize on every side, spanning 5 x-units and 60 y-units, with one
 * 300-point red series labelled FPS and no outline.
 */
package dk.torlatro.skeleton.dynamicimages;

public final class FpsGraph extends Graph {

    public FpsGraph(int seconds, int y, int width, int height, int borderSize, boolean smoothEdges) {
        smooth = smoothEdges;
        super.setup(0 + borderSize, y + borderSize, width - borderSize * 2, height - borderSize * 2, 5.0, 60.0);
        GraphSeries s;
        s = new GraphSeries(300);
        s.lineColor = 0xff0000;
        s.outlineWidth = 0.0f;
        s.label = "FPS";
        addSeries(s);
    }
}
