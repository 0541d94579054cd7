/*
 * Shows whether telemetry is on and offers a single button that flips it. onOpening builds a panel
 * holding an explanatory text list and the toggle button, each text chosen by the current state.
 * update reacts to action id 2 by toggling telemetry, setting the PlayHaven opt-out to the
 * opposite of the new state, and switching to view 12. onClosed disposes the panel, so it depends
 * on onOpening having run.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.android.playhaven.PlayHavenManager;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.TextListContainer;
import dk.torlatro.skeleton.widget.TextWidget;

public final class TelemetryScreen extends SlidingPanel
{
	private AnimatedWidget panel2;

	@Override
	public final void reset()
	{
		super.setTitle(PMiPSP.telemetryEnabled() ? StringTable.lookup(1900584) : StringTable.lookup(1900583));
	}

	@Override
	public final void release()
	{
		panel2 = null;
		super.release();
	}

	@Override
	public final void onAction()
	{
		super.onAction();
		ScreenManager.switchView(12, 2);
	}

	@Override
	public final int update()
	{
		int id = super.update();

		// Toggle button pressed
		if (id == 2)
		{
			PMiPSP.enableTelemetry(!PMiPSP.telemetryEnabled());
			// Reads the state again after the toggle, so the opt-out follows it: enabling
			// telemetry clears the opt-out.
			PlayHavenManager.setOptOut(!PMiPSP.telemetryEnabled());
			onAction();
		}

		return id;
	}

	@Override
	public final void onClosed()
	{
		// Requires onOpening to have created panel2.
		panel2.dispose();
		panel2 = null;
	}

	@Override
	public final void onOpening()
	{
		boolean telemetryOn = PMiPSP.telemetryEnabled();

		titleLabel.setText(telemetryOn ? StringTable.lookup(1900584) : StringTable.lookup(1900583));
		panel2 = new AnimatedWidget(
				false,
				MenuRenderer.pressedFrames, 0xFF,
				MenuRenderer.PADDING, MenuRenderer.PADDING,
				scrollArea.getWidth() - (MenuRenderer.PADDING << 1), scrollArea.getHeight() - (MenuRenderer.PADDING << 1)
		);
		scrollArea.addChild(panel2);
		{
			TextWidget text = new TextWidget(0, 0, panel2.getWidth(), 0, 0,
					telemetryOn ? StringTable.lookup(1900586) : StringTable.lookup(1900587), 12);
			text.setCentered(false);
			// The text list is shortened by the button height plus four paddings, leaving room for
			// the button below it.
			TextListContainer intro = new TextListContainer(MenuRenderer.PADDING, MenuRenderer.PADDING, panel2.getWidth() - (MenuRenderer.PADDING << 1), panel2.getHeight() - Dimens.buttonHeight - (MenuRenderer.PADDING << 2));
			intro.setPaddingY(MenuRenderer.PADDING);
			intro.addItem(text, true);
			panel2.addChild(intro);

			// The button's x is half the panel width and its y is the panel height minus half a
			// button height and two paddings.
			Button2 button = new Button2(false, (telemetryOn ? StringTable.lookup(1900589) : StringTable.lookup(1900588)), -1, -1, 0xCE, 0xCE,
					panel2.getWidth() >> 1, panel2.getHeight() - (Dimens.buttonHeight >> 1) - (MenuRenderer.PADDING << 1));
			button.setColor(1, 2);
			panel2.addChild(button);
		}
	}
}
