/*
 * Continues a friends PID info lookup after a token refresh. If the refresh succeeded and a token
 * exists, it builds a PID info request with the access token, writes the captured request body as
 * POST data and sends it. AuthenticatorBase$11$1 handles the reply. Each failure before sending
 * reports a null result and an error to val$callback when that callback is set.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;
import com.ea.nimble.HttpRequest;
import com.ea.nimble.Log$Helper;
import com.ea.nimble.Network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class AuthenticatorBase$11 implements AuthenticatorBase$INimbleIdentityInternalServiceRequestCallback {
    final INimbleIdentityAuthenticator$NimbleIdentityFriendsIdentityCallback val$callback;
    final AuthenticatorBase outer;
    /**
     * Raw body for the request, turned into bytes with the platform default charset by getBytes().
     */
    final String val$requestBody;

    AuthenticatorBase$11(AuthenticatorBase authenticatorBase, INimbleIdentityAuthenticator$NimbleIdentityFriendsIdentityCallback nimbleIdentityFriendsIdentityCallback, String str) {
        this.outer = authenticatorBase;
        this.val$callback = nimbleIdentityFriendsIdentityCallback;
        this.val$requestBody = str;
    }

    @Override
    public void onServiceComplete(Error error) {
        if (error != null) {
            Log$Helper.LOGES(this.outer.TAG, "Error refreshing tokens, cannot get PID Info");
            if (this.val$callback != null) {
                this.val$callback.onRequestComplete(null, error);
                return;
            }
            return;
        }
        // The token is read after the refresh, so a successful refresh that leaves no token still
        // fails here.
        if (this.outer.getNimbleIdentityToken() == null) {
            Log$Helper.LOGES(this.outer.TAG, "No identity token available, cannot get PID Info");
            if (this.val$callback != null) {
                this.val$callback.onRequestComplete(null, NimbleIdentityErrorFactory.makePidResponseError("No identity token available, cannot get PID Info"));
            }
            return;
        }
        HttpRequest httpRequest = NimbleIdentityRequestFactory.makeFriendsPidInfoRequest(this.outer.getNimbleIdentityToken().getAccessToken());
        if (httpRequest == null) {
            Log$Helper.LOGES(this.outer.TAG, "Unable to get server URL for PID Info Request");
            NimbleIdentityError pidError = NimbleIdentityErrorFactory.makePidResponseError("Unable to get server URL for PID Info Request");
            // Only this failure is also broadcast as a PID update with status "error", so
            // listeners besides the callback learn that no server URL was available.
            this.outer.broadcastPidUpdate("error", pidError);
            if (this.val$callback != null) {
                this.val$callback.onRequestComplete(null, pidError);
                return;
            }
            return;
        }
        // Replacing the data buffer discards anything the factory placed there before the body is
        // written.
        httpRequest.data = new ByteArrayOutputStream();
        try {
            httpRequest.data.write(this.val$requestBody.getBytes());
            // The send is inside the try, so when the write throws, no request is sent and only
            // the error is reported.
            Network.getComponent().sendRequest(httpRequest, new AuthenticatorBase$11$1(this));
        } catch (IOException e) {
            Log$Helper.LOGES(this.outer.TAG, "Error happened when appending the post body");
            if (this.val$callback != null) {
                error = NimbleIdentityErrorFactory.makePidResponseError("Error happened when appending the post body");
                this.val$callback.onRequestComplete(null, error);
            }
        }
    }
}
