/*
 * Handles the server reply to a login request that should carry an OAuth authorization code. The
 * body is parsed to a map, and a non-empty "code" value is handed to the authenticator's
 * exchangeToken. A parse failure, an empty body, a missing code or a server "error" entry each end
 * the login through closeLoginWithError. Exactly one of these outcomes happens per reply: the
 * authenticator either moves on to token exchange or closes the session.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Log$Helper;
import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;

import java.util.HashMap;

class AuthenticatorBase$5 implements NetworkConnectionCallback
{
    final AuthenticatorBase authenticator;

    AuthenticatorBase$5(AuthenticatorBase authenticatorBase) {
        this.authenticator = authenticatorBase;
    }
    
    @Override
    public void callback(final NetworkConnectionHandle networkConnectionHandle) {
        Log$Helper.LOGDS(this.authenticator.TAG, "Response received for login request");
        HashMap jSONData;
        try {
            jSONData = NimbleIdentityUtility.parseBodyJSONData(networkConnectionHandle);
        }
        catch (com.ea.nimble.Error error) {
            // A parse failure passes the library error's own code and message through instead of
            // wrapping them in an identity error.
            Log$Helper.LOGES(this.authenticator.TAG, "OAuthCode request failed (parsing error), closing this session");
            this.authenticator.closeLoginWithError(error.getCode(), error.getMessage());
            return;
        }
        if (jSONData != null && !jSONData.isEmpty()) {
            Log$Helper.LOGDS(this.authenticator.TAG, "OAuth code response is not null, check for errors");
            final String s = (String) jSONData.get("code");
            // An empty code string is treated the same as an absent one.
            if (s != null && s.length() > 0) {
                Log$Helper.LOGDS(this.authenticator.TAG, "OAuthCode Successfully retrieved. Proceed with Token exchange");
                this.authenticator.exchangeToken(s);
            }
            else {
                String format;
                // When the server reports an error, the message joins both fields: error
                // "access_denied" with no description becomes "access_denied,
                // unknown_error_while_retrieving_oauth_code".
                if (jSONData.containsKey("error")) {
                    final String s3 = (String) jSONData.get("error_description");
                    final String s2 = s3 != null && s3.length() > 0 ? s3 : "unknown_error_while_retrieving_oauth_code";
                    format = String.format("%s, %s", (String) jSONData.get("error"), s2);
                }
                else {
                    Log$Helper.LOGES(this.authenticator.TAG, "OAuthCode response received but Code is empty. Closing this session");
                    format = "Unable to retrieve auth code";
                }
                Log$Helper.LOGES(this.authenticator.TAG, format);
                // The server-error and no-code cases are both reported as the same empty-code
                // error kind; only the message differs.
                final NimbleIdentityError error = NimbleIdentityErrorFactory.makeOAuthCodeEmptyError(format);
                this.authenticator.closeLoginWithError(error);
            }
        }
        else {
            Log$Helper.LOGES(this.authenticator.TAG, "Login response is null or empty - there is no OAuthCode");
            Log$Helper.LOGES(this.authenticator.TAG, "Closing this session");
            final NimbleIdentityError error = NimbleIdentityErrorFactory.makeOAuthCodeEmptyError("Login response is null or empty - there is no OAuthCode");
            this.authenticator.closeLoginWithError(error);
        }
    }
}
