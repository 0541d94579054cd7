/*
 * Draws a widget's background as a nine-slice frame and can move the widget along a tween. While a
 * pointer is over it, the widget can draw an alternate frame set. tick reads the parent's state
 * code, tracks whether a touch or pinch that began on the widget is still held, and picks one of
 * the inherited colors as its result. A widget built with claimsInput sets the shared
 * GameConfig.paused flag while that gesture lasts. That flag blocks pointer detection here and in
 * ButtonWidget.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.IntPoint;
import dk.torlatro.skeleton.dynamicimages.Tween;

public class AnimatedWidget extends Widget {
	/**
	 * Nine-slice array in the layout MenuRenderer.drawNineSlice reads: image ids at 0–8 (8 may be
	 * -1), then the left, top, right and bottom border sizes at 9–12.
	 */
	private int[] frames;
	/**
	 * Drawn in place of frames while pointerOver is true; null keeps frames.
	 */
	private int[] altFrames;
	/**
	 * Opacity in 0–255 that drawNineSlice divides by 255. Both constructors set it to 255.
	 */
	private int alpha2;

	/**
	 * Target indices passed to tween.start by playStart and playEnd. drawForeground compares the
	 * tween's target index against endAnim.
	 */
	public int startAnim;
	public int endAnim;
	/**
	 * The offsets and pads change only the drawn box, not the widget's bounds. For example,
	 * setOffset(-4, -4, 8, 8) grows the box by 4 pixels on every side.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private int padW = 0;
	private int padH = 0;

	private boolean claimsInput = false;

	/**
	 * Set when tick sees a qualifying state on screen. It stays set until neither a touch nor a
	 * pinch is active, so a gesture that drifts off the widget keeps it.
	 */
	private boolean pointerOver = false;

	/**
	 * When non-null, it drives the local position on every tick. animFrame, playStart, playEnd,
	 * drawForeground and isFinished dereference it, so it must be set before they are called.
	 */
	private Tween tween = null;

	/**
	 * Both constructors store the given arrays by reference and fix alpha at 255.
	 */
	public AnimatedWidget(boolean claimsInput, int[] animFrames, int animId, int x, int y, int width, int height)
	{
		super(x, y, width, height);
		setFrames(claimsInput, animFrames, null, 255);
	}

	public AnimatedWidget(boolean claimsInput, int[] animFrame, int[] animFrameAlt, int animId, int cx, int cy, int width, int height)
	{
		super(cx, cy, width, height);
		setFrames(claimsInput, animFrame, animFrameAlt, 255);
	}

	private void setFrames(boolean claimsInput, int[] animFrames, int[] aniFramesAlt, int alpha)
	{
		this.claimsInput = claimsInput;
		frames = animFrames;
		altFrames = aniFramesAlt;
		alpha2 = alpha;
	}

	@Override
	public void dispose() {
		// The tween is cleared and dropped before the parent disposes, so a later tick no longer
		// moves the widget.
		if (tween != null) {
			tween.clear();
			tween = null;
		}
		super.dispose();
	}

	public final void setOffset(int w, int h, int pw, int ph) {
		offsetX = w;
		offsetY = h;
		padW = pw;
		padH = ph;
	}

	@Override
	public int tick() {
		int state = super.tick();

		if (tween != null) {
			// The clamped delta is divided by 1000 before the update, so a delta of 16 advances
			// the tween by 0.016.
			tween.update(Main.clampedDelta / 1000f);
			// The tween's current value must be an IntPoint; its x and y become the local
			// position.
			setLocalX(((IntPoint) tween.getCurrent()).x);
			setLocalY(((IntPoint) tween.getCurrent()).y);
		}

		// 0xFFFFFE is the "nothing chosen" code. It is returned when the pointer is not over the
		// widget and no parent state overrides it.
		int result = 0xFFFFFE;

		// The pointer counts only when input is not paused, the parent returned one of the two
		// sentinel codes, and isOnScreen holds. colors[0] then marks the first tick of contact.
		if (!GameConfig.paused && (state == 0xFFFFFE || state == 0xFFFFFF) && isOnScreen()) {
			pointerOver = true;
			result = colors[0];
		}

		if (pointerOver) {
			if (!GestureTracker.isTouching() && !GestureTracker.isPinching()) {
				pointerOver = false;
			} else {
				// On later ticks of the same gesture no color has been chosen yet, so a touch
				// gives colors[2] and a pinch gives colors[1].
				if (result == 0xFFFFFE) {
					if (GestureTracker.isTouching()) result = colors[2];
					else if (GestureTracker.isPinching()) result = colors[1];
				}
				// Keeping paused set for the whole gesture stops every other widget that checks
				// GameConfig.paused from reacting to it.
				if (claimsInput) GameConfig.paused = true;
			}
		}

		// Any parent state other than the two sentinels passes through unchanged and wins over the
		// chosen color.
		if (state != 0xFFFFFE && state != 0xFFFFFF) {
			return state;
		}

		return result;
	}

	public final IntPoint animFrame(int index) {
		return (IntPoint) tween.keyframeAt(index);
	}

	public final void playStart(boolean loop) {
		tween.start(startAnim, Canvas2.height >> 1);
	}

	@Override
	public void update() {
		
		// The alternate frames apply only while pointerOver holds and they exist. With neither
		// array, no background is drawn.
		int[] currentFrames = frames;
		if (pointerOver && altFrames != null) {
			currentFrames = altFrames;
		}

		if (currentFrames != null) {
			MenuRenderer.drawNineSlice(currentFrames, alpha2, getAbsoluteX() + offsetX, getAbsoluteY() + offsetY, getWidth() + padW, getHeight() + padH);
		}

		if(debug)
		{
			// The debug outline uses the same offset and padded box as the background.
			Canvas2.drawRect(getAbsoluteX() + offsetX, getAbsoluteY() + offsetY, getWidth() + padW, getHeight() + padH);
		}

		super.update();
	}

	public final void playEnd(boolean loop) {
		tween.start(endAnim, Canvas2.height >> 1);
	}

	/**
	 * True once the tween is heading for endAnim, for example after playEnd.
	 */
	public final boolean drawForeground() {
		return tween.getTargetIndex() == endAnim;
	}

	public final boolean isFinished() {
		return tween.isFinished();
	}
}
