package com.rentavik.lib.testflight;

import android.app.Application;

import com.rentavik.lib.feature.testflight.ITestFlightLayer;
import com.testflightapp.lib.TestFlight;

/**
 * This class is performing real implementation of TestFlight.
 *
 */
public class TestFlightLayer implements ITestFlightLayer {

	/**
	 * Provides corresponding TestFlight instruction.
	 */
	@Override
	public void passCheckpoint(String checkpoint) {
		TestFlight.passCheckpoint(checkpoint);
	}

	/**
	 * Provides corresponding TestFlight instruction.
	 */
	@Override
	public void startFlightPath(Application app, String token) {
		// The token comes from the server key tf.app_token through TestFlightComponent.configure.
		TestFlight.takeOff(app, token);
	}

	/**
	 * Provides corresponding TestFlight instruction.
	 */
	@Override
	public void stopFlightPath() {
		// Called when the server configuration carries no token.
		TestFlight.land();
	}

}
