package com.ea.nimble;

import java.util.UUID;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) Synergy environment. The Synergy id and device
 * id are made on the device once and kept; the sell id is the application's package. The only
 * server named is Mayhem's ("mayhem.url"): the base URL in the Java system property
 * themepark.server, without its trailing "/" since callers append "/mh/...".
 */
public class SynergyEnvironment
{
	private static SynergyEnvironment s_component;

	private final String m_synergyId;
	private final String m_deviceId;

	public static synchronized SynergyEnvironment getComponent()
	{
		if (s_component == null)
		{
			s_component = new SynergyEnvironment();
		}
		return s_component;
	}

	private SynergyEnvironment()
	{
		Persistence persistence = PersistenceService.getPersistenceForNimbleComponent("com.ea.nimble.synergyenvironment", Persistence.Storage.DOCUMENT);
		m_synergyId = makeId(persistence, "synergyId");
		m_deviceId = makeId(persistence, "eaDeviceId");
	}

	private static String makeId(Persistence persistence, String key)
	{
		String id = persistence.getStringValue(key);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			persistence.setValue(key, id);
			persistence.synchronize();
		}
		return id;
	}

	public boolean isDataAvailable()
	{
		return true;
	}

	public String getSynergyId()
	{
		return m_synergyId;
	}

	public String getEADeviceId()
	{
		return m_deviceId;
	}

	public String getSellId()
	{
		return ApplicationEnvironment.getComponent().getApplicationContext().getPackageName();
	}

	public String getServerUrlWithKey(String key)
	{
		String url = "mayhem.url".equals(key) ? System.getProperty("themepark.server") : null;
		return (url != null && url.endsWith("/")) ? url.substring(0, url.length() - 1) : url;
	}
}
