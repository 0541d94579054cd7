package com.ea.nimble.mayhem;

/**
 * The component interface for the Mayhem manager component.
 * 
 */
public interface IMayhemManager
{

	/**
	 * The notification for the component state change. Event from this component is sent to the component and
	 * application once the Nimble Cloud connection changed state.
	 */
	String NOTIFICATION_STATE_CHANGED = "mayhem.notification.state_changed";

	/**
	 * @return The client version.
	 */
	String getClientVersion();

	/**
	 * @return The exception resulting from errors encountered by this component when communicating with the Cloud
	 *         Server
	 */
	Exception getError();

	/**
	 * @return The mayhem ID.
	 */
	String getMayhemId();

	/**
	 * @return The mayhem server URL.
	 */
	String getMayhemServerUrl();

	/**
	 * @return The time the current session expires.
	 */
	long getSessionExpiryTime();

	/**
	 * @return The current session key.
	 */
	String getSessionKey();

	/**
	 * @return The current state of NimbleCloud connection
	 */
	MayhemManager.State getState();
}
