/*
 * Receives the result of a timer-driven token refresh and only logs it: a success message when the
 * error is null, otherwise the error's code and message. Nothing else happens here; any state
 * changes come from the refresh response handling itself.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Log$Helper;

class AuthenticatorBase$TokenRefreshTask$1 implements AuthenticatorBase$INimbleIdentityInternalServiceRequestCallback
{
    final AuthenticatorBase$TokenRefreshTask task;

    AuthenticatorBase$TokenRefreshTask$1(final AuthenticatorBase$TokenRefreshTask task) {
        this.task = task;
    }
    
    @Override
    public void onServiceComplete(final com.ea.nimble.Error error) {
        if (error == null) {
            Log$Helper.LOGDS(this.task.authenticator.TAG, "Timer executed token refresh successful");
        }
        else {
            Log$Helper.LOGDS(this.task.authenticator.TAG, String.format("Timer executed token refresh failed. Error Code: %d, Error Message: %s", error.getCode(), error.getMessage()));
        }
    }
}
