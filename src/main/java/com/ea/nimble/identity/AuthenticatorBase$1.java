/*
 * Turns the result of the token refresh started while restoring the authenticator into a session
 * state change on the enclosing AuthenticatorBase. A null error finishes the login. A lost network
 * closes the session and keeps the error. An expired refresh token marks the session ClosedExpired
 * and may start auto-login. Any other error closes the session as expired and reports the error to
 * the login callback.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;
import com.ea.nimble.Error$Code;
import com.ea.nimble.Log$Helper;

class AuthenticatorBase$1 implements AuthenticatorBase$INimbleIdentityInternalServiceRequestCallback {
    final AuthenticatorBase outer;

    AuthenticatorBase$1(AuthenticatorBase authenticatorBase) {
        this.outer = authenticatorBase;
    }

    @Override
    public void onServiceComplete(Error error) {
        if (error == null) {
            Log$Helper.LOGDS(this.outer.TAG, "Successfuly refreshed tokens, setting session state to open");
            this.outer.finishLogin(true);
        } else if (error.isError(Error$Code.NETWORK_NO_CONNECTION)) {
            Log$Helper.LOGES(this.outer.TAG, "restoreAuthenticator - Unable to refresh tokens. Error: " + error.getMessage());
            this.outer.getActiveSession().setState(NimbleIdentitySession$NimbleIdentitySessionState.NimbleIdentitySessionStateClosed, error);
        } else if (error.getCode() == NimbleIdentityError$NimbleIdentityErrorCode.NIMBLE_IDENTITY_TOKEN_REFRESH_TOKEN_EXPIRED.intValue()) {
            Log$Helper.LOGIS(this.outer.TAG, "Stored tokens have expired. Perform autologin to re-get the tokens");
            this.outer.getActiveSession().setState(NimbleIdentitySession$NimbleIdentitySessionState.NimbleIdentitySessionStateClosedExpired);
            // Without auto-login support the session stays ClosedExpired and nothing is reported
            // to the login callback.
            if (this.outer.isAutoLoginSupported()) {
                Log$Helper.LOGDS(this.outer.TAG, "Perform auto-login as the tokens have expired");
                this.outer.autoLogin();
            }
        } else {
            Log$Helper.LOGES(this.outer.TAG, "restoreAuthenticator - Unable to refresh tokens. Error: " + error.getMessage());
            this.outer.getActiveSession().setState(NimbleIdentitySession$NimbleIdentitySessionState.NimbleIdentitySessionStateClosedExpired, error);
            this.outer.invokeLoginCallback(error);
        }
    }
}
