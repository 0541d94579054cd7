/*
 * ResultPanel variant for a quest reward. It draws image 312 scaled into the icon box, places the
 * quest's level image at a proportional offset inside it, and adds overlay 313 when the quest was
 * not verified at build time. Its title width depends on both verification and pause state.
 */
package dk.torlatro.skeleton.social.ranking;

import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class RewardRow extends ResultPanel {

	/** Icon width. */
	public static final int BAR_W = Dimens.textHeightD * 93 / 196;

	/** Icon height, in pixels. */
	public static final int BAR_H = Dimens.textWidthA * 93 / 251;

	/** Whether the quest was verified when the row was built. */
	boolean done;


	public RewardRow(final Quest obj, final int width, final int height) {
		super(width, height);
		// layoutNow is false so iconId can be set to 312 before drawBackground runs. showMax
		// follows the quest's verification.
		super.populate(obj, 4, obj.isVerified(), false);

		this.iconId = 312;

		done = false;
		// done is captured only once. Later changes to verification do not change the overlay
		// drawn by drawIcon.
		done = result.isVerified();

		drawBackground();
	}


	@Override
	public final void drawIcon(final int x, final int y, final int w, final int h) {
		// The image y is pushed down by one eighth of textWidthA. The image is fitted into the box
		// with the textHeightD:textWidthA aspect and centred horizontally.
		final int yOffset = (Dimens.textWidthA >> 3) + y;
		final int scale = Carousel.fitScale(Dimens.textHeightD, Dimens.textWidthA,
				(int) (w * 1.0f), (int) (h * 1.0f));

		// The scale is 16.16 fixed point, so the shift back gives pixels. For example, a scale of
		// 32768 applied to a size of 100 gives 50.
		final int resizedW = FixedPoint.fixedMul(scale, Dimens.textHeightD * 65536) >> 16;
		final int resizedH = FixedPoint.fixedMul(scale, Dimens.textWidthA * 65536) >> 16;

		final int ix = (w - resizedW >> 1) + x;
		final int iy = (h - resizedH >> 1) + yOffset;

		Draw.drawImageScaled(iconId, ix, iy, false, 0, 0xFF,
			scale);

		// The level image's offset from the icon's corner is BAR_W by BAR_H, scaled by the same
		// factor as the icon.
		final int levelWidth = FixedPoint.fixedMul(BAR_W * 65536, scale) >> 16;
		final int levelHeight = FixedPoint.fixedMul(BAR_H * 65536, scale) >> 16;

		MenuRenderer.drawPlain(result.level, levelWidth + ix, levelHeight + iy,
			0xFF, scale);

		if (!this.done) {
			MenuRenderer.drawPlain(313, levelWidth + ix, levelHeight + iy,
				0xFF, scale);
		}
	}


	@Override
	public final void updateExpansion() {
		// badgeCount is -1 only when the quest is both verified and not paused, so only then does
		// the title leave room for the expand button.
		badgeCount = (result.isVerified() && !result.isPaused())
			? -1
			: 0;
	}

}
