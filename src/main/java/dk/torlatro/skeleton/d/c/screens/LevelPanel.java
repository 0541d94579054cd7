/*
 * Lays out a two-pane menu: the left pane holds a title panel with the level number drawn as digit
 * sprites, an experience bar and two text labels, and this class adds nothing to the right pane.
 * update first asks the base update for a selected button, then the left pane, then the right
 * pane. It then syncs the labels, digits and bar with LevelManager and moves the panes while
 * sliding. show and hide only record the start and target heights for that slide. reset must run
 * before update or refresh, and release disposes both panes.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.HiddenWidget;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.SpriteButton;
import dk.torlatro.skeleton.widget.TextWidget;

/**
 * Base menu layout with a level counter, an experience bar and two panes
 * that slide in and out vertically.
 */
public class LevelPanel extends TransitionState
{
	// ------------------------------------------------------------------------
	// Member Data
	// ------------------------------------------------------------------------

	/**
	 * Title panel in the left pane, holding the level counter and the
	 * experience bar.
	 */
	protected AnimatedWidget panel;
	/**
	 * The right pane is always placed at the negated y of the left pane, so the two move apart and
	 * together symmetrically.
	 */
	protected HiddenWidget leftPane;
	protected HiddenWidget rightPane;

	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------

	/**
	 * Creates the base UI, and adds it into the widget hierarchy.
	 * Override in subclasses to add more custom elements.
	 */
	@Override
	public void reset()
	{


		// No level equals -1, so the first update always sees a change and lays out the digits.
		shownCount = -1;
		// Shared baseline for the bar sprites, scaled with text; textScale 1.5 gives 87.
		rowY = (int) (58 * Dimens.textScale);

		int panelWidth, panelHeight;

		// left pane

		leftPane = new HiddenWidget();

		rightPane = new HiddenWidget();

		// title bar

		panelWidth = (int) ((GameConfig.sidePanelOffset + 340.0F) * Dimens.textScale);
		panelHeight = (int) (106 * Dimens.textScale);
		float panelScale = Dimens.textScale;

		panel = new AnimatedWidget(true,
				MenuRenderer.normalFrames,
				255,
		        MenuRenderer.PADDING, MenuRenderer.PADDING,
				panelWidth,
				panelHeight);

		leftPane.addChild(panel);

		SpriteButton panelDecoration;

		counterBar = new SpriteButton(232,
				10, (panelHeight >> 1),
				false);


		panelDecoration = new SpriteButton( 233,
				Dimens.rightEdge - counterBar.getAnchorX() - MenuRenderer.PADDING,
				rowY,
				false);
		// Scales are 16.16 fixed point, where 65536 means 1.0, so this stretches the bar
		// background fourfold horizontally.
		panelDecoration.setScale((int) (4.0F * 65536.0F), 65536);
		panel.addChild(panelDecoration);

		// Offset by the width the first decoration reports, so it starts where the first one ends.
		panelDecoration = new SpriteButton( 234,
				Dimens.rightEdge - counterBar.getAnchorX() - MenuRenderer.PADDING + panelDecoration.getWidth()
				,
				rowY,
				false);
		panel.addChild(panelDecoration);


		progressBar = new SpriteButton(235,
				Dimens.rightEdge - counterBar.getAnchorX() - MenuRenderer.PADDING,
				rowY,
				false);
		// Starts almost empty at 0.01; update rescales it each frame.
		progressBar.setScale((int) (0.01F * 65536.0F), 65536);
		panel.addChild(progressBar);


		// Tracks the bar's right end; update moves it again as the bar's width changes.
		progressMarker = new SpriteButton(236,
				Dimens.rightEdge - counterBar.getAnchorX() - MenuRenderer.PADDING + progressBar.getWidth()
				,
				rowY,
				false);
		panel.addChild(progressMarker);

		Logger.clear();

		//progressBox
		panel.addChild(counterBar);

		// All three digits start on sprite 626 and only digitHigh is visible until update sees the
		// real level.
		digitHigh = new SpriteButton( 626, 0, 0, false);
		digitMid = new SpriteButton( 626, 0, 0, false);
		digitLow = new SpriteButton( 626, 0, 0, false);

		digitMid.setVisible(false);
		digitLow.setVisible(false);

		counterBar.addChild(digitHigh);
		counterBar.addChild(digitMid);
		counterBar.addChild(digitLow);


		// experience
		SpriteButton counterIcon = new SpriteButton( ScreenManager.getCodeOffset(15),
				Dimens.rightEdge - counterBar.getAnchorX() + 30,
				(int) (12 * Dimens.textScale));
		panel.addChild(counterIcon);

		// help button

		helpButton = new SpriteButton( 237,
				panel.getWidth() - (int) (14 * Dimens.textScale) - Dimens.marginRight,
				panel.getHeight() - Dimens.marginBottom - (int) (9 * Dimens.textScale));

		panel.addChild(helpButton);

		// experience-to-next label

		final String experienceText = "/" + GameUtils.formatThousands(LevelManager.getXpToNextLevel());
		final int expWidth = DebugFont.stringWidth(experienceText, 1);
		pathLabel = new TextWidget(helpButton.getLocalX() - expWidth - (MenuRenderer.PADDING << 1),
				panel.getHeight() - MenuRenderer.PADDING - DebugFont.lineHeights[1],
				expWidth,
				DebugFont.lineHeights[5],
				0,
				experienceText,
				1);
		pathLabel.setOffset(0);
		pathLabel.setCentered(false);
		panel.addChild(pathLabel);

		// experience label

		final String counterText = "" + LevelManager.getLevelProgress(false);
		// timeLabel sits to the left of pathLabel, so the labels read as progress followed by "/"
		// and the amount needed.
		timeLabel = new TextWidget(pathLabel.getLocalX() - pathLabel.getWidth(),
				panel.getHeight() - MenuRenderer.PADDING - DebugFont.lineHeights[5],
				panel.getWidth(),
				DebugFont.lineHeights[5],
				0,
				counterText,
				5);
		timeLabel.setOffset(0);
		timeLabel.setCentered(false);
		panel.addChild(timeLabel);

		// both panes start off-screen

		leftPane.setAbsolutePosition(0, -Canvas2.height);
		leftPane.setVisible(true);
		rightPane.setVisible(true);
		rightPane.setAbsolutePosition(0, Canvas2.height);
	}

	@Override
	public void release()
	{
        super.release();
		leftPane.dispose();
		leftPane = null;
		rightPane.dispose();
		rightPane = null;
	}

	public final HiddenWidget getRightPane()
	{
		return rightPane;
	}

	// ------------------------------------------------------------------------
	// Menu Functions
	// ------------------------------------------------------------------------

	/**
	 * Standard update method; you should call super() at the top of your class
	 * if you decide to override this. Returns the current ID of the currently-
	 * focused button.
	 */
	@Override
	public int update()
	{
		int lastSelectedButton = super.update();

		// 0xFFFFFE means nothing was selected, so the left pane gets the first chance and the
		// right pane is ticked only if the left also reports nothing.
		if (lastSelectedButton == 0xFFFFFE )
		{
			lastSelectedButton = leftPane.tick();

			if (lastSelectedButton == 0xFFFFFE )
			{
				lastSelectedButton = rightPane.tick();
			}
		}

		// Keep the title bar in sync

		final String experienceText = "/" + GameUtils.formatThousands(LevelManager.getXpToNextLevel());
		final int expWidth = DebugFont.stringWidth(experienceText, 1);
		pathLabel.setText(experienceText);
		// Ten pixels further right than the position reset gave it.
		pathLabel.setLocalPosition(helpButton.getLocalX() - expWidth - (MenuRenderer.PADDING << 1) + 10,
				panel.getHeight() - MenuRenderer.PADDING - DebugFont.lineHeights[1]);
		pathLabel.setWidth(expWidth);

		// The digit layout is redone only when the level changes.
		if (shownCount!=LevelManager.getLevel())
		{
			shownCount = LevelManager.getLevel();
			int x1 = 0;


			// One digit is centred in the counter; two digits start at 25 scaled pixels; three
			// start at 20 and are shrunk to 0.75.
			if (shownCount<10)
			{
				// only 1 digit

				x1 = counterBar.getWidth()>>1;

				digitMid.setVisible(false);
				digitLow.setVisible(false);
			}
			else if (shownCount<=99)
			{
				// 2 digits

				x1 = (int)(25 * Dimens.textScale);

				digitMid.setVisible(true);
				digitLow.setVisible(false);
			}
			else
			{
				x1 = (int)(20 * Dimens.textScale);

				digitHigh.setScale((int)(0.75f * 65536.0F), (int)(0.75f * 65536.0F));
				digitMid.setScale((int)(0.75f * 65536.0F), (int)(0.75f * 65536.0F));
				digitLow.setScale((int)(0.75f * 65536.0F),(int)(0.75f * 65536.0F));
				// 3 digits
				digitMid.setVisible(true);
				digitLow.setVisible(true);
			}


			// For level 137: num1 = 13, num2 = 7, num3 = 1, num4 = 37, num5 = 3, num6 = 7, so the
			// sprites are 637, 629 and 633.
			int num1 = shownCount/10;
			int num2 = shownCount - num1*10;
			int num3 = shownCount/100;
			int num4 = shownCount - num3*100;
			int num5 = num4/10;
			int num6 = num4 - num5*10;
			if (shownCount<10)
			{


				digitHigh.setSpriteId(num2 + 626);

				digitHigh.setLocalPosition(x1, 0);

			}
			else if (shownCount<=99)
			{

				// the leading digit uses its own set of sprites
				digitHigh.setSpriteId(num1 + 636);

				digitMid.setSpriteId(num2 + 626);

				digitHigh.setLocalPosition(x1, 0);

				digitMid.setLocalPosition(x1 + (int)(35 * Dimens.textScale), 0);

			}
			else
			{

				digitHigh.setSpriteId(num3 + 636);

				digitMid.setSpriteId(num5 + 626);

				digitLow.setSpriteId(num6 + 626);

				digitHigh.setLocalPosition(x1, 8);

				digitMid.setLocalPosition(digitHigh.getLocalX() +  (int) (24 * Dimens.textScale) ,
											digitHigh.getLocalY() - (int)( 4 * Dimens.textScale) );
				// Three digits step right and upward; after a middle 1 the last digit uses the
				// smaller 24/8 step instead of 30/10.
				if (num5==1)
				{
					digitLow.setLocalPosition(digitMid.getLocalX() + (int)(24 * Dimens.textScale),
											digitMid.getLocalY() - (int)( 8 * Dimens.textScale) );
				}
				else
				{
					digitLow.setLocalPosition(digitMid.getLocalX() + (int)(30 * Dimens.textScale),
											digitMid.getLocalY() - (int)(10 * Dimens.textScale) );
				}

			}

		}


		final String counterString = ""+GameUtils.formatThousands(LevelManager.getLevelProgress(false));
		int progressWidth = DebugFont.stringWidth(counterString, 5);
		timeLabel.setText(counterString);
		timeLabel.setLocalPosition(pathLabel.getLocalX() - progressWidth,
				panel.getHeight() - MenuRenderer.PADDING - DebugFont.lineHeights[5]);

		// The fraction of experience earned times four gives the bar scale; 250 of 1000 yields
		// 65536, the bar at its natural width.
		progressBar.setScale((int) (((float)LevelManager.getLevelProgress(false)/LevelManager.getXpToNextLevel())*4.0F* 65536.0F), 65536);
		progressMarker.setLocalPosition(Dimens.rightEdge - counterBar.getAnchorX() - MenuRenderer.PADDING + progressBar.getWidth(),rowY);

		// check if we're sliding in/out, and if so, interpolate
		// new panel offsets

		switch (state)
		{
		// Slide-in: timer counts down by clampedDelta and 1 - timer / 250 drives smoothStep from
		// startY to targetY, so timer 125 is halfway. At zero the panes snap to the target and
		// state becomes 2.
		case 1:

			timer -= Main.clampedDelta;

			if (timer <= 0)
			{
				leftPane.setAbsolutePosition(leftPane.getAbsoluteX(), targetY );
				rightPane.setAbsolutePosition(rightPane.getAbsoluteX(), -targetY );

				timer = 0;
				state = 2;
			}
			else
			{
				int splitPos = (int) GameUtils.smoothStep(startY, targetY, 1 - (float) timer / 250);
				leftPane.setAbsolutePosition(leftPane.getAbsoluteX(), splitPos);
				rightPane.setAbsolutePosition(rightPane.getAbsoluteX(), -splitPos);
			}

			break;

		case 2:

			if (!Main.isPaused() && GestureTracker.isPinching() &&
					lastSelectedButton != 0xFFFFFE && lastSelectedButton != 0xFFFFFF )
			{
				GameConfig.paused = true;
			}
			break;

		case 3:

			// Slide-out caps the interpolation timer at 250, so a larger timer keeps the fraction
			// at 0 until it drops below 250. At zero the panes snap to the target and state
			// becomes 0.
			int tempTimer = timer;

			if (timer > 250)
			{
				tempTimer = 250;
			}

			timer -= Main.clampedDelta;

			if (timer <= 0)
			{
				leftPane.setAbsolutePosition(leftPane.getAbsoluteX(), targetY );
				rightPane.setAbsolutePosition(rightPane.getAbsoluteX(), -targetY );

				timer = 0;
				state = 0;

			}
			else
			{
				int splitPos = (int) GameUtils.smoothStep(startY, targetY, 1 - (float) tempTimer / 250);
				leftPane.setAbsolutePosition(leftPane.getAbsoluteX(), splitPos );
				rightPane.setAbsolutePosition(rightPane.getAbsoluteX(), -splitPos);
			}
			break;
		}
		return lastSelectedButton;


	}

	/**
	 * Brings this panel onto the stage.
	 */
	@Override
	public void show()
	{
		super.show();

		// left panel
		startY = (int) leftPane.getAbsolutePosition().y;

		targetY = 0;
	}

	/**
	 *  Slides this menu out of view.
	 */
	@Override
	public void hide()
	{
		super.hide();

		// panels
		startY = (int) leftPane.getAbsolutePosition().y;
		// Unary minus applies before the shift, so a canvas height of 800 gives -400; the left
		// pane rises and the right pane falls.
		targetY = -Canvas2.height>>1;
	}

	// ------------------------------------------------------------------------
	// Rendering Functions
	// ------------------------------------------------------------------------

	/**
	 * Renders all assets for this state.
	 */
	@Override
	public final void refresh()
	{
		leftPane.render();
		rightPane.render();

	}

	/**
	 * Level number the digit sprites currently show.
	 */
	private int shownCount = -1;
	private TextWidget timeLabel;
	public SpriteButton digitHigh;
	public SpriteButton digitMid;
	public SpriteButton digitLow;
	private TextWidget pathLabel;
	private SpriteButton counterBar;
	private SpriteButton progressBar;
	private SpriteButton progressMarker;
	private SpriteButton helpButton;

	private int rowY;
}
