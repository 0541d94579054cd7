/*
 * Completes a logout once the server responds, without checking what the response says. It tells
 * the authentication conductor to handle the logout and logs a tracking event with the PID map and
 * this authenticator's PID. It then clears persisted data with the plain closed state, and finally
 * reads and discards any response body.
 */
package com.ea.nimble.identity;

import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;
import com.ea.nimble.Utility;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

class AuthenticatorBase$7 implements NetworkConnectionCallback
{
	final AuthenticatorBase authenticator;

	AuthenticatorBase$7(final AuthenticatorBase authenticator) {
		this.authenticator = authenticator;
	}
	
	@Override
	public void callback(final NetworkConnectionHandle networkConnectionHandle) {
		NimbleIdentityImpl.getImplComponent().getAuthenticationConductor().handleLogout(this.authenticator);
		final ITracking component = Tracking.getComponent();
		// Tracking is optional; with no tracking component the event is skipped, but persistence
		// is still cleared below.
		if (component != null) {
			final Map extras = new HashMap();
			extras.put("NIMBLESTANDARD::KEY_IDENTITY_PIDMAP_LOGOUT",
					Utility.convertObjectToJSONString(NimbleIdentity.getComponent().getPidMap()));
			final Map authentications = new HashMap();
			// The source entry maps this authenticator's id to its PID and is sent as the map's
			// toString text, such as {id=pid}, not as JSON.
			authentications.put(this.authenticator.getAuthenticatorId(),this.authenticator.getPidInfo().getPid());
			extras.put("NIMBLESTANDARD::KEY_IDENTITY_SOURCE", authentications.toString());
			component.logEvent("NIMBLESTANDARD::IDENTITY_LOGOUT", extras);
		}
		this.authenticator.clearPersistence(NimbleIdentitySession$NimbleIdentitySessionState.NimbleIdentitySessionStateClosed);
		// A null handle is tolerated; by this point the persisted state has already been cleared.
		if (networkConnectionHandle != null) {
			final InputStream dataStream = networkConnectionHandle.getResponse().getDataStream();
			if (dataStream != null && dataStream.toString().length() > 0) {
				final Scanner scanner = new Scanner(dataStream).useDelimiter("\\A");
				scanner.hasNext();
				scanner.close();
			}
		}
	}
}
