/*
 * Answers a requestAccessToken call after a token refresh by passing the sender authenticator, the
 * access token, its type and an error to the access token callback. A successful refresh with a
 * token gives the token and type with a null error. A successful refresh without a token gives
 * empty strings and an unauthenticated error. A failed refresh gives empty strings and the refresh
 * error.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;
import com.ea.nimble.Log$Helper;

class AuthenticatorBase$17 implements AuthenticatorBase$INimbleIdentityInternalServiceRequestCallback {
    final INimbleIdentityAuthenticator$NimbleAuthenticatorAccessTokenCallback val$callback;
    final INimbleIdentityAuthenticator val$sender;
    final AuthenticatorBase outer;

    AuthenticatorBase$17(AuthenticatorBase authenticatorBase, INimbleIdentityAuthenticator$NimbleAuthenticatorAccessTokenCallback nimbleAuthenticatorAccessTokenCallback, INimbleIdentityAuthenticator iNimbleIdentityAuthenticator) {
        this.outer = authenticatorBase;
        this.val$callback = nimbleAuthenticatorAccessTokenCallback;
        this.val$sender = iNimbleIdentityAuthenticator;
    }

    @Override
    public void onServiceComplete(Error error) {
        if (error == null) {
            Log$Helper.LOGD(this, "requestAccessToken API has the updated token");
            // The field is read when this runs, after the refresh has had the chance to replace
            // it.
            if (this.outer.nimbleIdentityToken != null) {
                String updatedToken = this.outer.nimbleIdentityToken.getAccessToken();
                String tokenType = this.outer.nimbleIdentityToken.getType();
                this.val$callback.AccessTokenCallback(this.val$sender, updatedToken, tokenType, null);
                return;
            }
            Log$Helper.LOGD(this, "Token refresh operation was successful, but token is empty.");
            // Empty strings rather than null are passed, so the receiver must check the error, not
            // the token values.
            this.val$callback.AccessTokenCallback(this.val$sender, "", "", new NimbleIdentityError(NimbleIdentityError$NimbleIdentityErrorCode.NIMBLE_IDENTITY_ERROR_UNAUTHENTICATED, "Token refresh operation was successful, but token is empty."));
            return;
        }
        Log$Helper.LOGD(this, String.format("requestAccessToken API failed to refresh the token. Error Code: %d, Error Message: %s", new Object[]{Integer.valueOf(error.getCode()), error.getMessage()}));
        this.val$callback.AccessTokenCallback(this.val$sender, "", "", error);
    }
}
