/*
 * Shows and hides a loading overlay and draws one frame of its loop per unload call. show and hide
 * are a pair: show sets FrontendState.suspended, loads images with the same arguments hide later
 * unloads, and turns DataReader off, and hide undoes all three.
 */
package dk.torlatro.skeleton.frontend;

import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.data.DataReader;
import dk.torlatro.timing.FrameThrottle;
import dk.torlatro.timing.StateMachine;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.MusicManager;
import dk.torlatro.skeleton.dynamicimages.GraphicsHelper;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.widget.Button2;

public final class LoadingOverlay
{
	private static Button2 screen = null;	
	private static int screenId;

	public static void show(int titleId) 
	{		
		screenId = titleId;		
		FrontendState.suspended = true;
		Draw.loadImages(1375, 11);
		DataReader.enabled = false;

		if(PMiPSP.getInternetState() == 0)
		{		
			// Only when PMiPSP reports internet state 0 is a default dialog raised over the
			// overlay; any other state adds nothing.
			DialogManager.createDefaultDialog(StringTable.lookup(786516), StringTable.lookup(786502), null, 24, -1, true, true);
		}
	}

	public static void hide()
	{
		FrontendState.suspended = false;
		Draw.unloadImages(1375, 11);
		DataReader.enabled = true;
	}

	public static void unload() 
	{				
		Main.refresh();
		DialogManager.closeActiveDialog();
		MusicManager.update();	

		// State 2 is requested only when DialogManager has neither a pending nor an active dialog;
		// the frame is still drawn and throttled either way.
		if (!DialogManager.hasPendingDialogs() && !DialogManager.hasActiveDialog())
		{
			StateMachine.request(2, 0);						
		}		

		GraphicsHelper.drawSpriteFitted(1375, 0xFFFFFF, 0, 131072);

		DialogManager.refreshActiveDialog();		
		Main.updateTiming();
		FrameThrottle.throttleFrame();

	}	
}
