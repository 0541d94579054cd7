/*
 * Receives Synergy environment update broadcasts and restores the enclosing authenticator on each
 * one, with no network status check.
 */
package com.ea.nimble.identity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ea.nimble.Log$Helper;

class AuthenticatorBase$3 extends BroadcastReceiver {
    final AuthenticatorBase outer;

    AuthenticatorBase$3(AuthenticatorBase authenticatorBase) {
        this.outer = authenticatorBase;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null synergyEnvironmentUpdateReceiver on the outer authenticator reduces later
        // broadcasts to a log line.
        if (this.outer.synergyEnvironmentUpdateReceiver != null) {
            Log$Helper.LOGDS(this.outer.TAG, "Synergy environment has been updated - restore the authenticator");
            this.outer.restoreAuthenticator();
            return;
        }
        Log$Helper.LOGDS(this.outer.TAG, "Synergy update notification fired, but notification receiver is not available. Skipping action on Authenticator.");
    }
}
