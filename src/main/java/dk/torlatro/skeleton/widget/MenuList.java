package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;

/**
 * Bulleted list: each item is drawn after the placeholder string and wrapped to the width left
 * beside it.
 */
public final class MenuList extends TextWidget {
	int totalHeight;
	public String placeholder;
	public ObjectList items;

	public MenuList(int x, int y, int w, int h, int rp, int fontId) {
		// The list is placed at x,y, and it holds no single text.
		super(x, y, w, h, rp, null, fontId);
		this.placeholder = "-";
		this.items = new ObjectList();
	}

	/** Returns the width of the placeholder drawn before each item. */
	private int getPlaceholderWidth() {
		return DebugFont.stringWidth(placeholder, getFont());
	}

	/** Returns the width left for item text. */
	private int getInnerWidth() {
		// Example: width 200, padding 10 and a placeholder 12 wide leave 200 - 20 - 12 = 168.
		return getWidth() - (padding << 1) - getPlaceholderWidth();
	}

	/** Returns the height of this widget. */
	@Override
	public final int getHeight() {
		return super.getHeight();
	}

	/** Appends a new item to this list. */
	public final int addItem(String text, boolean reflow) {
		MenuEntry item = new MenuEntry();
		item.text = text;
		// Stays 0 until layoutItems runs, so an item added with reflow false draws and measures
		// with zero height.
		item.width = 0;
		items.add(item);
		if (reflow) {
			layoutItems();
		}
		// Returns the new item count; the new item sits at count - 1.
		return items.size();
	}

	/** Releases resources held by this widget. */
	@Override
	public final void dispose() {
		super.dispose();
		for (int i = 0; i < items.size(); i++) {
			MenuEntry entry = (MenuEntry) items.get(i);
			entry.text = null;
		}
		items.clear();
		// After dispose, items is null and any further call that reads it throws.
		items = null;
	}

	/** Does nothing; the list has no single text. */
	@Override
	public final void setTextId(int unused) {
	}

	/** Renders this widget. */
	@Override
	public final void update() {
		int startX = getOriginX() + padding;
		int startY = getOriginY() + padding;
		int innerW = getInnerWidth();
		int innerH = super.getHeight() - (padding << 1);
		int cursorY = padding;
		if (centered) {
			// Centres the block: an inner height of 100 and content of 60 start it 20 below
			// startY.
			cursorY = startY + (innerH - getTextHeight() >> 1);
		} else {
			cursorY = startY + (cursorY >> 1);
		}
		int labelWidth = getPlaceholderWidth();
		for (int i = 0; i < items.size(); i++) {
			MenuEntry item = (MenuEntry) items.get(i);
			// y is the item centre. The cursor then advances by twice the halved height plus
			// padding, so a height of 15 moves it 14 + padding.
			int y = cursorY + (item.width >> 1);
			Canvas2.drawString(startX, y - (item.width >> 1), placeholder, getFont());
			MenuRenderer.drawWrappedText(item.text, getFont(), startX + labelWidth, y - (item.width >> 1), innerW, item.width, 0, 0, false);
			cursorY = y + ((item.width >> 1) + padding);
		}
	}

	/** Retrieves item at the given index. */
	public final MenuEntry getItem(int idx) {
		return (MenuEntry) items.get(idx);
	}

	/** Returns the total height of all items including padding. */
	@Override
	public final int getTextHeight() {
		int r = totalHeight;
		// One padding above, between and below the items: three items with padding 4 add 16.
		r += padding * (items.size() + 1);
		return r;
	}

	/** Recalculates layout dimensions. */
	public final void layoutItems() {
		totalHeight = 0;
		for (int i = 0; i < items.size(); i++) {
			MenuEntry item = (MenuEntry) items.get(i);
			// The width field holds the wrapped height, measured with no padding at the inner
			// width.
			item.width = MenuRenderer.wrappedHeight(item.text, getFont(), getInnerWidth(), 0);
			totalHeight += item.width;
		}
	}

	/** Sets the width and lays out the items again. */
	@Override
	public final void setWidth(int w) {
		super.setWidth(w);
		layoutItems();
	}

	/** Sets the height and lays out the items again. */
	@Override
	public final void setHeight(int h) {
		super.setHeight(h);
		layoutItems();
	}
}
