package com.ea.nimble.mayhem;

import static com.ea.nimble.Log.Helper.LOGDS;

import com.ea.nimble.Base;

/**
 * Gives access to the Mayhem manager, which is registered as a Nimble Component.
 * 
 */
public class MayhemManager
{
	public final static String COMPONENT_ID = "com.ea.nimble.mayhem";

	public enum State
	{
		Inactive, // Session is not started
		Authenticating, // Logging into Mayhem server
		RenewingSession, // Authenticating to the Mayhem server, but has a session, which is reusable
		Active, // Session is active
		Error, // Encountered error based on lower level components
	}

	/**
	 * Static helper method to access the component.
	 * 
	 * @return Current Mayhem manager instance.
	 */
	public static IMayhemManager getComponent()
	{
		return (IMayhemManager)Base.getComponent(COMPONENT_ID);
	}

	/**
	 * Registers a new MayhemManagerImpl under COMPONENT_ID. This must run before getComponent can
	 * find it.
	 */
	private static void initialize()
	{
		LOGDS("MayhemManager", "MayhemManager initialize");
		Base.registerComponent(new MayhemManagerImpl(), MayhemManager.COMPONENT_ID);
	}
}
