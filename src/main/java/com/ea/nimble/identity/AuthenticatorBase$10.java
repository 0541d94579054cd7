/*
 * Continues requestAuthCode once a token refresh has finished. On success it builds an
 * authorization code request from the current access token and the captured server client id and
 * scope, then sends it through the Network component. AuthenticatorBase$10$1 handles the response.
 * Each earlier failure (refresh error, no token, no request built) reports an empty code with an
 * error to val$callback when it is set.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;
import com.ea.nimble.HttpRequest;
import com.ea.nimble.Log$Helper;
import com.ea.nimble.Network;

class AuthenticatorBase$10 implements AuthenticatorBase$INimbleIdentityInternalServiceRequestCallback {
    /**
     * Receives the final code or error; may be null, in which case failures are at most logged.
     */
    final INimbleIdentityApiCallback val$callback;
    final AuthenticatorBase outer;
    final String val$scope;
    final String val$serverClientId;

    /**
     * The argument order matters: str becomes the server client id and str2 the scope, the order
     * in which makeAuthCodeRequest receives them.
     */
    AuthenticatorBase$10(AuthenticatorBase authenticatorBase, INimbleIdentityApiCallback iNimbleIdentityApiCallback, String str, String str2) {
        this.outer = authenticatorBase;
        this.val$callback = iNimbleIdentityApiCallback;
        this.val$serverClientId = str;
        this.val$scope = str2;
    }

    @Override
    public void onServiceComplete(Error error) {
        Log$Helper.LOGDS(this.outer.TAG, "requestAuthCode - Token refresh response received");
        if (error == null) {
            Log$Helper.LOGDS(this.outer.TAG, "requestAuthCode - No error during token refresh, do request for auth code");
            // The token is checked after the refresh, so a refresh that succeeds but leaves no
            // token is still reported as a failure.
            if (this.outer.getNimbleIdentityToken() == null) {
                Log$Helper.LOGES(this.outer.TAG, "requestAuthCode - Error - No token available. Cannot request authorization code.");
                if (this.val$callback != null) {
                    NimbleIdentityError error2 = NimbleIdentityErrorFactory.makeAuthCodeErrorNoAccessToken();
                    this.val$callback.onRequestCodeComplete("", error2);
                }
                return;
            }
            HttpRequest httpRequest = NimbleIdentityRequestFactory.makeAuthCodeRequest(this.outer.getNimbleIdentityToken().getAccessToken(), this.val$serverClientId, this.val$scope);
            if (httpRequest == null) {
                Log$Helper.LOGES(this.outer.TAG, "AuthCodeRequest HTTP Request is null");
                if (this.val$callback != null) {
                    NimbleIdentityError error3 = NimbleIdentityErrorFactory.makeAuthCodeErrorNullRequest();
                    this.val$callback.onRequestCodeComplete("", error3);
                }
                return;
            }
            Log$Helper.LOGVS(this.outer.TAG, String.format("requestAuthCode - Request URI is: %s", new Object[]{httpRequest.url.toString()}));
            // The response arrives later in AuthenticatorBase$10$1, which reads val$callback back
            // through this object.
            Network.getComponent().sendRequest(httpRequest, new AuthenticatorBase$10$1(this));
        } else if (this.val$callback != null) {
            Log$Helper.LOGES(this.outer.TAG, "Error during token refresh, cannot request authentication code");
            this.val$callback.onRequestCodeComplete("", error);
        }
    }
}
