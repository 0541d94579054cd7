/*
 * Runs a modal alert screen: openScreen builds an AlertDialog2 from a title id and a fixed message
 * id and shows it, refreshScreen ticks and draws it each frame, and closeScreen disposes it.
 * refreshScreen and closeScreen dereference screen, so they need openScreen first.
 */
package dk.torlatro.skeleton.frontend;

import dk.torlatro.timing.FrameThrottle;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GraphicsHelper;
import dk.torlatro.skeleton.widget.AlertDialog2;

public final class ScreenSwitcher
{
	private static AlertDialog2 screen = null;	

	public static void openScreen(int titleId) 
	{		
		screen = new AlertDialog2(StringTable.lookup(titleId),
				StringTable.lookup(
						786472),
						null,
						0, -1, 
						false, 
						-1,
						false);		

		screen.onShow();
	}

	public static void closeScreen() 
	{		
		screen.dispose();
		screen = null;
	}

	public static void refreshScreen() 
	{				
		Main.refresh();		

		int result = screen.tick();

		// Tick results 1 and 2 both lead to Main.checkStorageAndStart; any other value leaves the
		// screen waiting.
		if(result == 2 || result == 1)
		{
			Main.checkStorageAndStart();
		}

		// The backdrop sprite is drawn before screen.render so the dialog is drawn over it.
		GraphicsHelper.drawSpriteFitted(1375, 0xFFFFFF, 0, 131072);

		screen.render();		
		Main.updateTiming();
		FrameThrottle.throttleFrame();
	}		
}
