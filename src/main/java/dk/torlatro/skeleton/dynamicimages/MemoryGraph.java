/*
 * Builds a graph with four 120-point series for used memory, free memory, anim size and anim
 * count. It spans 120 x-units and 32 y-units and keeps each series' index for later addPoint
 * calls.
 */
package dk.torlatro.skeleton.dynamicimages;

import dk.torlatro.timing.FrameClock;

public final class MemoryGraph extends Graph {

    /**
     * These fields hold the indexes returned by addSeries, and they stay at -1 only until the
     * constructor has run.
     */
    public int usedSeries = -1;
    public int freeSeries = -1;
    public int animsSeries = -1;
    public int animCountSeries = -1;
    public long lastTime;
    /**
     * This field is static, so every new MemoryGraph resets it to -1 for all instances.
     */
    public static double lastSample;

    public MemoryGraph(int seconds, int y, int width, int height, int borderSize, boolean smoothEdges) {
        smooth = smoothEdges;
        lastSample = -1;
        super.setup(0 + borderSize, y + borderSize, width - borderSize * 2, height - borderSize * 2, 120.0, 32.0);
        GraphSeries s = new GraphSeries(120);
        s.lineColor = 0x00ff00;
        s.fillColor = 0xffffff;
        s.lineWidth = 1;
        s.outlineWidth = 0.0f;
        s.label = "Mem Used MB";
        usedSeries = addSeries(s);

        s = new GraphSeries(120);
        s.lineColor = 0x0000ff;
        s.fillColor = 0xffffff;
        s.lineWidth = 1;
        s.outlineWidth = 0.0f;
        s.label = "Mem Free MB";
        freeSeries = addSeries(s);

        s = new GraphSeries(120);
        s.lineColor = 0xff0000;
        s.fillColor = 0xffffff;
        s.lineWidth = 1;
        s.outlineWidth = 0.0f;
        s.label = "Anims MB";
        animsSeries = addSeries(s);

        s = new GraphSeries(120);
        s.lineColor = 0x00ffff;
        s.fillColor = 0xffffff;
        s.lineWidth = 1;
        s.outlineWidth = 0.0f;
        s.label = "Anim Count";
        animCountSeries = addSeries(s);

        // The frame clock's elapsed value is recorded at construction time.
        lastTime = FrameClock.getElapsed();
    }

    @Override
    public final String formatValue(double value) {
        return super.formatValue(value);
    }
}
