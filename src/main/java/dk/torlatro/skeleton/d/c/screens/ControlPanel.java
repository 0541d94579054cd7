/*
 * Extends the inherited home layout with a row of header buttons, a button near the bottom left,
 * and a clock area whose time box and label show only while HandymanManager reports the feature
 * active. reset relies on super.reset having already created panel, headerPanel, leftPane and
 * rightPane. update first rebuilds the row under the title panel if the feature state changed,
 * then runs the base update. Once the screen is fully in (state 2), it acts on the returned button
 * id and then rewrites the countdown label. show loads the active handyman's collectionId into the
 * time box before the base show runs.
 */
package dk.torlatro.skeleton.d.c.screens;

import com.ea.nimble.tracking.SynergyConstants;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.quest.StoreManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.social.ranking.MultiplierRow;
import dk.torlatro.skeleton.script.TutorialScript;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class ControlPanel extends HomeScreen
{
	public MultiplierRow clockPanel;
	public Button2 gaugeBar;
	public Button2 fireButton;
	protected Button2 clockLabel;
	protected Button2 timeBox;
	private Button2 extraButton;

	/**
	 * Feature state last applied to the clock widgets; update compares against it so the row is
	 * rebuilt only when the state changes.
	 */
	private boolean clockVisible = false;

	@Override
	public final void reset()
	{
		super.reset();

		// menu panel

		rightPane.addChild(headerPanel);

		// Header buttons sit one unit width plus 5 apart, starting at buttonSize + 5; with
		// unitWidth 80 the x positions are 45, 130 and 215.
		final int buttonSize = (Dimens.unitWidth >> 1);

		Button2 buttonIcon;

		buttonIcon = new Button2(false,
				 223,
				buttonSize + 5,
				0);
		buttonIcon.setSlot(1, 7, 122);
		headerPanel.addChild(buttonIcon);


		gaugeBar = new Button2(false,
				 241,
				Dimens.unitWidth + buttonSize + 10,
				0);
		gaugeBar.setSlot(1, 5, 122);
		headerPanel.addChild(gaugeBar);

		fireButton = new Button2(false,
				 243,
				(Dimens.unitWidth << 1) + buttonSize + 15,
				0);
		fireButton.setSlot(1, 6, 122);
		headerPanel.addChild(fireButton);

		// Raised by one and a half unit heights plus padding from the canvas bottom; the halving
		// truncates first, so unitHeight 61 gives 30 * 3 = 90.
		buttonIcon = new Button2(false,
		         242,
				buttonSize + (MenuRenderer.PADDING << 1), Canvas2.height - (((Dimens.unitHeight >> 1) * 3) + MenuRenderer.PADDING));
		buttonIcon.setSlot(1, 8, 122);
		rightPane.addChild(buttonIcon);
		buttonIcon.updateLayout();

		int margin = MenuRenderer.PADDING;
		Logger.flush();

		// clock

		final int borderWidth = (Draw.getImageWidth(697) / 2);
		final int borderHeight = (Draw.getImageHeight(697) / 2);

		// Centred on the panel's bottom-right corner: x is pulled back by half the image width and
		// y pushed down by half its height.
		timeBox = new Button2(false, null, -1, -1, 697, -1, panel.getWidth() - borderWidth, panel.getHeight() + borderHeight);
		panel.addChild(timeBox);

		// Same default icon that resetTimeBoxText restores.
		timeBox.setIconId(ScreenManager.getCodeOffset(36));

		Draw.getImageWidth(698);

		int temp = Draw.getImageHeight(698) / 2;

		timeBox.setSlot(1, 15, 122);


			// Placed under the time box: y adds the full box height plus half the height of its
			// own image.
			clockLabel = new Button2(false, "", -1, -1, 698, -1, panel.getWidth() - borderWidth, panel.getHeight() + (borderHeight << 1) + temp);
			clockLabel.setFontId(10);
			panel.addChild(clockLabel);
			clockLabel.disableAnimation(false);

		// With the feature on, the row is narrowed by the time box width so it ends before the
		// box; otherwise it spans the whole panel width.
		if(HandymanManager.isFeatureActive())
		{
			clockVisible = true;
			clockPanel = new MultiplierRow(panel.getLocalX(), panel.getBottom() + MenuRenderer.PADDING, panel.getWidth() - timeBox.getWidth(),
											DebugFont.lineHeights[2] + MenuRenderer.PADDING * 2);
			timeBox.setVisible(true);
			clockLabel.setVisible(true);
		}
		else
		{
			clockVisible = false;
			timeBox.setVisible(false);
			clockLabel.setVisible(false);
			clockPanel = new MultiplierRow(panel.getLocalX(), panel.getBottom() + MenuRenderer.PADDING, panel.getWidth(),
				DebugFont.lineHeights[2] + MenuRenderer.PADDING * 2);
		}
		leftPane.addChild(clockPanel);
	}

	/**
	 * Shows the value as the badge count on gaugeBar.
	 */
	public final void setGauge(int gaugeValue )
	{
		gaugeBar.setBadgeCount( gaugeValue);
	}

	@Override
	public final void release()
	{
		super.release();

		if(HandymanManager.isFeatureActive())
		{
			timeBox = null;
		}
	}
	/**
	 * Sets the time box icon, not text.
	 */
	public final void setTimeBoxText(int iconID )
	{
		timeBox.setIconId(iconID);
	}
	@Override
	public final int update()
	{
		// The feature can toggle while the screen is up; each rebuild disposes the old row before
		// adding the replacement to leftPane.
		if(HandymanManager.isFeatureActive() != clockVisible)
		{
			clockVisible = HandymanManager.isFeatureActive();
			if(clockVisible)
			{
				timeBox.setVisible(true);
				clockLabel.setVisible(true);
				clockPanel.dispose();

				clockPanel = new MultiplierRow(panel.getLocalX(), panel.getBottom() + MenuRenderer.PADDING, panel.getWidth() - timeBox.getWidth(),
									DebugFont.lineHeights[2] + MenuRenderer.PADDING * 2);
				leftPane.addChild(clockPanel);
			}
			else
			{
				timeBox.setVisible(false);
				clockLabel.setVisible(false);
				clockPanel.dispose();

				clockPanel = new MultiplierRow(panel.getLocalX(), panel.getBottom() + MenuRenderer.PADDING, panel.getWidth(),
									DebugFont.lineHeights[2] + MenuRenderer.PADDING * 2);
				leftPane.addChild(clockPanel);
			}
		}
		final int lastSelectedButton = super.update();

		if (extraButton != null)
		{
			if (GameConfig.bufferIndex > 0 &&
					(LevelManager.getLevel() > 6 || TutorialScript.persistentVars[ 10 ] == 1) )
			{
				extraButton.setVisible(true);
			}
			else
			{
				extraButton.setVisible(false);
			}
		}

		// Buttons act only when fully slid in and unpaused; a pinch sets the pause flag only when
		// the id is neither of the two no-selection sentinels.
		if (state == 2 && !Main.isPaused() )
		{
			if (GestureTracker.isPinching() &&
					lastSelectedButton != 0xFFFFFE && lastSelectedButton != 0xFFFFFF )
				{
					GameConfig.paused = true;
				}

			// Ids 5, 7 and 14 push state 16 before switching view; 14 also logs an event carrying
			// the level as two digits.
			switch (lastSelectedButton)
			{
				case 5:
					StateInGame.pushState(16);
					ScreenManager.switchView(6, 2);
					break;

				case 7:
					StateInGame.pushState(16);
					ScreenManager.switchView(3, 2);

					break;

				case 14:
					StateInGame.pushState(16);
					ScreenManager.switchView(19, 2);
					PMiPSP.EventCustom(1763, SynergyConstants.EVT_KEYTYPE_USER_LEVEL_DATA.value, GameUtils.twoDigits( LevelManager.getLevel()), SynergyConstants.EVT_KEYTYPE_NONE.value,null);

					break;

				case 8:
					StateInGame.pushState(3);
					break;

				case 6:
					StateInGame.queueAction(4);
					break;

				case 9:
					Logger.flush();

					break;
				case 15:

					// Ignored while the PartManager menu is open; account state 2 shows a dialog
					// instead of pushing state 21.
					if (!PartManager.isMenuOpen())
					{
						if (StoreManager.getAccountState() != 2)
						{
							StateInGame.pushState(21);
						}
						else
						{
								DialogManager.createDefaultDialog(StringTable.lookup(786522), StringTable.lookup(786524), null, 27, 0, false, true);
						}

					}
					break;

				}
		}
			Logger.flush();

		if(HandymanManager.isFeatureActive())
		{
			if(HandymanManager.isSessionActive())
			{
				clockLabel.setVisible(true);
				// Each colon-separated field of one character gets a leading zero, then the text
				// is cut at the second colon; "1:5:30" becomes "01:05:30" and then "01:05".
				String label = GameUtils.formatDuration((long)HandymanManager.getActiveHandyman().getRemaining());

				int start = -1;
				int x = 0;
				int name;

				for (x = 0; x < label.length(); x++)
				{
					if (label.charAt(x) == ':')
					{
						if (x - start == 2)
						{
							// insert character
							String preSegment = label.substring(0, start + 1);
							String postSegment = "0" + label.substring(start + 1);
							label = preSegment + postSegment;
						}
						start = x;
					}
				}

				// The loop only pads fields that end in a colon, so the last field is checked
				// here; "3:7" becomes "3:07".
				if (x - start == 2)
				{
					String preSegment = label.substring(0, start + 1);
					String postSegment = "0" + label.substring(start + 1);
					label = preSegment + postSegment;
				}

				// name ends as the index of the second colon, or 0 when there are fewer than two
				// colons.
				name = 0;
				int count = 0;
				// get the string up to the second colon, if that exists
				for (int j = 0; j < label.length(); j++)
				{
					if (label.charAt(j) == ':')
					{
						if (count == 0)
						{
							count++;
						}
						else
						{
							name = j;
							break;
						}
					}
				}

				if (name == 1)
				{
					name = label.length();
				}

				// if there's a second colon, cut there, otherwise use the whole string
				if (name != 0)
				{
					label = label.substring(0, name);
				}

				clockLabel.setLabel(label);
			}
			else
			{
				// With no session the label is hidden and emptied so no stale time remains.
				clockLabel.setVisible(false);
				clockLabel.setLabel("");
			}
		}
		return lastSelectedButton;
	}

	/**
	 * Brings this screen into view, first showing the active handyman's icon
	 * in the time box.
	 */
	@Override
	public final void show()
	{

		if(HandymanManager.isFeatureActive() && HandymanManager.isSessionActive() )
		{
			setTimeBoxText(HandymanManager.getActiveHandyman().collectionId);
		}

		super.show();
	}

	/**
	 * Slides this screen out of view.
	 */
	@Override
	public final void hide()
	{

		super.hide();
	}

	public final void showTimeBox()
	{
		timeBox.setVisible(true);
	}

	/**
	 * Restores the icon reset gave the time box.
	 */
	public final void resetTimeBoxText()
	{
		timeBox.setIconId(ScreenManager.getCodeOffset(36));
	}
}
