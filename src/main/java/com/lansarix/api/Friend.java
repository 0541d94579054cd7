/*
 * Read-only accessors describing one friend, its last game and its network identities.
 */
package com.lansarix.api;

import java.util.List;

public interface Friend
{
	public String getAvatarUrl();

	public String getDisplayName();

	public String getLastGamePlayed();

	public List getNetworkIdentities();

	public Boolean getPlayedCurrentGame();
}
