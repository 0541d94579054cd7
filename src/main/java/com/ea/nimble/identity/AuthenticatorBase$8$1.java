/*
 * Handles the reply to the PID info request that is sent after a token refresh. A parsed body
 * without an "error" key becomes a NimbleIdentityPidInfo. That object is stored on the
 * authenticator and copied into its user information (PID as nucleus id, date of birth, email)
 * before a success broadcast and a null callback. A parse failure both broadcasts and reports the
 * error, while a server error or an empty body is only reported to the parent's callback.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Log$Helper;
import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;

import java.util.HashMap;

class AuthenticatorBase$8$1 implements NetworkConnectionCallback
{
    /**
     * Gives access to both the authenticator and the caller's API callback, which may be null.
     */
    final AuthenticatorBase$8 parent;
    HashMap extras;
    
    AuthenticatorBase$8$1(final AuthenticatorBase$8 parent) {
        this.parent = parent;
        this.extras = new HashMap();
    }
    
    @Override
    public void callback(final NetworkConnectionHandle networkConnectionHandle) {
        Log$Helper.LOGDS(this.parent.authenticator.TAG, "Response received for PID Info Request");
        HashMap jSONData;
        try {
            jSONData = NimbleIdentityUtility.parseBodyJSONData(networkConnectionHandle);
            Log$Helper.LOGDS(this.parent.authenticator.TAG, "No error parsing PID Info Request");
        }
        catch (com.ea.nimble.Error error) {
            Log$Helper.LOGES(this.parent.authenticator.TAG, String.format("Exception parsing PID Info Response: %s", error.getMessage()));
            this.parent.authenticator.broadcastPidUpdate("error", error);
            if (this.parent.callback != null) {
                this.parent.callback.onRequestComplete(error);
            }
            return;
        }
        if (jSONData != null && !jSONData.isEmpty()) {
            Log$Helper.LOGDS(this.parent.authenticator.TAG, "Response is NOT empty");
            if (jSONData.containsKey("error")) {
                String str = (String) jSONData.get("error");
                // A present but empty error value still counts as an error; it just receives a
                // default message.
                if (str == null || str.length() <= 0) {
                    str = "Unknown error when in PID Info response";
                }
                Log$Helper.LOGES(this.parent.authenticator.TAG, ("PID Info Response Error" + str));
                if (this.parent.callback != null) {
                    final NimbleIdentityError pidResponseError = NimbleIdentityErrorFactory.makePidResponseError(str);
                    this.parent.callback.onRequestComplete(pidResponseError);
                }
            }
            else {
                Log$Helper.LOGDS(this.parent.authenticator.TAG, "Successfully retrieved PID Info");
                final NimbleIdentityPidInfo nimbleIdentityPidInfo = new NimbleIdentityPidInfo(jSONData);
                // The PID info is stored and the user fields updated before the success broadcast
                // and callback, so listeners read the new values.
                this.parent.authenticator.setNimbleIdentityPidInfo(nimbleIdentityPidInfo);
                synchronized (this) {
                    this.parent.authenticator.userInformation.setNucleusId(nimbleIdentityPidInfo.getPid());
                    this.parent.authenticator.userInformation.setDateOfBirth(nimbleIdentityPidInfo.getDob());
                    this.parent.authenticator.userInformation.setEmail(nimbleIdentityPidInfo.getEmail());
                    
                }
                this.parent.authenticator.broadcastPidUpdate("success", null);
                this.extras.put("status", "success");
                if (this.parent.callback != null) {
                    this.parent.callback.onRequestComplete(null);
                }
            }
        }
        else {
            Log$Helper.LOGES(this.parent.authenticator.TAG, "Parsed response for PID Info is null or empty");
            if (this.parent.callback != null) {
                final NimbleIdentityError pidResponseError = NimbleIdentityErrorFactory.makePidResponseError("Parsed response for PID Info is null or empty");
                this.parent.callback.onRequestComplete(pidResponseError);
            }
        }
    }
}
