/*
 * Handles the response to the login token exchange request. A parse failure or a null response
 * closes the login with an error code and message. A response carrying an "error" entry closes it
 * with the exchange-failed code and a message that combines the error and its description. Any
 * other response map goes to onExchangeCodeToTokenComplete.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;
import com.ea.nimble.Log$Helper;
import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;

import java.util.HashMap;

class AuthenticatorBase$12 implements NetworkConnectionCallback {
    final AuthenticatorBase outer;

    AuthenticatorBase$12(AuthenticatorBase authenticatorBase) {
        this.outer = authenticatorBase;
    }

    @Override
    public void callback(NetworkConnectionHandle networkConnection) {
        HashMap info;
        try {
            info = NimbleIdentityUtility.parseBodyJSONData(networkConnection);
        } catch (Error e) {
            Log$Helper.LOGES(this.outer.TAG, "Error during token exchange while login");
            // The parse Error's own code and message are passed through unchanged.
            this.outer.closeLoginWithError(e.getCode(), e.getMessage());
            return;
        }
        // A non-null but empty map has no "error" key, so it is treated as a successful exchange.
        if (info != null) {
            if (info.containsKey("error")) {
                String errorDescription = (String) info.get("error_description");
                // A missing or empty description falls back to fixed text; for example, error "x"
                // with no description gives "x, unknown_error_while_exchanging_tokens".
                if (errorDescription == null || errorDescription.length() <= 0) {
                    errorDescription = "unknown_error_while_exchanging_tokens";
                }
                this.outer.closeLoginWithError(NimbleIdentityError$NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_FAILED_EXCHANGE_TOKEN_UNKWNON_ERROR.intValue(), String.format("%s, %s", new Object[]{(String) info.get("error"), errorDescription}));
            } else {
                Log$Helper.LOGDS(this.outer.TAG, "Token exchange was successful. Process retrieved tokens.");
                this.outer.onExchangeCodeToTokenComplete(info);
            }
            return;
        }
        Log$Helper.LOGES(this.outer.TAG, "No response for exchange token request");
        this.outer.closeLoginWithError(NimbleIdentityError$NimbleIdentityErrorCode.NIMBLE_IDENTITY_LOGIN_FAILED_NO_EXCHANGE_TOKEN_RESPONSE.intValue(), "No response for exchange token request");
    }
}
