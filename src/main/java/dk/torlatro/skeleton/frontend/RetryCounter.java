/*
 * Retries level initialisation once per call, requesting state 2 when Main.initNextLevel succeeds,
 * and draws and throttles a frame either way.
 */
package dk.torlatro.skeleton.frontend;

import dk.torlatro.timing.FrameThrottle;
import dk.torlatro.timing.StateMachine;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GraphicsHelper;

public final class RetryCounter
{
	static int attempts = 0;

	public static void reserved()
	{

	}

	public static void resetAttempts()
	{
		attempts = 0;
	}

	public static void retry()
	{		
		if(Main.initNextLevel())
		{			
			Main.initialised = true;			
			StateMachine.request(2, 0);						
		}	

		// Counts every call since resetAttempts, whether initialisation succeeded or not.
		attempts++;

		GraphicsHelper.drawSpriteFitted(1375, 0xFFFFFF, 0, 131072);

		Main.updateTiming();
		FrameThrottle.throttleFrame();
	}
}
