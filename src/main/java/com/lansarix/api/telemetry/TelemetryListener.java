package com.lansarix.api.telemetry;

import java.util.List;

/**
 * Set through Origin.setTelemetryListener; each call hands over a raw List.
 */
public interface TelemetryListener
{
	/**
	 * Sends a list of telemetry data.
	 *
	 * @param telemetryData the telemetry entries to send
	 */
	public void sendTelemetry( List telemetryData );
}
