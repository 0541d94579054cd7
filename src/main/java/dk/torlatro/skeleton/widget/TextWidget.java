package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GestureTracker;

/**
 * Shows one string wrapped within the widget bounds; a null text draws nothing.
 */
public class TextWidget extends Widget {
	protected String text;
	protected int padding = 0;
	protected int fontId = 0;
	protected int offset = 0;
	protected boolean centered = true;

	public TextWidget(int x, int y, int w, int h, int padding, String text, int fontId) {
		super(x, y, w, h);
		this.text = text;
		this.padding = padding;
		this.fontId = fontId;
	}

	/** Replaces the displayed text with the string of the given id. */
	public void setTextId(int ev) {
		this.text = StringTable.lookup(ev);
	}

	/** Replaces the displayed text. */
	public final void setText(String txt) {
		this.text = txt;
	}

	/** Maps an unhandled result to a touch result when the touch lies inside this widget. */
	@Override
	public int tick() {
		int n = super.tick();
		int px = getAbsoluteX();
		int py = getAbsoluteY();
		int w = getWidth();
		int h = getHeight();
		// Only the result 16777214 is replaced; any other value from super.tick() passes through
		// unchanged.
		if (n == 16777214) {
			// The rectangle is given as left, top, right, bottom in absolute coordinates. The
			// active-touch test runs first, so it wins when both gestures lie inside.
			if (GestureTracker.isActiveTouchInside(px, py, px + w, py + h)) {
				n = colors[0];
			} else if (GestureTracker.isTwoFingerInside(px, py, px + w, py + h)) {
				n = colors[1];
			}
		}
		return n;
	}

	/** Sets whether the text is centered. */
	public final void setCentered(boolean centered) {
		this.centered = centered;
	}

	/** Draws the text. */
	@Override
	public void update() {
		// With null text, children from super.update() and the debug outline are skipped too.
		if (text != null) {
			MenuRenderer.drawWrappedText(text, fontId, getAbsoluteX(), getAbsoluteY(), getWidth(), getHeight(), padding, offset, centered);
			super.update();
			if (debug) {
				Canvas2.drawRect(getAbsoluteX(), getAbsoluteY(), getWidth(), getHeight());
			}
		}
	}

	/** Returns the current text. */
	public final String getText() {
		return text;
	}

	/** Sets the text offset. */
	public final void setOffset(int n) {
		this.offset = n;
	}

	/** Returns the font id. */
	public final int getFont() {
		return fontId;
	}

	/** Returns the padding. */
	public final int getPadding() {
		return this.padding;
	}

	/** Returns the height of the wrapped text. */
	public int getTextHeight() {
		// Null text has a height of 0.
		if (text != null) {
			return MenuRenderer.wrappedHeight(text, fontId, getWidth(), padding);
		}
		return 0;
	}

	/** Measures the text with its font. */
	public final int getTextWidth() {
		if (text != null) {
			return DebugFont.stringWidth(text, fontId);
		}
		return 0;
	}
}
