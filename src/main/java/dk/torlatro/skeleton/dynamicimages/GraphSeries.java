/*
 * Holds one chart line's styling and its points in a fixed-capacity RingBuffer.
 */
package dk.torlatro.skeleton.dynamicimages;

public final class GraphSeries {

    public String label;
    public int labelWidth;
    public int lineColor;
    public int fillColor;
    public float outlineWidth;
    public float lineWidth;
    public RingBuffer buffer;
    public float scale;

    public GraphSeries(int buffersize) {
        lineColor = 0xff0000;
        fillColor = 0xffffff;
        outlineWidth = 2.0f;
        lineWidth = 1.0f;
        buffer = new RingBuffer(buffersize);
        scale = 1.0f;
    }

    public final void addPoint(DataPoint newPoint) {
        RingBuffer buffer = this.buffer;
        // size grows until it reaches capacity and then stays there, while head wraps around. For
        // example, with capacity 3, a fourth point overwrites slot 0 and leaves head at 1.
        buffer.size = Math.min(buffer.size + 1, buffer.items.length);
        buffer.items[buffer.head] = newPoint;
        buffer.head++;
        // wrap the write position around the end of the buffer
        while (buffer.head >= buffer.items.length) {
            buffer.head -= buffer.items.length;
        }
    }
}
