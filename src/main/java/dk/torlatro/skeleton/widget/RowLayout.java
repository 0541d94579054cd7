/*
 * Arranges child widgets in side-by-side vertical stacks. Each stack is an ObjectList in rows, and
 * a matching Rect3 in rowMetrics holds its x, y, width and height. addToRow adds a child and grows
 * its stack's metrics. layoutRows recomputes every metric from the children and, when autoFit is
 * set, resizes the widget to fit. It then spreads the spare width evenly around the stacks and the
 * spare height evenly between each stack's children.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.scene.ObjectList;

public final class RowLayout extends Widget {

    ObjectList rows;
    ObjectList rowMetrics;
    int columnGap;
    int padding;
    boolean autoFit;

    /**
     * Creates rowCount empty stacks with zeroed metrics; the gap defaults to MenuRenderer.PADDING
     * and padding to 0.
     */
    public RowLayout(final boolean vertical, final int rowCount, final int x, final int y, final int width, final int height) {
        super(x, y, width, height);
        this.autoFit = false;
        this.rows = new ObjectList(rowCount);
        this.rowMetrics = new ObjectList(rowCount);
        this.columnGap = MenuRenderer.PADDING;
        this.padding = 0;
        this.autoFit = false;
        for (int i = 0; i < rowCount; ++i) {
            this.rows.add((Object) new ObjectList());
            this.rowMetrics.add(new Rect3(0, 0, 0, 0));
        }
    }

    private ObjectList getRow(final int n) {
        return (ObjectList)this.rows.get(n);
    }

    private int getRowSize(final int n) {
        return this.getRow(n).size();
    }

    private Rect3 getMetrics(final int n) {
        return (Rect3)this.rowMetrics.get(n);
    }

    private Widget getRowItem(final int n, final int n2) {
        return (Widget)this.getRow(n).get(n2);
    }

    /**
     * Height of the tallest stack in the metrics, or 0 when there are no stacks.
     */
    public final int maxHeight() {
        int n = 0;
        for (int i = 0; i < this.rows.size(); ++i) {
            if (n < this.getMetrics(i).height) {
                n = this.getMetrics(i).height;
            }
        }
        return n;
    }

    /**
     * Sum of the stack widths, without any gaps.
     */
    public final int totalWidth() {
        int n = 0;
        for (int i = 0; i < this.rows.size(); ++i) {
            n += this.getMetrics(i).width;
        }
        return n;
    }

    /**
     * A stack's height is padding, plus each child's height and padding, plus twice padding, so
     * padding 4 with two children of 20 gives 60. Its width is that of the widest child.
     */
    public final void layoutRows() {
        for (int i = 0; i < this.rows.size(); ++i) {
            final Rect3 metrics;
            (metrics = this.getMetrics(i)).width = 0;
            metrics.height = this.padding;
            for (int j = 0; j < this.getRowSize(i); ++j) {
                final Widget widget;
                if ((widget = this.getRowItem(i, j)).getWidth() > metrics.width) {
                    metrics.width = widget.getWidth();
                }
                final int height = metrics.height;
                int height2 = widget.getHeight();
                height2 = this.padding + height2;
                metrics.height = height2 + height;
            }
            metrics.height += this.padding << 1;
        }
        if (this.autoFit) {
            this.setWidth(this.totalWidth());
            this.setHeight(this.maxHeight());
        }
        for (int k = 0; k < this.rows.size(); ++k) {
            final Rect3 metrics2;
            (metrics2 = this.getMetrics(k)).x = (this.getWidth() - this.totalWidth()) / (this.rows.size() + 1);
            if (k == 0) {
                metrics2.x += 0;
            }
            else {
                final Rect3 metrics3 = metrics2;
                final int left = metrics3.x;
                metrics3.x = left + this.getMetrics(k - 1).x + this.getMetrics(k - 1).width;
            }
            // The spare height is split into child count + 1 gaps, and children are placed from
            // the metrics y plus one gap.
            final int n = (this.getHeight() - metrics2.height) / (this.getRowSize(k) + 1);
            int n2 = metrics2.y + n;
            for (int l = 0; l < this.getRowSize(k); ++l) {
                final Widget item = this.getRowItem(k, l);
                // The shift binds after the subtraction, so the child is offset by half the
                // leftover width and centered in the stack.
                final int n3 = metrics2.x + (metrics2.width - item.getWidth() >> 1);
                final int n4 = n2;
                item.setPositionFromAnchor(n3, n4);
                n2 = n4 + item.getHeight() + n;
            }
        }
    }

    /**
     * Grows the stack's width to fit the child and its height by the child's height alone.
     * layoutRows later recomputes both with padding and positions the child.
     */
    public final void addToRow(final int n, final Widget widget, final boolean b) {
        final Rect3 metrics;
        if ((metrics = this.getMetrics(n)).width < widget.getWidth()) {
            metrics.width = widget.getWidth();
        }
        metrics.height += widget.getHeight();
        super.addChild(widget);
        this.getRow(n).add(widget);
    }

    /**
     * Clears each stack and drops the lists before the base class disposes.
     */
    @Override
    public final void dispose() {
        for (int i = 0; i < this.rows.size(); ++i) {
            ((ObjectList)this.rows.get(i)).clear();
            this.rows.set(i, null);
        }
        this.rows = null;
        this.rowMetrics.clear();
        this.rowMetrics = null;
        super.dispose();
    }

    @Override
    public final void update() {
        super.update();
    }
}
