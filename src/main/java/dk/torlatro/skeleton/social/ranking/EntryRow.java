/*
 * Draws one ranking slot as a tile: a framed panel with a scaled bar image, an avatar or
 * placeholder drawn over the bar, a centred name label, and a two-line description box, plus a
 * status icon while the entry is still loading. The constructor creates the children and lays them
 * out from the bottom up: the description box sits at the bottom, the name sits above it, and the
 * bar fills the space above the name. drawBackground copies the label, description and avatar from
 * the shared Entry and chooses the status icon. tick refreshes the cached avatar each frame, so
 * update always draws the Entry's latest state. dispose releases the children and drops the Entry
 * reference.
 */
package dk.torlatro.skeleton.social.ranking;

import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.Rect3;
import dk.torlatro.skeleton.widget.TextListContainer;
import dk.torlatro.skeleton.widget.TextWidget;
import dk.torlatro.skeleton.widget.Tile;

public final class EntryRow extends Tile {

	/** Horizontal status icon offset. */
	public static final int MARK_W = Dimens.panelWidthC * 22 / 212;

	/** Vertical status icon offset. */
	public static final int MARK_H = Dimens.panelWidthC * 50 / 212;

	/** Pointer to data. */
	Entry entry;

	/** Player name. */
	TextWidget nameLabel;

	/** Area of the bar image. */
	Rect3 barFrame;

	/** Status icon. */
	public Button2 statusIcon;

	/** Informative text. */
	TextListContainer itemList;

	/** Currently displayed avatar. */
	int currentIcon;

	/** Slot icon used while the entry is enabled. */
	int activeIcon;

	/** Slot icon used while the entry is disabled. */
	int idleIcon;


	public EntryRow(final Entry entry, final int width, final int height,
	                final int slot, final int rowHeight) {
		super(width, height);

		// These two slot values are what drawBackground hands to statusIcon.setSlot. The caller's
		// slot is used while the entry is disabled, and the fixed slot 2 is used while it is
		// enabled.
		this.idleIcon = slot;
		this.activeIcon = 2;

		this.entry = entry;

		nameLabel = new TextWidget(0, 0, getWidth(),
				MenuRenderer.textSpan(12, 3), 0, "", 12);
		nameLabel.setCentered(true);
		nameLabel.setOffset(0);
		addChild(nameLabel);

		// -1 matches the value Entry.getAvatarId returns while loading. The real value is read in
		// drawBackground.
		currentIcon = -1;

		barFrame = new Rect3();

		itemList = new TextListContainer(0, 0, getWidth(), getHeight());

		final TextWidget label = new TextWidget(0, 0,
				getWidth(), getHeight(), MenuRenderer.PADDING, "", 5);
		// This is the only item in the list, so it sits at index 0. drawBackground fills it with
		// entry.description through getItem(0).
		itemList.addItem(label, false);

		addChild(itemList);

		itemList.layoutItems();

		statusIcon = new Button2(false, -1, 0, 0);
		addChild(statusIcon);

		// This runs before the layout code below, so every child it touches must already exist. It
		// also sets the real text before the sizes are computed.
		drawBackground();

		final int padding = MenuRenderer.PADDING << 1;

		itemList.setWidth(getWidth() - (padding << 1));
		// The box is sized to hold exactly two lines of font 5, with a doubled padding above and
		// below.
		itemList.setHeight((DebugFont.lineHeights[5] * 2) +
				(padding << 1));
		// The description box sits flush at the bottom of the tile, lifted by one padding gap.
		itemList.setLocalPosition(padding,
				(getBottom() - itemList.getHeight()) - padding);

		nameLabel.setWidth(getWidth() - (padding << 1));
		nameLabel.setLocalPosition(padding,
				itemList.getOriginY() - nameLabel.getHeight());

		// The bar takes all the height from the tile's top to the name label. Its width follows
		// the panelWidthD:panelWidthC ratio, capped at the tile width. For example, with a height
		// of 100 and a 2:1 ratio the width would be 200, unless the tile is narrower.
		barFrame.height = nameLabel.getOriginY() - getOriginY();
		barFrame.width = Math.min(getWidth(),
				barFrame.height * Dimens.panelWidthD / Dimens.panelWidthC);

		// Subtraction binds tighter than the shift, so this computes (tile width - bar width) / 2
		// and centres the bar horizontally.
		barFrame.setPosition(getWidth() - barFrame.width >> 1, 0);

		// Places the status icon inside the bar's bottom-right corner, MARK_W to the left and
		// MARK_H up.
		statusIcon.setLocalPosition(barFrame.getRight() - MARK_W,
				barFrame.getBottom() - MARK_H);
	}


	private boolean drawForeground() {
		// This is true only while the entry is loading. In that state update draws placeholder
		// image 156 and drawBackground shows the status icon.
		return !entry.ready;
	}


	@Override
	public final void dispose() {
		if (nameLabel != null) {
			nameLabel.dispose();
			nameLabel = null;
		}
		if (statusIcon != null) {
			statusIcon.dispose();
			statusIcon = null;
		}

		barFrame = null;

		if (itemList != null) {
			itemList.dispose();
			itemList = null;
		}

		entry = null;

		super.dispose();
	}


	@Override
	public final int tick() {
		final int result = super.tick();

		// Entry.getAvatarId changes as the entry moves from loading to loaded or failed. Caching
		// it here is what lets update draw the new state without another drawBackground call.
		if (entry.getAvatarId() != currentIcon) {
			currentIcon = entry.getAvatarId();
		}

		return result;
	}


	@Override
	public final void update() {
		final int drawX = getOriginX();
		final int drawY = getOriginY();

		// Drawing order matters: the outer panel first, then the inset description box, then the
		// bar, then the avatar, and finally the children through super.update. This keeps the
		// labels and status icon on top.
		MenuRenderer.drawNineSlice(MenuRenderer.normalFrames, 0xFF, drawX,
			drawY, getWidth(), getHeight());

		MenuRenderer.drawNineSlice(MenuRenderer.pressedFrames, 0xFF,
				itemList.getOriginX(), itemList.getOriginY(),
				itemList.getWidth(), itemList.getHeight());

		// This is the scale that fits a panelWidthD by panelWidthC image into barFrame. The avatar
		// reuses it so both images stay in proportion.
		final int barScale = Carousel.fitScale(Dimens.panelWidthD,
				Dimens.panelWidthC, barFrame.width, barFrame.height);

		final int barX = barFrame.x + drawX + (barFrame.width >> 1);
		Draw.drawImageScaled(155, barX, barFrame.getBottom() + drawY,
				barScale);

		final float anchorX = 0.5f;
		final int avatar = drawForeground()
			? 156
			: currentIcon;
		final float anchorY;
		final int avatarScale;
		final int y;

		// Loading and loaded entries draw their image bottom-anchored at the bar's scale, raised
		// above the bar bottom by the scaled MARK_W. Any other state fits the avatar into
		// FriendRow's avatar box and centres it vertically in the bar.
		if (drawForeground() || (entry != null && entry.isLoaded())) {
			anchorY = 1;

			// MARK_W is moved into 16.16 fixed point and multiplied by barScale. The shift by 16
			// below turns the product back into pixels.
			final int h = FixedPoint.fixedMul(MARK_W * 65536, barScale);

			y = barFrame.getBottom() - (h >> 16);
			avatarScale = barScale;
		}
		else {
			GameUtils.fixedMultiply(Dimens.panelWidthD, barScale);
			GameUtils.fixedMultiply(Dimens.panelWidthC, barScale);

			// The target box is FriendRow's AVATAR_W by AVATAR_H, shrunk or grown by the same
			// barScale as the bar.
			avatarScale = Carousel.fitScale(Draw.getImageWidth(avatar),
					Draw.getImageHeight(avatar),
					GameUtils.fixedMultiply(FriendRow.AVATAR_W, barScale),
					GameUtils.fixedMultiply(FriendRow.AVATAR_H, barScale));

			y = (barFrame.height >> 1) + barFrame.y;
			anchorY = 0.5f;
		}

		MenuRenderer.drawScaled(avatar, barX, y + drawY, avatarScale,
				anchorX, anchorY);

		super.update();
	}


	public final void drawBackground() {
		nameLabel.setText(entry.label);
		itemList.getItem(0).setText(entry.description);
		itemList.layoutItems();

		currentIcon = entry.getAvatarId();

		// Status icon
		if (drawForeground()) {
			statusIcon.setVisible(true);

			// entry.enabled decides both the icon id and the slot: activeIcon when enabled,
			// idleIcon when disabled.
			if (entry.enabled) {
				statusIcon.setIconId(300);
				statusIcon.setSlot(1, activeIcon, 122);
			}
			else {
				statusIcon.setIconId(ScreenManager.getCodeOffset(9));
				statusIcon.setSlot(1, idleIcon, 122);
			}
		}
		else {
			statusIcon.setVisible(false);
		}
	}

}
