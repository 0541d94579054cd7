package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.input.KeyState;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.sound.SoundPlayer;

/**
 * A menu button supporting touch and keyboard controls.
 * 
 * <br><br>
 * The button sports two graphics (a background and foreground icon),
 * an optional label and overlay icon, and supports an animated scale-up/down effect when pressed or released.
 */
public class Button2 extends Badge
{
	/**
	 * This is indexed by the state constants, so its order must match the values 0..7.
	 */
	public static String[] STATE_NAMES = {
		"STATE_RESUME_DISABLED",
		"STATE_DISABLED",
		"STATE_RESUME_IDLE",
		"STATE_IDLE",
		"STATE_HELD",
		"STATE_TRIGGERED",
		"STATE_FADEOUT",		//	fading out
		"STATE_FADEOUT_DONE"	//	completely gone
	};
	
	private static final int STATE_RESUME_DISABLED 	= 0;
	protected static final int STATE_DISABLED 			= 1;
	private static final int STATE_RESUME_IDLE 		= 2;
	private static final int STATE_IDLE 				= 3;
	private static final int STATE_HELD 				= 4;
	private static final int STATE_TRIGGERED 			= 5;
	private static final int STATE_FADEOUT 			= 6;
	protected static final int STATE_FADEOUT_DONE	= 7;

	//	tick warnings
	private static final int TW_NONE = 0x00ffffff;
	/**
	 * Together with TW_NONE, these are the only base-class results that let tick() run the button
	 * logic.
	 */
	private static final int TW_RENDER_NEXT = 0x00fffffe;


	//	fixed point scales. Defaults to 1.0f
	//	these are used to calculate the real display scales of the button
	//	lerping is implemented naively by GameUtils.approachInt (simple approach method)
	public static final int MAX_SCALE = (int) ( 10 * 65536);
	
	public static final int MAX_FADE = (int)(10 * 65536);
	
	/**
	 * The cast happens before the shift: (int)(8 × density) × 4. For example, density 2.0 gives
	 * 64.
	 */
	public static final int HOVER_RANGE = (int) (8 * Dimens.spriteScale) << 2;
	
	protected int state;
	protected boolean repeating;
	
	protected int fontId;
	
	protected String label;
	
	/**
	 * -1 for no icon; this is the foreground icon
	 */
	protected int iconId;
	
	protected int idleIconId;
	protected int baseIconId;
	protected int activeIconId;
	
	/**
	 * A fixed point number that scales between 1.0f and 1.5f for the background
	 * image
	 */
	protected int currentScale;
	protected int targetScale;
	
	/**
	 * A fixed point scale for the foreground icon and the overlay icon
	 */
	protected int currentZoom;
	protected int targetZoom;

	/**
	 * A fixed point number that scales between 1.0f and 0.0f to fade out the
	 * background and foreground icon
	 */
	protected int currentFade;
	protected int targetFade;
	protected int scaleStart;
	
	/**
	 * The key pattern bound to this button, -1 if no key binding is supported
	 */
	protected int hitPatternId;
	
	/**
	 * -1 for no overlay icon
	 */
	protected int overlayId;
	protected int labelOffsetY;
	public boolean animated  = true;
	
	
	/**
	 * Constructor for a button without a label.
	 * <p>
	 * Applies the default background icon.
	 * 
	 * @param repeating - unused, the button is created non-repeating
	 * @param iconId - foreground icon (must be a handle to a sprite)
	 */
	public Button2(boolean repeating, int iconId, int area_width, int area_height)
	{
		super(area_width, area_height, Dimens.buttonWidth, Dimens.buttonHeight);
		
		init(false, null, iconId, 226, 226, 227);
	}
	
	/**
	 * Constructor for a button with label and default background icon.
	 * 
	 * @param label
	 */
	public Button2(boolean repeating, String label, int area_width, int area_height)
	{
		super(area_width, area_height, Dimens.buttonWidth, Dimens.buttonHeight);

		init(false, label, -1, 226, 226, 227);
	}
	
	/**
	 * Constructor for a button with label and custom background icon.
	 * 
	 * @param repeating - if true, the button fades out after being triggered
	 * @param label - the button label
	 * @param iconId - foreground icon for this button
	 */
	public Button2(boolean repeating, String label, int iconId, int idleIconId, int baseIconId, int activeIconId, int area_width, int area_height)
	{
		super(area_width, area_height, Draw.getImageWidth(baseIconId), Draw.getImageHeight(baseIconId));

		init(repeating, label, iconId, idleIconId, baseIconId, activeIconId);
	}
	
	//	utility to update the current display scale of the button icon per frame
	private void updateAnimation()
	{
		// In 16.16 fixed point this is clampedDelta / 1000, so a delta of 16 gives about 0.016
		// (1048). The step is then 10.0 × 0.016 = 0.16 (about 10485), and a 1.0 to 1.5 scale
		// change settles in roughly four such frames. clampedDelta must stay below 32768, or the
		// product with 65536 overflows int.
		int scale_factor = FixedPoint.fixedDiv((int) Main.clampedDelta * 65536, 65536000);
		int maxscale_step = FixedPoint.fixedMul(MAX_SCALE, scale_factor);
		int maxfade_step = FixedPoint.fixedMul(MAX_FADE, scale_factor);
		
		currentScale = GameUtils.approachInt(currentScale, maxscale_step, targetScale);
		currentZoom = GameUtils.approachInt(currentZoom, maxscale_step, targetZoom);
		currentFade = GameUtils.approachInt(currentFade, maxfade_step, targetFade);
	}
	
	//	utility to determine if we're done animating
	private boolean isSettled()
	{
		return currentScale == targetScale && currentZoom == targetZoom && currentFade == targetFade;
	}
	
	//	utility to "instantly" snap to the target scale and fade values
	private void snapToTarget()
	{
		currentScale = targetScale;
		currentZoom = targetZoom;
		currentFade = targetFade;
	}
	
	private void init(boolean repeating, String label, int iconId, int idleIconId, int baseIconId, int activeIconId)
	{
		state = STATE_IDLE;
		fontId = 2;
		setLabel(label);
		overlayId = -1;
		this.iconId = iconId;
		
		this.idleIconId = idleIconId;
		this.baseIconId = baseIconId;
		this.activeIconId = activeIconId;
		
		this.repeating = repeating;
		
		currentScale = 65536;
		targetScale = 65536;
		
		currentZoom = 65536;
		targetZoom = 65536;
		
		currentFade = 65536;
		targetFade = 65536;
		
		// This is the fade target for the disabled states, so a disabled button draws at about
		// half alpha.
		scaleStart = (int)(0.5f * 65536.0f);
		
		// A key binding (pattern 4) is only given when one of the button's images is one of these
		// two ids.
		hitPatternId = usesImage(240) || usesImage(293) ? 4 : -1;
	}
	
	/**
	 * @param newState - the new state to switch to; sets the scale and fade targets
	 */
	private void setState(int newState)
	{
		switch(newState)
		{
			// The RESUME_ variants animate toward the targets, while the plain DISABLED and IDLE
			// states snap straight to them.
			case STATE_RESUME_DISABLED:
			case STATE_DISABLED:
				//	disabled is the same as idle except it renders faded out to scaleStart
				targetFade = scaleStart;
				targetScale = 65536;
				targetZoom = 65536;
				if(newState == STATE_DISABLED)
					snapToTarget();
				break;
				
			case STATE_IDLE:
			case STATE_RESUME_IDLE:
				targetFade = 65536;
				targetScale = 65536;
				targetZoom = 65536;
				if(newState == STATE_IDLE)
					snapToTarget();
				break;
				
			case STATE_HELD:
				targetFade = 65536;
				// With animation off, the scale and zoom targets are left as they were. Since HELD
				// and TRIGGERED are only reached from idle targets, they stay at 1.0.
				if(animated)	targetScale = (int) (1.5f * 65536.0f);
				targetZoom = 65536;
				break;
				
			case STATE_TRIGGERED:
				targetFade = 65536;
				targetScale = 65536;
				if(animated)	targetZoom = (int) (1.5f * 65536.0f);
				break;
				
			case STATE_FADEOUT:
				targetFade = 0;
				// With animation off, only the fade moves, and scale and zoom keep their current
				// targets.
				if(animated){
					targetScale = 65536;
					targetZoom = (int) (1.5f * 65536.0f);
				}
				break;
		}
		
		state = newState;
	}
	
	public final void resetScaleStart(float scale)
	{
		scaleStart = (int)(scale * 65536.0f);
		
		// Re-applying the current state recomputes the targets, so the new scaleStart takes
		// effect. In DISABLED and IDLE it takes effect immediately through the snap.
		setState(state);
	}
	
	/**
	 * Set a new button label (fully uppercase).
	 * 
	 * @param text - the button text to use
	 */
	public final void setLabel(String text)
	{
		label = text;
		if(label != null)
			label = label.toUpperCase();
	}
	
	/**
	 * Switches to the idle state, snapping to it if requested.
	 * 
	 * @param isTriggered - true to snap to idle, false to animate back to idle
	 */
	public final void setHeld(boolean isTriggered)
	{
		if(isTriggered)
			setState(STATE_IDLE);
		else
			setState(STATE_RESUME_IDLE);
	}
	
	/**
	 * Inside the bounds the button goes to idle, and outside it is disabled. isTriggered chooses
	 * snapping over animating in both cases.
	 */
	public final void setPointerState(boolean isInBounds, boolean isTriggered) 
	{
		if (isInBounds) setHeld(isTriggered);
		else 			setState(isTriggered ? STATE_DISABLED : STATE_RESUME_DISABLED);
	}
	
	//	true if any of the button's images is the given image
	public boolean usesImage(int imageId) 
	{ 
		return iconId == imageId || idleIconId == imageId || baseIconId == imageId || 
				baseIconId == imageId || activeIconId == imageId; 
	}
	
	/**
	 * Updates the button animation states and handles press, release and cancel.
	 * @return the tick warning.
	 */
	@Override
	public final int tick()
	{
		//	indices into the base class sound and warning tables
		int playsoundId = 2;
		int alertmenuId = 1;
		
		//	begin with the base class logics
		int warn = super.tick();
		
		// Button logic runs only when input is not paused and the base class reported one of the
		// two pass-through codes. Any other base warning is returned unchanged.
		if(!GameConfig.paused 
				&& (warn == TW_RENDER_NEXT || warn == TW_NONE))
		{
			switch(state)
			{
				case STATE_RESUME_DISABLED:
					updateAnimation();
					if(isSettled())
						setState(STATE_DISABLED);
					playsoundId = TW_NONE;
					alertmenuId = TW_NONE;
					break;
				
				case STATE_DISABLED:
					//	ignore input
					playsoundId = TW_NONE;
					alertmenuId = TW_NONE;
					break;
				
				// There is no break here, on purpose. A new press is checked even while the
				// roll-back to idle is still animating, so it can interrupt it.
				case STATE_RESUME_IDLE:
					updateAnimation();
					if(isSettled())
						setState(STATE_IDLE);
					//	fall through to check for a new press
					
				case STATE_IDLE:
					if(drawBackground())
					{
						playsoundId = 0;
						setState(STATE_HELD);
						SoundPlayer.play(133);
						// Pausing makes every later tick() and hit test in this frame skip input,
						// so only one button can take the press.
						GameConfig.paused = true;
						alertmenuId = 0;
						break;
					}
					playsoundId = TW_NONE;
					alertmenuId = TW_NONE;
					break;
				
				case STATE_HELD:
					updateAnimation();
					
					// If the button is held (touched) then stay held.
					if(drawForeground())
					{
						alertmenuId = 2;
					}
					else if(isTriggered())
					{
						setState(STATE_TRIGGERED);
						playsoundId = 1;
						alertmenuId = TW_NONE;
					}
					else
					{
						//	released outside, roll back to idle
						SoundPlayer.play(123);
						setState(STATE_RESUME_IDLE);
						playsoundId = TW_NONE;
						alertmenuId = TW_NONE;
					}
					
					//	disable any further input activity
					GameConfig.paused = true;
					break;
				
				case STATE_TRIGGERED:
					updateAnimation();
					
					if(isSettled())
					{
						// If the settled branch below leaves alertmenuId at its initial 1,
						// warningCodes[1] is reported exactly once when the trigger animation
						// ends. The repeating branch fades out instead and reports nothing.
						if(repeating)
						{
							setState(STATE_FADEOUT);
							playsoundId = TW_NONE;
							alertmenuId = TW_NONE;
							break;
						}
						
						//	jump back to idle
						setState(STATE_RESUME_IDLE);
						playsoundId = TW_NONE;
						break;
					}
					playsoundId = TW_NONE;
					alertmenuId = TW_NONE;
					break;
					
				case STATE_FADEOUT:
					updateAnimation();
					
					// As with the trigger, finishing the fade leaves alertmenuId at 1, so
					// warningCodes[1] is reported once when fading completes.
					if(isSettled())
					{
						setState(STATE_FADEOUT_DONE);
						playsoundId = TW_NONE;
						break;
					}
					playsoundId = TW_NONE;
					alertmenuId = TW_NONE;
					break;
				
				default:
					playsoundId = TW_NONE;
					alertmenuId = TW_NONE;
					break;
			}
			
			//	play sound configured for the reached state
			if(playsoundId != TW_NONE && indices[playsoundId] != -1)
			{
				SoundPlayer.play(indices[playsoundId]);
			}
			
			if(alertmenuId != TW_NONE)
			{
				// Any real warning from this button removes its arrow indicator. TW_NONE keeps it.
				warn = colors[alertmenuId];
				
				if(warn != TW_NONE && animator != null)
				{
					animator.detach();
					animator = null;
				}
			}
		}
		
		return warn;
	}
	
	/**
	 * Draws the button with background icon and optional label, foreground
	 * icon and overlay icon.
	 */
	@Override
	public void update()
	{
		int x = getAbsoluteX();
		int y = getAbsoluteY();
		
		//	don't even draw when offscreen
		if(x + (getWidth() >> 1) >= 0
				&& x - (getWidth() >> 1) < Canvas2.width
				&& y + (getHeight() >> 1) >= 0
				&& y - (getHeight() >> 1) < Canvas2.height)
		{
			// Maps fade 0.0..1.0 to alpha 0..255 (0x00ff0000 is 255.0). For example, the disabled
			// fade of 0.5 (32768) gives 127.
			int fadeAdj = FixedPoint.fixedMul(currentFade, 0x00ff0000) >> 16;
			int imageToDraw;
			
			// override the mode image
			if (idleIconId != -1 && 
					(state == STATE_DISABLED || state == STATE_RESUME_DISABLED))
			{
				imageToDraw = idleIconId;
			}
			// override the mode image
			else if (activeIconId != -1 && (state == STATE_TRIGGERED || 
					state == STATE_FADEOUT || state == STATE_FADEOUT_DONE)){
				imageToDraw = activeIconId;
			}
			// use the base
			else imageToDraw = baseIconId;
			
			if (imageToDraw != -1) 
			{
				Draw.drawImageScaled(imageToDraw, x, y, false, 0, fadeAdj, FixedPoint.fixedMul(getAbsoluteScaleX(), currentScale),
						FixedPoint.fixedMul(getAbsoluteScaleY(), currentScale));
			}
			
			// apply the icon
			if (iconId != -1) 
			{
				Draw.drawImageScaled(iconId, x, y, false, 0, fadeAdj, FixedPoint.fixedMul(getAbsoluteScaleX(), currentZoom),
						FixedPoint.fixedMul(getAbsoluteScaleY(), currentZoom));
			}
			
			//	render label if it's there. Note: label and overlay icon can both be present.
			if(label != null)
				MenuRenderer.drawText(label, fontId, getCenterX(), getCenterY() + labelOffsetY, true, true);
			
			//	overlay icon (over both bg and icon)
			if(overlayId != -1) 
			{
				// The overlay always draws at full alpha, ignoring the fade, but it scales with
				// the zoom.
				Draw.drawImageScaled(overlayId, x, y, false, 0, 0xFF, FixedPoint.fixedMul(getAbsoluteScaleX(), currentZoom),
						FixedPoint.fixedMul(getAbsoluteScaleY(), currentZoom));
			}
		}
			
		//	end the base class logics
		super.update();
	}

	
	/**
	 * Runs only the base class drawing.
	 */	
	public final void drawBase()
	{
		super.update();
	}
	
	public final void setLabelFromKey(int key)
	{
		setLabel(StringTable.lookup(key));
	}
	
	public final void setFontId(int fontId)
	{
		this.fontId = fontId;
	}
	
	/**
	 * Returns TRUE when a touch inside the button area or a press of the
	 * bound key starts a hold.
	 */
	public boolean drawBackground()
	{
		if(!GameConfig.paused)
		{
			if(GestureTracker.isDragging())
			{
				int id = baseIconId;
								
				int button_scale_x = currentScale;
				int button_scale_y = currentScale;
				
				// The hit rectangle comes from the base image's anchor and size times
				// currentScale, so it follows the pressed scale-up.
				int xl = getAbsoluteX() - GameUtils.fixedMultiply(Draw.getAnchorX(id), button_scale_x);
				int yu = getAbsoluteY() - GameUtils.fixedMultiply(Draw.getAnchorY(id), button_scale_y);
				
	            int xr = xl + GameUtils.fixedMultiply(Draw.getImageWidth(id), button_scale_x);
				int yd = yu + GameUtils.fixedMultiply(Draw.getImageHeight(id), button_scale_y);
	            
				xl -= 0;
				xr += 0;
				yu -= 0;
				yd += 0;
				
				//	TODO set offset for touch hit area
				if(GestureTracker.isActiveTouchInside(xl, yu, xr, yd))
				{
					return true;
				}
			}
			
			if(hasHitPattern() && KeyState.isPressed(hitPatternId))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns TRUE while the button is in STATE_HELD and still held by a
	 * touch or by the bound key.
	 */
	public final boolean drawForeground()
	{
		// It requires STATE_HELD, so it is false in every other state, including while
		// isTriggered() re-checks it.
		return !GameConfig.paused && state == STATE_HELD
				&& (GestureTracker.isTouching() || hasHitPattern() && KeyState.isHeld(hitPatternId));
	}
	
	/**
	 * Returns TRUE when the hold ended over the button area (extended by the
	 * hover range) or the bound key was released.
	 */
	public boolean isTriggered()
	{
		// This only fires after the hold has ended. The touch must be released over the base
		// image, widened by HOVER_RANGE, or the bound key must be released.
		return !GameConfig.paused && !drawForeground()
				&& (hitTestSized(baseIconId, HOVER_RANGE, currentScale, currentScale)
						|| hasHitPattern() && KeyState.isReleased(hitPatternId));
	}
	
	/**
	 * 
	 * @return TRUE if the button has a bound key pattern
	 */
	public final boolean hasHitPattern()
	{
		return hitPatternId != -1;
	}
	
	/**
	 * Set the overlay icon id (can accompany a regular {@link #setIconId(int)}).
	 *  
	 * @param iconId
	 */
	public final void setOverlayId(int iconId)
	{
		overlayId = iconId;
	}
	
	/**
	 * Set the button icon id; -1 to disable, icon handle otherwise.
	 * @param iconId
	 */
	public final void setIconId(int iconId)
	{
		this.iconId = iconId;
	}
	
	public final int getIconId()
	{
		return iconId;
	}
	
	/**
	 * Causes a fadeout anim to take place.
	 */
	public final void startFadeOut()
	{
		setState(STATE_FADEOUT);
	}
	
	public final boolean isFadedOut()
	{
		return state == STATE_FADEOUT_DONE;
	}
	
	public final void enableHitTest(int methodId)
	{
		hitPatternId = 4;
	}
	
	public final void disableAnimation(boolean flag)
	{
		animated = false;
	}

	public final boolean isHeldOrTriggered()
	{
		return state == STATE_HELD || state == STATE_TRIGGERED;
	}
	
	@Override
	public int getOriginX()
	{
		// getAbsoluteX() is the centre, so the origin is half the size back from it.
		return getAbsoluteX() - (getWidth() >> 1);
	}
	
	@Override
	public int getOriginY()
	{
		return getAbsoluteY() - (getHeight() >> 1);
	}
	
	@Override
	public final int getRight()
	{
		return getAbsoluteX() + (getWidth() >> 1);
	}
	
	@Override
	public final int getBottom()
	{
		return getAbsoluteY() + (getHeight() >> 1);
	}
	
	@Override
	public final int getAnchorX()
	{
		// The base image's anchor is used, falling back to the foreground icon when there is no
		// base image.
		return baseIconId != -1 ? Draw.getAnchorX(baseIconId) : Draw.getAnchorX(iconId);
	}
	
	@Override
	public final int getAnchorY()
	{
		return baseIconId != -1 ? Draw.getAnchorY(baseIconId) : Draw.getAnchorY(iconId);
	}
	
	public final int getFontId()
	{
		return fontId;
	}
	
	public final void setIdleIconId(int idleIconId)
	{
		this.idleIconId = idleIconId;
	}
	
	public final void setBaseIconId(int baseIconId)
	{
		this.baseIconId = baseIconId;
	}
	
	public final void setActiveIconId(int activeIconId) 
	{
		this.activeIconId = activeIconId;
	}
	
	public final boolean isVisibleState()
	{
		// Disabled states are still drawn, faded, but are reported as not visible.
		return state != STATE_DISABLED && state != STATE_RESUME_DISABLED;
	}
	
	/** This is for the use of updating the current scale externally 
	 * 	Note: state won't change because of this.
	 * 
	 * @param curr_scale
	 */
	public final void setCurrentScale(int curr_scale)
	{
		// The next updateAnimation() moves this value back toward targetScale.
		currentScale = curr_scale;
	}
	
	public final void setLabelOffsetY(int value)
	{
		labelOffsetY = value;
	}
	
	/**
	 * Sizes the button to its base image, as the constructor with images does; the other
	 * constructors start from Dimens.buttonWidth and Dimens.buttonHeight.
	 */
	public final void updateLayout()
	{
		setWidth(Draw.getImageWidth(baseIconId));
		setHeight(Draw.getImageHeight(baseIconId));
	}
}
