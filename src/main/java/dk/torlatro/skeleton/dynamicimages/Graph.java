/*
 * Draws one or more GraphSeries as line charts inside a rectangle on Canvas2. setup must run
 * first, because it creates the series list that addSeries and draw use and discards any series
 * added earlier. draw paints the background, the scale labels, the gridlines and a legend, then
 * calls drawLines. drawLines maps every buffered DataPoint through xToPixel and yToPixel. The
 * smooth flag switches the y mapping from linear to quadratic.
 */
package dk.torlatro.skeleton.dynamicimages;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.scene.ObjectList;

public class Graph {

    public ObjectList series;
    double originX;
    double originY;
    double width;
    double height;
    double xRange;
    double yRange;
    public double xMin;
    boolean smooth;
    int decimals = 1;

    /**
     * The point x == xMin falls on the right edge and each xRange below it moves one width to the
     * left. For example, with originX 10, width 100, xRange 5 and xMin 0, the point x = -2.5 maps
     * to 60.
     */
    private double xToPixel(double x) {

        double delta = x - xMin;

        return originX + width + delta / xRange * width;
    }

    private void drawLines() {

        // This first pass draws a thicker band in fillColor, only for series whose outlineWidth is
        // positive, so that the coloured line drawn in the second pass sits on top of it.
        for (int j = 0; j < series.size(); j++) {
            GraphSeries s = getSeries(j);

            if (s.outlineWidth > 0) {
                double lastX = originX;
                double lastY = originY;

                Canvas2.setColor(s.fillColor);
                for (int f = 0; f < s.buffer.size; f++) {
                    DataPoint dp = (DataPoint) s.buffer.get(f);

                    double newX = xToPixel(dp.x);
                    double newY = yToPixel(dp.y);

                    // The first point only sets the starting position, so no segment is drawn from
                    // the graph origin.
                    if (f > 0) {
                        GraphicsHelper.drawThickLine((int) lastX, (int) lastY, (int) newX, (int) newY, s.outlineWidth);
                    }

                    lastX = newX;
                    lastY = newY;
                }
            }
        }

        for (int j = 0; j < series.size(); j++) {
            GraphSeries s = getSeries(j);

            double lastX = originX;
            double lastY = originY;

            Canvas2.setColor(s.lineColor);

            for (int f = 0; f < s.buffer.size; f++) {
                DataPoint dp = (DataPoint) s.buffer.get(f);

                double newX = xToPixel(dp.x);
                double newY = yToPixel(dp.y * s.scale);

                if (f > 0) {
                    GraphicsHelper.drawThickLine((int) lastX, (int) lastY, (int) newX, (int) newY, s.lineWidth);
                }

                lastX = newX;
                lastY = newY;
            }
        }
    }

    private double yToPixel(double y) {
        double ret = 0d;

        // In smooth mode, y = 0 still maps to the bottom and yRange to the top, but the curve
        // spreads low values out. For example, with height 100, originY 20 and yRange 60, y = 30
        // maps to 45 instead of the linear 70.
        if (smooth) {
            double normY = (y) / yRange;
            ret = (1.0 - normY) * (1.0 - normY) * height + originY;
        } else {
            ret = originY + height - (y) / yRange * height;
        }

        return ret;
    }

    public final int addSeries(GraphSeries s) {
        series.add(s);
        return series.size() - 1;
    }

    public final GraphSeries getSeries(int index) {
        return (GraphSeries) series.get(index);
    }

    public String formatValue(double value) {
        return GameUtils.formatDecimal((float) value, decimals, 2, 1);
    }

    public final void draw() {
        double bottomY = 0d;
        double midY = 0d;

        Canvas2.setColor(0x000000);
        // The black fill is inset by one pixel so that the white border drawn afterwards stays
        // visible.
        Canvas2.fillRect((int) originX + 1, (int) originY + 1, (int) width - 2, (int) height - 2);

        bottomY = this.yRange;
        Canvas2.drawString((int) originX, (int) originY, formatValue(bottomY), 0);

        Canvas2.setColor(0xffffff);
        Canvas2.drawRect((int) originX, (int) originY, (int) width, (int) height);

        midY = yToPixel(yRange / 2);
        Canvas2.setColor(0x777777);
        Canvas2.drawLine((int) originX, (int) midY, (int) (originX + width), (int) midY);

        Canvas2.drawString((int) originX, (int) midY, formatValue(yRange / 2), 0);

        if (smooth) {
            // The extra gridline at yRange / 8 marks the bottom part of the range, which smooth
            // mode stretches.
            midY = yToPixel(yRange / 8);
            Canvas2.setColor(0x777777);
            Canvas2.drawLine((int) originX, (int) midY, (int) (originX + width), (int) midY);

            Canvas2.drawString((int) originX, (int) midY, formatValue(yRange / 8), 0);
        }

        int labelX = (int) (originX + width);

        for (int f = 0; f < series.size(); f++) {

            GraphSeries s = getSeries(f);

            if (s.buffer.size > 0) {

                DataPoint p = (DataPoint) s.buffer.get(0);

                String value = s.label + ":" + formatValue(p.y);

                // labelWidth only ever grows, so a legend box keeps the widest value seen so far
                // and does not shrink when the number gets shorter.
                s.labelWidth = Math.max(s.labelWidth, DebugFont.stringWidth(value, 0));

                int labelY = (int) (originY + height);

                Canvas2.setColor(s.lineColor);
                Canvas2.drawRect(labelX - s.labelWidth, labelY, s.labelWidth, DebugFont.lineHeights[0]);
                Canvas2.drawString(labelX - s.labelWidth, labelY, value, 0);

                // Legend boxes are placed right to left from the right edge, with a gap of one
                // line height between them.
                labelX -= s.labelWidth + DebugFont.lineHeights[0];
            }

        }

        drawLines();

    }

    public final void setup(int x, int y, int width, int height, double xRange, double yRange) {
        this.series = new ObjectList();
        this.originX = (float) x;
        this.originY = (float) y;
        this.width = (float) width;
        this.height = (float) height;
        this.xRange = xRange;
        this.yRange = yRange;
        this.decimals = 1;
    }
}
