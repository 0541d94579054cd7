/*
 * Parses the HTTP response to an authorization code request and reports one outcome to the
 * val$callback held by AuthenticatorBase$10. A body with a "code" key yields that code with a null
 * error. An empty or unparseable body, or one without "code", yields an empty string and an error
 * built by NimbleIdentityErrorFactory. When val$callback is null, the outcome is only logged.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;
import com.ea.nimble.Log$Helper;
import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;

import java.util.HashMap;

class AuthenticatorBase$10$1 implements NetworkConnectionCallback {
    final AuthenticatorBase$10 outer;

    AuthenticatorBase$10$1(AuthenticatorBase$10 authenticatorBase10) {
        this.outer = authenticatorBase10;
    }

    @Override
    public void callback(NetworkConnectionHandle networkConnection) {
        HashMap info = null;
        Log$Helper.LOGDS(this.outer.outer.TAG, "requestAuthCode - Response received");
        try {
            // A parse Error is only logged and its stack trace printed; info stays null, so the
            // empty-response branch below reports it.
            info = NimbleIdentityUtility.parseBodyJSONData(networkConnection);
        } catch (Error error) {
            Log$Helper.LOGES(this.outer.outer.TAG, "Error parsing response for requestAuthCode API");
            error.printStackTrace();
        }
        // The size() check catches a parsed but empty map; for example, a body of {} ends in
        // makeAuthCodeErrorInvalidResponse.
        if (info == null || info.size() <= 0) {
            Log$Helper.LOGES(this.outer.outer.TAG, "requestAuthCode - Error - Response is either null or empty");
            if (this.outer.val$callback != null) {
                NimbleIdentityError error2 = NimbleIdentityErrorFactory.makeAuthCodeErrorInvalidResponse();
                this.outer.val$callback.onRequestCodeComplete("", error2);
            }
        } else if (info.containsKey("code")) {
            Log$Helper.LOGDS(this.outer.outer.TAG, "requestAuthCode - Success - Code found in the response");
            if (this.outer.val$callback != null) {
                this.outer.val$callback.onRequestCodeComplete((String) info.get("code"), null);
            }
        } else {
            Log$Helper.LOGES(this.outer.outer.TAG, "requestAuthCode - Error - Code not found in the response");
            if (this.outer.val$callback != null) {
                this.outer.val$callback.onRequestCodeComplete("", NimbleIdentityErrorFactory.makeAuthCodeErrorNoCodeInResponse());
            }
        }
    }
}
