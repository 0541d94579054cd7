/*
 * Runs after a login request finishes. It tells the authentication conductor about the login of
 * val$self and, when tracking is available, logs an identity login event. The event carries the
 * PID map of the other authenticators as a JSON string and a target entry mapping this
 * authenticator's id to its PID. The error argument is never examined, so both steps run even
 * after a failure.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;
import com.ea.nimble.Utility;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class AuthenticatorBase$13 implements INimbleIdentityApiCallback {
    final AuthenticatorBase outer;
    final AuthenticatorBase val$self;

    AuthenticatorBase$13(AuthenticatorBase authenticatorBase, AuthenticatorBase authenticatorBase2) {
        this.outer = authenticatorBase;
        this.val$self = authenticatorBase2;
    }

    @Override
    public void onRequestComplete(Error error) {
        if (NimbleIdentityImpl.getImplComponent().getAuthenticationConductor() != null) {
            NimbleIdentityImpl.getImplComponent().getAuthenticationConductor().handleLogin(this.val$self, false);
        }
        ITracking tracking = Tracking.getComponent();
        if (tracking != null) {
            Map bundle = new HashMap();
            Map pidMap = new HashMap();
            Map pids = NimbleIdentityImpl.getImplComponent().getPidMapInternal();
            // Null ids and the id of val$self are skipped; for example, {a:1, b:2, self:3} becomes
            // {a:1, b:2}.
            for (String authenticatorId : (Set<String>) pids.keySet()) {
                if (!(authenticatorId == null || authenticatorId.equals(this.val$self.getAuthenticatorId()))) {
                    pidMap.put(authenticatorId, pids.get(authenticatorId));
                }
            }
            bundle.put("NIMBLESTANDARD::KEY_IDENTITY_PIDMAP_LOGIN", Utility.convertObjectToJSONString(pidMap));
            Map markerParams = new HashMap();
            markerParams.put(this.outer.getAuthenticatorId(), this.outer.getPidInfo().getPid());
            // The target uses Map.toString(), not JSON, giving a form like {id=pid}.
            bundle.put("NIMBLESTANDARD::KEY_IDENTITY_TARGET", markerParams.toString());
            tracking.logEvent("NIMBLESTANDARD::IDENTITY_LOGIN", bundle);
        }
    }

    @Override
    public void onRequestCodeComplete(String code, Error error) {
    }
}
