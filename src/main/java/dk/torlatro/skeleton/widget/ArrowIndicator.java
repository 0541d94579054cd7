package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.dailybonus.DailyBonusManager;
import dk.torlatro.skeleton.script.ScriptManager;

/**
 * An animated arrow drawn next to a {@link Widget}.
 * <p>
 * The arrow pulses with a sine-wave scale animation and is registered as
 * {@link StateInGame#pendingOverlay} or {@link StateInGame#pendingEffect} depending on its side.
 *
 * @see Widget
 * @see StateInGame#pendingOverlay
 * @see StateInGame#pendingEffect
 */
public final class ArrowIndicator
{
	public static int SIDE_LEFT = 0x00;
	public static int SIDE_RIGHT = 0x01;
	
	Widget owner;
	int scale;
	float angle;
	
	boolean large;
	boolean flipped;
	boolean rightSide;
	
	/**
	 * Creates an arrow indicator attached to a specific widget.
	 * 
	 * @param side - 0x00 or 0x01 to indicate display side
	 */
	public ArrowIndicator(Widget owner, int side, boolean isLarge)
	{
		this.owner = owner;
		scale = 65536;
		angle = 0;
		large = isLarge;
		flipped = false;
		rightSide = (side == SIDE_RIGHT);
	}
	
	public final void detach()
	{
		// After this the owner is null, so draw() must not be called again.
		owner = null;
		ScriptManager.paintAll();
	}
	
	public final void updateScale()
	{
		// Advances 0.4 degrees per unit of delta and wraps to stay within 0..360.
		angle += Main.clampedDelta * 0.4f;
		if (angle >= 360) angle -= 360;
		
		// sine mapped to 0.0f .. 1.0f drives the scale between 0.75 and 1.2
		scale = (int) GameUtils.lerp((int)(0.75f * 65536.0f), (int)(1.2f * 65536.0f), ((float) Math.sin(Math.toRadians(angle)) + 1.0f) * 0.5f);
	}
	
	public final void attach()
	{
		// Each side has one slot, so attaching replaces any arrow already pending on that side.
		if (rightSide)
			StateInGame.pendingOverlay = this;
		else
			StateInGame.pendingEffect = this;
	}
	
	public final void draw()
	{
		int x = owner.getOriginX();
		int y = owner.getOriginY();
		int w = owner.getWidth();
		int h = owner.getHeight();
		
		// once the arrow would reach into the top screen area it stays flipped
		if (!flipped)
		{
			// This is latched, because once flipped the arrow never flips back for the life of
			// this indicator.
			flipped = !DailyBonusManager.canLoad() && (DailyBonusManager.screen != null ? MenuRenderer.PADDING + DailyBonusManager.screen.getHeight() : 0) > (y - (Dimens.headerHeight >> 1));
		}
		
		// A negative vertical scale mirrors the arrow upside down.
		int sy = (flipped ? -scale : scale);
		
		// The arrow sits 20% down the owner's height, or 80% down when flipped.
		int sideX = (int) ((flipped ? 0.8f : 0.2f) * h);
		
		int imgID = large ? 214 : 213;
		
		if (large) Draw.drawImageScaled(imgID, x + (int) (w * 0.4f), y + sideX, scale, sy);
		else Draw.drawImageScaled(imgID, x + (int) (w * 0.65f), y + sideX, scale, sy);
	}
}
