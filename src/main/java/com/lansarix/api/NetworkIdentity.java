/*
 * Read-only accessors for one network identity: its ids, names, avatar URLs and raw
 * network-specific data maps.
 */
package com.lansarix.api;

import java.util.Map;

public interface NetworkIdentity
{
	public Map getAvatarURLs();

	public String getDisplayName();

	public String getFirstName();

	public String getLastName();

	public String getNetwork();

	public String getNetworkId();

	public Map getNetworkSpecific();

	public String getPersonaId();

	public String getPreferredAvatarSize();
}
