package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.Main;

/**
 * Horizontal ticker: children sit in a row with a gap of half the panel width and scroll left
 * after a start delay, wrapping to the right edge.
 */
public final class ScrollPanel extends Widget {
    private float decelRate;
    private float boostTimer;
    private boolean scrolling;

    /** Horizontal offset applied to scrolling content. */
    private float scrollOffset;

    private ObjectList entries;

    public ScrollPanel(int x, int y, int w, int h) {
        super(x, y, w, h);
        // Scroll speed before Dimens.textScale: at scale 1 and a delta of 20, the offset moves 50 * 20
        // / 1000 = 1 pixel.
        this.decelRate = 50.0f;
        // Start delay, counted down by clampedDelta / 1000 each tick.
        this.boostTimer = 1.5f;
        this.scrolling = true;
        this.scrollOffset = 0.0f;
        this.entries = new ObjectList();
    }

    /** Returns the child at the given index. */
    public final Widget getEntry(int idx) {
        return (Widget) this.entries.get(idx);
    }

    /** Releases resources held by this widget. */
    @Override
    public final void dispose() {
        this.entries.clear();
        this.entries = null;
        super.dispose();
    }

    /** Updates the scroll offset. */
    public final void setScrollOffset(float offset) {
        this.scrollOffset = offset;
    }

    /** Appends a child widget to this panel. */
    public final void addChild(Widget child, boolean recalcScroll) {
        this.entries.add(child);
        // Kept both in entries, for layout order, and in the parent's children.
        super.addChild(child);
        if (recalcScroll) {
            drawBackground();
        }
    }

    /** Appends a text label to this panel; the link is only kept for non-empty text. */
    public final void addLabel(String text, int fontId, String linkUrl, boolean relayout) {
        String url = null;
        // Null or empty text drops the link, so such a label never opens a URL.
        if (text != null && text.length() != 0) {
            url = linkUrl;
        }
        // The label is sized to its text width and one line height of its font.
        int width = DebugFont.stringWidth(text, fontId);
        int height = DebugFont.lineHeights[fontId];
        LinkWidget labelWidget = new LinkWidget(0, 0, width, height, 0, text, fontId, url);
        labelWidget.setCentered(true);
        labelWidget.setOffset(0);
        this.addChild(labelWidget, relayout);
    }

    /** Advances the scrolling after the start delay and wraps it around. */
    @Override
    public final int tick() {
        if (this.boostTimer > 0.0f) {
            this.boostTimer -= (Main.clampedDelta / 1000.0f);
        }
        // Layout runs every tick so the children follow the current scrollOffset.
        int totalW = this.drawBackground();
        if (this.boostTimer <= 0.0f && this.scrolling) {
            // Clamped so the countdown stays at zero once scrolling has begun.
            this.boostTimer = 0.0f;
            this.scrollOffset -= (Dimens.textScale * this.decelRate * Main.clampedDelta / 1000.0f);
        }
        // Wraps once the whole row has passed the left edge: with width 200 and a row of 500, an
        // offset below -500 resets to 200.
        if (this.scrolling && this.scrollOffset < (float)(-totalW)) {
            this.scrollOffset = (float) this.getWidth();
        }
        return super.tick();
    }

    /** Enables or disables infinite horizontal scrolling. */
    public final void setScrolling(boolean enabled) {
        this.scrolling = enabled;
        if (enabled) {
            // Enabling restarts both the delay and the offset.
            this.drawForeground();
        } else {
            this.scrollOffset = 0.0f;
            this.boostTimer = 0.0f;
        }
    }

    /** Draws the children, clipped while scrolling. */
    @Override
    public final void update() {
        if (this.scrolling) {
            // Clips to the panel's horizontal span over the full screen height; released after the
            // children draw.
            MenuRenderer.drawClipped(this.getOriginX(), 0, this.getWidth(), Canvas2.height);
        }
        super.update();
        if (this.scrolling) {
            MenuRenderer.releaseClip();
        }
    }

    /** Positions the children along the scroll offset and returns their total width. */
    public final int drawBackground() {
        int currentX = 0;
        for (int i = 0; i < this.entries.size(); i++) {
            Widget w = (Widget) this.entries.get(i);
            w.setPositionFromAnchor((int) this.scrollOffset + currentX,
                    this.getHeight() - w.getHeight() >> 1);
            currentX += w.getWidth();
            if (i < this.entries.size() - 1) {
                // The gap goes only between children: widths 80 and 60 in a 200-wide panel total
                // 80 + 100 + 60 = 240.
                currentX += this.getWidth() >> 1;
            }
            // Hidden only when lying wholly outside 0 to width.
            w.setVisible(w.getLeft() <= this.getWidth() && w.getRight() >= 0);
        }
        return currentX;
    }

    /** Recalculates whether scrolling is required. */
    public final void updateScrollable() {
        int totalW = this.drawBackground();
        // Scrolls only when the row is wider than the panel.
        this.setScrolling(totalW > this.getWidth());
    }

    /** Resets the scroll offset and, while scrolling, the start delay. */
    public final void drawForeground() {
        if (this.scrolling) {
            this.boostTimer = 1.5f;
        }
        this.scrollOffset = 0.0f;
    }

    /** Removes and disposes all child widgets. */
    public final void removeAll() {
        // Runs backwards so removeAt does not shift unvisited indexes; getEntry must read before
        // the entry is removed.
        for (int i = this.entries.size() - 1; i >= 0; --i) {
            Widget child = this.getEntry(i);
            this.entries.removeAt(i);
            this.detachChild(child);
            child.dispose();
        }
    }
}
