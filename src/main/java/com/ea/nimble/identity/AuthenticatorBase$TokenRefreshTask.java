/*
 * Runnable that, when run, refreshes the authenticator's token only while the global auto refresh
 * flag is on. The flag is checked at run time, so turning it off after scheduling suppresses the
 * refresh without cancelling the task.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Log$Helper;

 class AuthenticatorBase$TokenRefreshTask
	implements Runnable
{
	final AuthenticatorBase authenticator;
	
	AuthenticatorBase$TokenRefreshTask(final AuthenticatorBase authenticator) {
        this.authenticator = authenticator;
    }
	
    @Override
    public void run() {
        Log$Helper.LOGDS(this.authenticator.TAG, "Timer executing a token refresh");
        if (NimbleIdentity.getComponent().getAutoRefreshFlag()) {
            Log$Helper.LOGDS(this.authenticator.TAG, "AutoRefresh Flag in NimbleIdentity is turned on - Refresh the token");
            // The second argument is true for this timer-driven refresh, and the results go only
            // to a logging callback.
            this.authenticator.requestRefreshToken(new AuthenticatorBase$TokenRefreshTask$1(this), true);
        }
        else {
            Log$Helper.LOGDS(this.authenticator.TAG, "AutoRefresh Flag in NimbleIdentity is turned off - Do not refresh the token");
        }
    }
}
