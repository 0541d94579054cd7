/*
 * Button drawn as a horizontal three-slice frame with an optional centered label. The constructor
 * resets the inherited Button2 fields to neutral 16.16 fixed-point values, where 65536 means 1.0.
 * It binds a key hit pattern when the frame uses image 240 or 293. update draws only when the
 * button overlaps the canvas. Pressing shows while dragging inside or while the hit key is held,
 * and triggering fires on a two-finger touch inside or on the key's release. Both checks are off
 * while GameConfig.paused is set, which AnimatedWidget sets during its gestures.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.input.KeyState;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;

public final class ButtonWidget extends Button2
{
	/**
	 * Three-slice layout for MenuRenderer.drawHorizontalFrame: image ids at 0–2, then start width,
	 * height and end width at 3–5.
	 */
	public int[] frames = null;

	public ButtonWidget(int[] frames, boolean isHome, String label, int localX, int localY, int width)
	{
		// Requires frames to be non-null with at least six entries. Every image slot of the parent
		// gets frames[0].
		super(false, label, frames[0], frames[0], frames[0], -1, localX, localY);
		state = 3;
		fontId = 2;
		this.setLabel(label);

		overlayId = -1;
		iconId = frames[0];
		idleIconId = frames[0];
		baseIconId = frames[0];
		activeIconId = frames[0];
		this.frames = frames;
		repeating = false;
		currentScale = 65536;
		targetScale = 65536;
		targetZoom = 65536;
		currentZoom = 65536;

		currentFade = 65536; // full opacity
		targetFade = 65536;
		// 0.5 × 65536 gives 32768, that is half scale in 16.16.
		scaleStart = (int) (0.5f * 65536);

		// frames is already set here, as usesImage returns false while it is null.
		if (usesImage(240) || usesImage(293)
		)
			hitPatternId = 4;
		else
			hitPatternId = -1;

		setWidth(width);
	}

	@Override
	public boolean usesImage(int frameId)
	{
		// Only the three image slots are compared; a null array matches nothing.
		return frames != null && (frames[0] == frameId || frames[1] == frameId || frames[2] == frameId);
	}

	@Override
	public void update()
	{
		final int originXLocal = getAbsoluteX();
		final int originYLocal = getAbsoluteY();

		// This test treats the absolute position as the center, with half-size extents on each
		// side. A 100-wide button at x = -49 still passes, because 50 + (-49) = 1 ≥ 0.
		if(	(getWidth() >> 1) + originXLocal >= 0 &&
				originXLocal - (getWidth() >> 1) < Canvas2.width &&
				(getHeight() >> 1) + originYLocal >= 0 &&
				originYLocal - (getHeight() >> 1) < Canvas2.height)
		{
			// Alpha from the current fade
			int alpha = FixedPoint.fixedMul(currentFade, 0xFF0000) >> 16;
			// A fade of 65536 gives alpha 255. A fade of 32768 gives (0xFF0000 × 0.5) >> 16 = 127.
			MenuRenderer.drawHorizontalFrame(frames, alpha, originXLocal, originYLocal, getWidth());

			if(label != null)
			{
				MenuRenderer.drawText(label,
					getFontId(),
					getCenterX(), getCenterY() + labelOffsetY, true, true);
			}
		}

		// drawBase runs even when the frame was skipped as off screen.
		super.drawBase();
	}

	@Override
	public boolean drawBackground() {
		// The pressed look shows while a drag is inside the button, or while its hit key is held
		// when a pattern exists.
		return !GameConfig.paused && (GestureTracker.isDragging() && isOnScreen() || hasHitPattern() && KeyState.isPressed(hitPatternId));
	}

	@Override
	public boolean isTriggered() {
		// Not triggered while drawForeground holds. Otherwise it fires on a two-finger touch
		// inside, or on release of the hit key.
		return !GameConfig.paused && !drawForeground() && (isOnScreenScaled() || hasHitPattern() && KeyState.isReleased(hitPatternId));
	}

	@Override
	public int getOriginX() { return getAbsoluteX(); }

	@Override
	public int getOriginY() { return getAbsoluteY(); }

	@Override
	protected boolean isOnScreen() {
		// Unlike the draw test, the hit box runs from the absolute position as top-left across the
		// full width and height.
		final int x0 = getAbsoluteX();
		final int y0 = getAbsoluteY();
		return GestureTracker.isActiveTouchInside(x0, y0, x0 + getWidth(), y0 + getHeight());
	}

	@Override
	protected boolean isOnScreenScaled() {
		final int x0 = getAbsoluteX();
		final int y0 = getAbsoluteY();
		return GestureTracker.isTwoFingerInside(x0, y0, x0 + getWidth(), y0 + getHeight());
	}
}
