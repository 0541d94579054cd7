/*
 * Processes the reply to a token refresh request and reports the outcome to an optional internal
 * callback. On success it stores a new token built from the parsed body, stamps the creation time
 * and re-arms the refresh timer. On a parse failure, an empty body or a server "error" entry, it
 * reports an error instead. Every path clears the authenticator's shared tokenRefreshing flag
 * before the callback runs, so another refresh can start once this one has settled.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Log$Helper;
import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;

import java.util.Date;
import java.util.HashMap;

class AuthenticatorBase$6 implements NetworkConnectionCallback
{
    final AuthenticatorBase authenticator;
    /**
     * May be null; every notification below is guarded, so a refresh started without a listener
     * still updates the authenticator's state.
     */
    final AuthenticatorBase$INimbleIdentityInternalServiceRequestCallback requestCall;
    
    AuthenticatorBase$6(final AuthenticatorBase authenticator, final AuthenticatorBase$INimbleIdentityInternalServiceRequestCallback requestCall) {
        this.authenticator = authenticator;
        this.requestCall = requestCall;
    }
    
    @Override
    public void callback(final NetworkConnectionHandle networkConnectionHandle) {
        Log$Helper.LOGDS(this.authenticator.TAG, "Token refresh response received");
        HashMap jsonBodyData;
        try {
            Log$Helper.LOGDS(this.authenticator.TAG, "Parsing token refresh response");
            jsonBodyData = NimbleIdentityUtility.parseBodyJSONData(networkConnectionHandle);
        }
        catch (com.ea.nimble.Error error2) {
            Log$Helper.LOGES(this.authenticator.TAG, "Error in parsing refresh token response");
            // compareAndSet lowers the flag only if it is still raised, so a flag already cleared
            // elsewhere simply stays false.
            this.authenticator.tokenRefreshing.compareAndSet(true, false);
            if (this.requestCall != null) {
                Log$Helper.LOGES(this.authenticator.TAG, "Send token parsing error notification");
                this.requestCall.onServiceComplete(error2);
            }
            return;
        }
        if (jsonBodyData != null && jsonBodyData.size() != 0) {
            Log$Helper.LOGDS(this.authenticator.TAG, "Token refresh response is NOT NULL");
            this.authenticator.tokenRefreshing.compareAndSet(true, false);
            if (jsonBodyData.containsKey("error")) {
                Log$Helper.LOGES(this.authenticator.TAG, "Refresh token response indicates that an error");
                final String s = (String) jsonBodyData.get("error_description");
                final String s2 = s != null && s.length() > 0 ? s : "unknown_error_when_refreshing_tokens";
                final String errorCode = (String) jsonBodyData.get("error");
                final String format = String.format("%s, %s", errorCode, s2);
                NimbleIdentityError error = NimbleIdentityErrorFactory.makeRefreshTokenError(format);
                // invalid_grant means the refresh token itself is rejected. The generic error is
                // replaced by an expired-token error, and persisted data is cleared with the
                // closed-expired state. Any other error code keeps the stored session.
                if (errorCode.equalsIgnoreCase("invalid_grant")) {
                    error = NimbleIdentityErrorFactory.makeRefreshTokenExpiredError();
                    this.authenticator.clearPersistence(NimbleIdentitySession$NimbleIdentitySessionState.NimbleIdentitySessionStateClosedExpired);
                }
                if (this.requestCall != null) {
                    this.requestCall.onServiceComplete(error);
                }
            }
            else {
                // The token and its creation time are set before the timer is re-armed and before
                // success is reported, so the callback already sees the new token.
                this.authenticator.setNimbleIdentityToken(new NimbleIdentityToken(jsonBodyData));
                this.authenticator.setTokenCreateTime(new Date());
                this.authenticator.scheduleTimer();
                if (this.requestCall != null) {
                    Log$Helper.LOGDS(this.authenticator.TAG, "Send token response success notification");
                    this.requestCall.onServiceComplete(null);
                }
            }
        }
        else {
            Log$Helper.LOGES(this.authenticator.TAG, "Token refresh response is either empty or null");
            this.authenticator.tokenRefreshing.compareAndSet(true, false);
            if (this.requestCall != null) {
                Log$Helper.LOGES(this.authenticator.TAG, "Send token response error notification");
                // An empty or null body is reported as an invalid refresh response with no extra
                // detail.
                this.requestCall.onServiceComplete(NimbleIdentityErrorFactory.makeInvalidTokenRefreshResponseError(null));
            }
        }
    }
}
