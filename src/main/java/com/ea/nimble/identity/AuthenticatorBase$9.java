/*
 * Continues a persona fetch once the token refresh it depends on has finished. A refresh error is
 * passed to the caller's callback. Otherwise a persona request is built from the current access
 * token and sent, and AuthenticatorBase$9$1 handles the reply. If no request can be built, a
 * persona update broadcast goes out with status "error", the authenticator id and the error
 * object, and the same error reaches the callback.
 */
package com.ea.nimble.identity;

import com.ea.nimble.HttpRequest;
import com.ea.nimble.Log$Helper;
import com.ea.nimble.Network;
import com.ea.nimble.Utility;

import java.util.HashMap;

 class AuthenticatorBase$9 implements AuthenticatorBase$INimbleIdentityInternalServiceRequestCallback
{
    final AuthenticatorBase authenticator;
    /**
     * The caller's callback; it may be null, so every report to it is guarded.
     */
    final INimbleIdentityApiCallback callback;

    AuthenticatorBase$9(final AuthenticatorBase authenticator, final INimbleIdentityApiCallback callback) {
        this.authenticator = authenticator;
        this.callback = callback;
    }
    
    @Override
    public void onServiceComplete(final com.ea.nimble.Error error) {
        Log$Helper.LOGDS(this.authenticator.TAG, "fetchPersonas() - Token refresh response received");
        if (error != null) {
            Log$Helper.LOGES(this.authenticator.TAG, "fetchPersonas() - Error during token refresh");
            Log$Helper.LOGES(this.authenticator.TAG, ("fetchPersonas() - " + error.toString()));
            if (this.callback != null) {
                this.callback.onRequestComplete(error);
            }
        }
        else {
            Log$Helper.LOGDS(this.authenticator.TAG, "fetchPersonas() - No error during token refresh, move ahead with Persona request");
            // The access token is read only after the refresh has reported success with a null
            // error.
            final HttpRequest personasRequest = NimbleIdentityRequestFactory.makePersonasRequest(this.authenticator.getNimbleIdentityToken().getAccessToken());
            if (personasRequest == null) {
                Log$Helper.LOGES(this.authenticator.TAG, "Unable to get server URL for Persona Info Request");
                final NimbleIdentityError personaResponseError = NimbleIdentityErrorFactory.makePersonaResponseError("Unable to get server URL for Persona Info Request");
                // This broadcast uses the same notification name as the success broadcast in the
                // reply handler, so listeners tell outcomes apart by the "status" value.
                final HashMap hashMap = new HashMap();
                hashMap.put("status", "error");
                hashMap.put("authenticatorId", this.authenticator.getAuthenticatorId());
                hashMap.put("error_object", personaResponseError);
                Utility.sendBroadcastSerializable("nimble.notification.identity.authenticator.persona.info.update", hashMap);
                if (this.callback != null) {
                    this.callback.onRequestComplete(personaResponseError);
                }
            }
            else {
                Network.getComponent().sendRequest(personasRequest, new AuthenticatorBase$9$1(this));
            }
        }
    }
}
