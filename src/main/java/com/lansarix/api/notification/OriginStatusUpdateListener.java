package com.lansarix.api.notification;

import java.util.List;

/**
 * Status Update notification listener.
 */
public interface OriginStatusUpdateListener extends OriginNotificationListener
{
	/**
	 * Occurs when the friend list has been updated.
	 *
	 * @return true if handled.
	 */
	public boolean originFriendListUpdate();

	/**
	 * Occurs when the language has changed.
	 *
	 * @param language locale of the language
	 * @param showing flag passed along with the language change
	 * @return true if handled.
	 */
	public boolean originLanguageChanged( String language, boolean showing );

	/**
	 * Occurs when the login state has changed.
	 *
	 * @param newStates list of new states.
	 * @return true if handled.
	 */
	public boolean originLoginStateChanged( List newStates );
}
