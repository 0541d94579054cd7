/*
 * Continues a PID info fetch after the token refresh it waits on. A refresh error goes straight to
 * the caller's callback. Otherwise a PID info request is built with the current access token and
 * sent, and AuthenticatorBase$8$1 handles the reply. If no request can be built, an error is both
 * broadcast and reported.
 */
package com.ea.nimble.identity;

import com.ea.nimble.HttpRequest;
import com.ea.nimble.Log$Helper;
import com.ea.nimble.Network;

 class AuthenticatorBase$8 implements AuthenticatorBase$INimbleIdentityInternalServiceRequestCallback
{
    final AuthenticatorBase authenticator;
    final INimbleIdentityApiCallback callback;

    AuthenticatorBase$8(final AuthenticatorBase authenticator, final INimbleIdentityApiCallback callback) {
        this.authenticator = authenticator;
        this.callback = callback;
    }
    
    @Override
    public void onServiceComplete(final com.ea.nimble.Error error) {
        if (error != null) {
            Log$Helper.LOGES(this.authenticator.TAG, "Error refreshing tokens, cannot get PID Info");
            if (this.callback != null) {
                this.callback.onRequestComplete(error);
            }
        }
        else {
            // The access token is read only here, after the refresh has reported success with a
            // null error.
            final HttpRequest pidInfoRequest = NimbleIdentityRequestFactory.makePidInfoRequest(this.authenticator.getNimbleIdentityToken().getAccessToken());
            // A null request is treated as having no server URL for PID info, as the logged
            // message states.
            if (pidInfoRequest == null) {
                Log$Helper.LOGES(this.authenticator.TAG, "Unable to get server URL for PID Info Request");
                final NimbleIdentityError pidResponseError = NimbleIdentityErrorFactory.makePidResponseError("Unable to get server URL for PID Info Request");
                this.authenticator.broadcastPidUpdate("error", pidResponseError);
                if (this.callback != null) {
                    this.callback.onRequestComplete(pidResponseError);
                }
            }
            else {
                Network.getComponent().sendRequest(pidInfoRequest, new AuthenticatorBase$8$1(this));
            }
        }
    }
}
