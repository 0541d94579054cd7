package com.rentavik.lib.feature.testflight;

import android.app.Application;

import com.rentavik.lib.feature.FeatureFactory;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.service.ServerConfigurationService$IServerConfigurable;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * This class is doing the responsibilities related to starting and stopping
 * TestFlight.
 *
 */
public class TestFlightComponent implements ServerConfigurationService$IServerConfigurable {
	/**
	 * A key-string for the server configuration. This parameter is used
	 * in order to configure TestFlight.
	 */
	private static final String TF_APP_TOKEN = "tf.app_token";

	/**
	 * An instance of {@link TestFlightComponent} in order to subscribe on server
	 * configuration.
	 */
	private static TestFlightComponent sTestFlightComponent;

    /**
     * Set only inside prepareToFlight, so the component is registered as a recipient at most once.
     */
    private static boolean sPreparedToFlight;

	/**
	 * A private constructor.
	 */
	private TestFlightComponent() {}

	/**
	 * Starts or stops TestFlight depending on retrieved from server parameters.
	 * @see ServerConfigurationService$IServerConfigurable#configure(Map)
	 */
	@Override
	public void configure(Map configRegistryValues) {
		// A missing tf.app_token lands TestFlight. When no TestFlight feature layer is available,
		// neither start nor stop runs.
		String token = (String) configRegistryValues.get(TF_APP_TOKEN);
		ITestFlightLayer flightLayer = FeatureFactory.getTestFlightFeature();
		if (flightLayer != null) {
			if (token != null) {
				flightLayer.startFlightPath((Application) Utils.getApplicationContext(),
						token);
			} else {
				flightLayer.stopFlightPath();
			}
		}
	}

	@Override
	public boolean isConstantRecepient() {
		//this component should survive all SDK initializations
		return true;
	}

	/**
	 * Prepares to use TestFlight. If TestFlight library is not acvive, does
	 * nothing during initialization.
	 */
	public synchronized static void prepareToFlight() {
	    // Repeat calls do nothing, so the single registration must stay in place;
	    // isConstantRecepient returning true is what keeps it there.
	    if (!sPreparedToFlight) {
	        sTestFlightComponent = new TestFlightComponent();
	        ServerConfigurationService.addRecipient(sTestFlightComponent);
	        sPreparedToFlight = true;
	    }
	}

}
