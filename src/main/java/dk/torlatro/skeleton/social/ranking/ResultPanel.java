/*
 * Card for one Quest, made of a scrolling title, an optional square icon, a separator bar showing
 * the quest's max and min values with icons, and an inset list of description lines. populate
 * builds the children from the quest, and drawBackground lays them out top-down. Subclasses use
 * the protected constructor, call populate themselves, and may override drawIcon and
 * updateExpansion. updateExpansion sets badgeCount from the quest's pause state, and
 * drawBackground reads it to size the title.
 */
package dk.torlatro.skeleton.social.ranking;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.IconLabel;
import dk.torlatro.skeleton.widget.MenuList;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.Rect3;
import dk.torlatro.skeleton.widget.RowLayout;
import dk.torlatro.skeleton.widget.ScrollPanel;
import dk.torlatro.skeleton.widget.Sprite;
import dk.torlatro.skeleton.widget.TextEntry;
import dk.torlatro.skeleton.widget.TextListContainer;
import dk.torlatro.skeleton.widget.Tile;

public class ResultPanel extends Tile {

	/** Title. */
	ScrollPanel title;

	/** Content. */
	TextListContainer itemList;

	/** Icon bar. */
	AnimatedWidget separator;

	/** Icon image ID, or -1 for none. */
	int iconId;

	/** XY of icon. */
	Rect3 iconBox;

	/** Pointer to result. */
	Quest result;

	/**
	 * This constructor leaves every child null. populate must be called before update or
	 * drawBackground.
	 */
	protected ResultPanel(final int width, final int height) {
		super(width, height);
	}

	public ResultPanel(final Quest result, final int width,
	                   final int height) {
		super(width, height);
		// Builds with showMax false and lays out immediately, because layoutNow is true.
		populate(result, 3, false, true);
	}


	@Override
	public final void dispose() {
		iconBox = null;

		super.dispose();
	}


	protected void drawIcon(final int x, final int y, final int w, final int h) {
		if (iconId != -1) {
			// The icon is fitted into the box minus three paddings on each axis. Both background
			// image 715 and the icon are drawn at the box centre with the same scale.
			final int colourScale = Carousel.fitScale(Dimens.iconBackWidth, Dimens.iconBackHeight,
					w - (MenuRenderer.PADDING * 3), h - (MenuRenderer.PADDING * 3));

			final int xOffset = (w >> 1) + x;
			final int yOffset = (h >> 1) + y;

			Draw.drawImageScaled(715, xOffset, yOffset, colourScale);

			MenuRenderer.drawPlain(iconId, xOffset, yOffset, 0xFF, colourScale);
		}
	}


	protected final void populate(final Quest result, final int headerIcon,
	                        final boolean showMax, final boolean layoutNow) {
		this.result = result;

		// A nameKey of -1 falls back to a fixed string-table key for the title.
		final String headerText = StringTable.lookup(result.nameKey == -1
			? 1114112
			: result.nameKey);
		// The quest's level doubles as the icon image id. A value of -1 means no icon, and no
		// iconBox is created.
		final int headerIconId = result.level;
		final int availableWidth = getWidth();
		final int availableHeight = getHeight();

		title = new ScrollPanel(0, MenuRenderer.PADDING,
				getWidth(), DebugFont.lineHeights[1]);

		title.addLabel(headerText, 1, null, true);

		title.updateScrollable();

		addChild(title);

		iconId = headerIconId;

		if (iconId != -1) {
			iconBox = new Rect3();
		}

		itemList = new TextListContainer(0, 0, getWidth(), getHeight());
		addChild(itemList);

		separator = new AnimatedWidget(false,
				MenuRenderer.pressedFrames, 0xFF, 0, 0, getWidth(), DebugFont.lineHeights[5]);

		addChild(separator);

		final MenuList innerList = new MenuList(0, 0, getWidth(),
				getHeight(), MenuRenderer.PADDING << 1, 5);

		final TextEntry[] lines = result.buildDescriptions(showMax, false);
		for (int i = 0; i < lines.length; ++i) {
			// Only the last description line is added with the small flag set.
			final boolean small = i == lines.length - 1;
			innerList.addItem(lines[i].text, small);
			// Each array slot is cleared once its text has been copied into the list.
			lines[i] = null;
		}

		itemList.addItem(innerList, true);

		// The separator is 1.4 line heights of font 5 tall, truncated. For example, a 20-pixel
		// line gives 28.
		separator.setHeight((int) (DebugFont.lineHeights[5] * 1.4f));

		final int padding = MenuRenderer.PADDING << 2;

		// The y offset is half the separator height minus half a font-0 line, which centres the
		// row of numbers vertically.
		final RowLayout numberRow = new RowLayout(false, 2, 0,
				(separator.getHeight() >> 1) - (DebugFont.lineHeights[0] >> 1),
				separator.getWidth(), padding);

		final IconLabel maxLabel = new IconLabel(Sprite.forImage(295),
				0, "+" + this.result.maxValue, 0, 0, Canvas2.width);

		// A zero value hides its label. When both values are zero, the whole separator is hidden
		// below.
		if (this.result.maxValue == 0) {
			maxLabel.setVisible(false);
		}

		final IconLabel minLabel = new IconLabel(Sprite.forImage(298),
				0, "+" + this.result.minValue, 0, 0, Canvas2.width);

		if (this.result.minValue == 0) {
			minLabel.setVisible(false);
		}

		numberRow.addToRow(0, maxLabel, false);
		numberRow.addToRow(1, minLabel, false);

		separator.addChild(numberRow);

		if (this.result.maxValue == 0 && this.result.minValue == 0) {
			separator.setVisible(false);
		}

		numberRow.setLocalX(MenuRenderer.PADDING);
		numberRow.setLocalY(0);

		numberRow.setWidth(separator.getWidth() - (MenuRenderer.PADDING << 2));
		numberRow.layoutRows();

		// This must run before drawBackground, because drawBackground reads badgeCount to choose
		// the title width.
		updateExpansion();

		// Callers pass false when they need to change fields such as iconId before the first
		// layout.
		if (layoutNow) {
			drawBackground();
		}

	}


	public final void markSelected(final boolean selected) {
		result.setPaused(selected);
	}


	@Override
	public final int tick() {
		return super.tick();
	}


	@Override
	public final void update() {
		final int drawX = getOriginX();
		final int drawY = getOriginY();

		MenuRenderer.drawNineSlice(MenuRenderer.normalFrames, 0xFF, drawX,
			drawY, getWidth(), getHeight());

		MenuRenderer.drawNineSlice(MenuRenderer.pressedFrames, 0xFF,
				itemList.getOriginX(), itemList.getOriginY(),
				itemList.getWidth(), itemList.getHeight());

		super.update();

		// The icon is drawn after super.update, so it appears above the children.
		if (iconBox != null) {
			drawIcon(iconBox.x + drawX, iconBox.y + drawY, iconBox.width,
				iconBox.height);
		}

	}


	public final void drawBackground() {
		final int padding = MenuRenderer.PADDING << 1;

		int nextY = 0;

		// A non-zero badgeCount, which is -1 when the quest is not paused, reserves
		// expandButtonWidth beside the title. Otherwise only four paddings are taken off the
		// width.
		if (badgeCount != 0) {
			title.setWidth(getWidth() - Dimens.expandButtonWidth);
		}
		else {
			title.setWidth(getWidth() - (MenuRenderer.PADDING << 2));
		}

		nextY += MenuRenderer.PADDING;
		title.setLocalPosition(MenuRenderer.PADDING << 1, nextY);

		title.updateScrollable();

		if (iconId != -1) {
			// The icon square takes half the height left after the title and separator, and is
			// centred below the title. For example, (300 - 30 - 28) / 2 gives 121.
			iconBox.height = (int) ((getHeight() - title.getHeight() -
					separator.getHeight()) / 2.0f);
			iconBox.width = iconBox.height;

			iconBox.setPosition(getWidth() - iconBox.width >> 1, title.getBottom());
			nextY = iconBox.getBottom();
		}
		else {
			nextY = title.getBottom();
		}

		separator.setWidth(getWidth() - (padding << 1));
		separator.setHeight((int) (DebugFont.lineHeights[5] * 1.4f));
		separator.setLocalPosition(padding, nextY);

		itemList.setWidth(getWidth() - (padding << 1));
		// The list fills what remains below the separator: the tile height minus nextY, the
		// separator, and two doubled paddings.
		itemList.setHeight(getHeight() - nextY - separator.getHeight() -
				(padding << 1));

		itemList.setLocalPosition(padding,
				separator.getBottom() + padding);
		
		((RowLayout)separator.getChild(0)).setLocalY(MenuRenderer.PADDING);
	}


	public final Quest drawForeground() {
		return result;
	}


	/**
	 * Sets object's class-specific container expansion.
	 */
	public void updateExpansion() {
		// A paused quest gives 0, and an unpaused one gives -1.
		badgeCount = result.isPaused() ? 0 : -1;
	}

}
