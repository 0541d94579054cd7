/*
 * Animated row that shows a tiered icon on the left and a "+N%" label in an inset box. setStage
 * chooses which base and overlay pair update draws, and setMultiplier rewrites the label. tick
 * watches the base widget's result for two specific codes. Once the row is on screen it sets the
 * global pause flag, queues either a status-message dialog or a default dialog, and detaches the
 * animator.
 */
package dk.torlatro.skeleton.social.ranking;

import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.d.c.dialogs.BuildInfoDialog;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.Rect3;
import dk.torlatro.skeleton.widget.SpriteButton;
import dk.torlatro.skeleton.widget.TextWidget;

public final class MultiplierRow extends AnimatedWidget {

	/** XY of icon. */
	protected Rect3 frame;

	/** Multiplier label. */
	protected TextWidget percentLabel;

	/** Icon resource IDs, as pairs of base icon and overlay icon. */
	protected int[] spriteIds;

	/** Current sprite being shown. */
	protected int stage;
	{
		// This is a flat array of pairs. Stage n reads indices 2n and 2n+1, so the 18 values cover
		// stages 0 through 8. An overlay of -1 means only the base icon is drawn.
		this.spriteIds = new int[] {
			648, 647, 648, -1, 648, 646,
			649, 647, 649, -1, 649, 646,
			650, 647, 650, -1, 648, 647
		};
	}

	public MultiplierRow(int x, int y, int width, int height) {
		super(false, MenuRenderer.normalFrames,
				MenuRenderer.hoverFrames, 0xFF, x, y, width, height);

		// The sprite button is never added as a child. It is only measured to find where the text
		// box should end.
		final SpriteButton backBtn = new SpriteButton(295, getWidth() - (MenuRenderer.PADDING << 2), getHeight() >> 1, false);

		// The icon area starts four paddings in, is as wide as "A+" in font 2, and spans the full
		// row height.
		frame = new Rect3((MenuRenderer.PADDING << 2), 0,
				DebugFont.stringWidth("A+", 2), getHeight());

		AnimatedWidget textContainer = new AnimatedWidget(false,
				MenuRenderer.pressedFrames, 0xFF, 0, 0, 0, 0);
		// The box stretches from the icon area's right edge to the horizontal middle of the sprite
		// button.
		textContainer.setWidth(backBtn.getAbsoluteX() + (backBtn.getWidth() >> 1) - frame.getRight());
		textContainer.setHeight(DebugFont.lineHeights[2] - MenuRenderer.PADDING);
		
		// Subtraction binds before the shift, so this is (row height - box height) / 2, which
		// centres the box vertically.
		textContainer.setLocalPosition(frame.getRight() + MenuRenderer.PADDING, getHeight() - textContainer.getHeight() >> 1);
		
		percentLabel = new TextWidget(0, 0,
				textContainer.getWidth(), DebugFont.lineHeights[2], 0,
				"+100%", 2);
		// The label shares the box's x position and is centred vertically in the row in the same
		// way.
		percentLabel.setLocalPosition(textContainer.getLocalX(), getHeight() - percentLabel.getHeight() >> 1);

		addChild(textContainer);

		addChild(percentLabel);
	}


	@Override
	public final void dispose() {
		frame = null;
		super.dispose();
	}


	public final void setMultiplier(final float percent) {
		// percent is a fraction, so 0.25 becomes "+25%". The int cast truncates, so 0.999 gives
		// "+99%".
		final String s = "+" + (int) (100 * percent) + "%";
		percentLabel.setText(s);
	}


	public final void setStage(final int index) {
		this.stage = index;
	}


	@Override
	public final int tick() {
		final int result = super.tick();

		// The GameConfig.paused guard means the dialog is queued only once while paused. It also
		// waits until the row is actually on screen.
		if (!GameConfig.paused &&
				(result == 16777215 ||
				 result == 16777214) &&
				 isOnScreenScaled()) {

			GameConfig.paused = true;

			final String[] descriptions = LevelManager.getStatusMessages();

			// If LevelManager reports any status messages, they are listed in a BuildInfoDialog.
			// Otherwise a default dialog with a fixed string is shown.
			if (descriptions.length > 0) {
				DialogManager.enqueueDialog(new BuildInfoDialog(descriptions,
						StringTable.lookup(2490368), null, -1,
						0, false));
			}
			else {
				DialogManager.createDefaultDialog(
						StringTable.lookup(2490369),
						StringTable.lookup(2490368), null, -1, 0, false, true);
			}

			// Detaching and clearing the animator stops any further animation of this row after
			// the dialog is raised.
			if (animator != null) {
				animator.detach();
				animator = null;
			}
		}

		return result;
	}


	@Override
	public final void update() {
		super.update();

		// The stage picks the pair. For example, stage 2 reads indices 4 and 5, giving base 648
		// and overlay 646.
		final int iconId = spriteIds[(stage << 1) + 0];
		final int overlayIconId = spriteIds[(stage << 1) + 1];

		final int iconWidth = Draw.getImageWidth(iconId);
		final int iconHeight = Draw.getImageHeight(iconId);

		final int drawX = getAbsoluteX() + frame.x +
			(iconWidth >> 1);
		final int drawY = getAbsoluteY() + frame.y + (frame.height >> 1);

		Draw.drawImage(iconId, drawX, drawY);

		if (overlayIconId != -1) {
			// The overlay is offset up and to the right by 12/20 of the icon width and 4/22 of its
			// height. For a 40 by 44 icon that is 24 and 8 pixels.
			final int xOffset = (iconWidth * 12 / 20);
			final int yOffset = (iconHeight * 4 / 22);

			Draw.drawImage(overlayIconId, drawX + xOffset, drawY - yOffset);

			// Only the last stage, 8, draws a second overlay, at twice the offset.
			if (stage >= 8) {

				Draw.drawImage(overlayIconId, drawX + (xOffset << 1),
						drawY - (yOffset << 1));

			}
		}

	}

}
