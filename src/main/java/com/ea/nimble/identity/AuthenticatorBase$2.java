/*
 * Receives network change broadcasts and restores the enclosing authenticator only when the
 * Network component reports an OK status; other statuses are ignored.
 */
package com.ea.nimble.identity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ea.nimble.Log$Helper;
import com.ea.nimble.Network;
import com.ea.nimble.Network$Status;

class AuthenticatorBase$2 extends BroadcastReceiver {
    final AuthenticatorBase outer;

    AuthenticatorBase$2(AuthenticatorBase authenticatorBase) {
        this.outer = authenticatorBase;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the outer networkChangeReceiver field is null, the broadcast is only logged, so
        // clearing that field stops restores even if this receiver is still registered.
        if (this.outer.networkChangeReceiver != null) {
            if (Network.getComponent().getStatus() == Network$Status.OK) {
                Log$Helper.LOGDS(this.outer.TAG, "Network status has changed to online - restore the authenticator");
                this.outer.restoreAuthenticator();
                return;
            }
            return;
        }
        Log$Helper.LOGDS(this.outer.TAG, "Network change notification fired, but notification receiver is not available. Skipping action on Authenticator.");
    }
}
