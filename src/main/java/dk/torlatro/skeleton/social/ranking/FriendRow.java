/*
 * Draws a friend card: a framed panel holding image 155, the user's avatar scaled to fit a fixed
 * box, a centred two-line name label below the frame, and a bonus button at the frame's lower
 * right. A null user falls back to a string-table name and avatar 1438, and an avatar of -1 is
 * also drawn as 1438. The user is read again on every update, so changes to its avatar show on the
 * next frame. Accessor methods hand the bonus button, the user and its mayhemId to callers.
 */
package dk.torlatro.skeleton.social.ranking;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.ipsp.EASocialUser;
import dk.torlatro.skeleton.ipsp.EASocialUserBase;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.Rect3;
import dk.torlatro.skeleton.widget.TextWidget;
import dk.torlatro.skeleton.widget.Tile;

public final class FriendRow extends Tile {

	/** Avatar icon width. */
	public static final int ICON_W = Dimens.panelWidthD * 23 / 232;

	/** Avatar icon height. */
	public static final int ICON_H = Dimens.panelWidthC * 23 / 212;

	/** Maximum avatar display width. */
	public static final int AVATAR_W = Dimens.panelWidthD * 187 / 232;

	/** Maximum avatar display height. */
	public static final int AVATAR_H = Dimens.panelWidthC * 168 / 212;

	/** Name label. */
	TextWidget nameLabel;

	/** Avatar. */
	Rect3 avatarFrame;

	/** Bonus icon button. */
	Button2 bonusRow;

	/** User data. */
	private EASocialUserBase user;

	/** Whether the avatar frame is drawn. */
	boolean avatarVisible;

	/** Horizontal bar offset. */
	int xOffset;

	/** Vertical bar offset. */
	int yOffset;
	{
		// The instance initializer runs before the constructor body. This guarantees xOffset is 0
		// when the constructor positions bonusRow.
		this.xOffset = 0;
	}


	public FriendRow(final EASocialUserBase user, final int barIcon,
	                 final int bonusIcon, final int nameHeight) {

		// nameHeight is used only as the vertical offset of the bonus button below the frame's
		// bottom edge.
		this.yOffset = nameHeight;

		this.user = user;

		// The label starts at canvas size. The constructor later narrows its width to the row and
		// sets its height to two lines of font 12.
		nameLabel = new TextWidget(0, 0,
				Canvas2.width, Canvas2.height, 0, this.user != null
					? this.user.displayname
					: StringTable.lookup(524288), 12);
		nameLabel.setCentered(true);
		nameLabel.setOffset(1);
		addChild(nameLabel);

		bonusRow = new Button2(false, ScreenManager.getCodeOffset(26), 0, 0);
		bonusRow.setSlot(1, barIcon, 122);
		bonusRow.resetScaleStart(0.0f);
		addChild(bonusRow);

		visible = true;
		avatarVisible = true;
		avatarFrame = new Rect3();

		final int padding = MenuRenderer.PADDING << 1;

		// The row width is the frame width plus a doubled padding on each side. The frame is then
		// centred with (width - frame width) >> 1, because subtraction binds before the shift.
		setWidth(Dimens.panelWidthD + (padding << 1));
		avatarFrame.width = Dimens.panelWidthD;
		avatarFrame.height = Dimens.panelWidthC;

		avatarFrame.setPosition(getWidth() - avatarFrame.width >> 1, 0);

		bonusRow.setLocalPosition(avatarFrame.getRight() + xOffset,
				avatarFrame.getBottom() + yOffset);
		nameLabel.setWidth(getWidth() - (padding << 1));
		nameLabel.setHeight(MenuRenderer.textSpan(12, 2));
		nameLabel.setLocalPosition(padding, avatarFrame.getBottom());

		// The row height ends one doubled padding below the name label, so the row grows to fit
		// the two-line label.
		setHeight(padding + nameLabel.getBottom());
	}


	@Override
	public final void dispose() {
		super.dispose();

		avatarFrame = null;
	}


	public final void hideAvatar(final boolean visible) {
		avatarVisible = false;
	}


	@Override
	public final void update() {
		final int drawX = getOriginX();
		final int drawY = getOriginY();

		MenuRenderer.drawNineSlice(MenuRenderer.normalFrames, 0xFF, drawX,
			drawY, getWidth(), getHeight());

		final int avatar;
		final String name;

		// With a user present, only an avatar of -1 is replaced. Any other value, including 0, is
		// drawn as given.
		if (user != null) {
			avatar = user.avatar == -1
				? 1438
				: user.avatar;
			name = user.displayname;
		}
		else {
			avatar = 1438;
			name = StringTable.lookup(524288);
		}

		if (avatarVisible) {
			MenuRenderer.drawScaled(155, drawX + avatarFrame.x,
					drawY + avatarFrame.y,
					65536, 0, 0);
		}

		// The avatar is fitted into the AVATAR_W by AVATAR_H box. It is drawn with its
		// bottom-centre anchor at the frame's horizontal centre, ICON_H above the frame's bottom.
		final int avatarScale = Carousel.fitScale(Draw.getImageWidth(avatar),
				Draw.getImageHeight(avatar), AVATAR_W, AVATAR_H);

		MenuRenderer.drawScaled(avatar,
			avatarFrame.x + drawX + (avatarFrame.width >> 1),
				(avatarFrame.getBottom() + drawY) - ICON_H, avatarScale,
				0.5f, 1.0f);

		super.update();
	}


	public final Button2 drawBackground() {
		return bonusRow;
	}


	public final EASocialUserBase drawForeground() {
		return user;
	}


	public final String getMayhemId() {
		// The cast requires the stored user to be an EASocialUser at runtime. Any other
		// EASocialUserBase subtype throws ClassCastException here.
		return user != null
			? ((EASocialUser) user).mayhemId
			: null;
	}

}
