/*
 * Listens for broadcasts that change the auto refresh setting and starts or stops the owning
 * authenticator's token refresh timer to match. The new setting comes from the intent extra when
 * present, otherwise from the identity component's current flag; nothing happens unless the
 * authenticator still holds its autoRefreshChangeReceiver reference.
 */
package com.ea.nimble.identity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ea.nimble.Log$Helper;

class AuthenticatorBase$4
extends BroadcastReceiver {
    final AuthenticatorBase authenticator;

    AuthenticatorBase$4(AuthenticatorBase authenticatorBase) {
        this.authenticator = authenticatorBase;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null receiver reference on the authenticator means this receiver is treated as
        // detached, so a late broadcast only logs and leaves the timer alone.
        if (this.authenticator.autoRefreshChangeReceiver != null) {
            String string = this.authenticator.TAG;
            Log$Helper.LOGDS(string, "Nimble Identity Auto Refresh flag change notification received");
            boolean bl2;
            if (intent.hasExtra("nimble.identity.extra.autorefresh.value")) {
                String value = intent.getStringExtra("nimble.identity.extra.autorefresh.value");
                // Only "true", "yes" or "on", in any letter case, turn refresh on; any other text,
                // such as "1" or "enabled", counts as off and cancels the timer.
                bl2 = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on");
            } else {
                // With no extra, the stored flag decides, so a bare notification brings the timer
                // back in line with the current setting.
                bl2 = NimbleIdentity.getComponent().getAutoRefreshFlag();
            }
            if (bl2) {
                string = this.authenticator.TAG;
                Log$Helper.LOGDS(string, "Nimble Identity Auto Refresh flag is true, schedule the timer");
                this.authenticator.scheduleTimer();
            } else {
                string = this.authenticator.TAG;
                Log$Helper.LOGDS(string, "Nimble Identity Auto Refresh flag is false, cancel the timer");
                this.authenticator.cancelTimer();
            }
        } else {
            String string = this.authenticator.TAG;
            Log$Helper.LOGDS(string, "NimbleIdentity Auto Refresh change notification fired, but notification receiver is not available. Skipping action on Authenticator.");
        }
    }
}
