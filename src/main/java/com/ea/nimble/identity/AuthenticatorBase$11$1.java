/*
 * Reads the PID info response body as a JSON object and passes it to the friends identity callback
 * of the enclosing AuthenticatorBase$11. A body that cannot be read or parsed, or that lacks a
 * "pidInfos" object, gives a null result with a PID response error. Otherwise the whole parsed
 * object, not just "pidInfos", goes on with a null error.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;
import com.ea.nimble.Log$Helper;
import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;
import com.ea.nimble.Utility;

import org.json.JSONObject;

class AuthenticatorBase$11$1 implements NetworkConnectionCallback {
    final AuthenticatorBase$11 outer;

    AuthenticatorBase$11$1(AuthenticatorBase$11 authenticatorBase11) {
        this.outer = authenticatorBase11;
    }

    @Override
    public void callback(NetworkConnectionHandle networkConnection) {
        JSONObject parsedResponse;
        Error error;
        try {
            // Any exception from reading the stream or parsing the JSON goes to the catch below,
            // which reports without logging.
            parsedResponse = new JSONObject(Utility.readStringFromStream(networkConnection.getResponse().getDataStream()));
        } catch (Exception e) {
            if (this.outer.val$callback != null) {
                error = NimbleIdentityErrorFactory.makePidResponseError("Error happened when parsing the response from C&I");
                this.outer.val$callback.onRequestComplete(null, error);
                return;
            }
            return;
        }
        // optJSONObject returns null when the key is missing or does not hold an object, so a
        // "pidInfos" array is also treated as empty.
        if (parsedResponse == null || parsedResponse.optJSONObject("pidInfos") == null) {
            Log$Helper.LOGES(this.outer.outer.TAG, "Parsed response from C&I is null or empty");
            if (this.outer.val$callback != null) {
                error = NimbleIdentityErrorFactory.makePidResponseError("Parsed response from C&I is null or empty");
                this.outer.val$callback.onRequestComplete(null, error);
                return;
            }
            return;
        }
        Log$Helper.LOGDS(this.outer.outer.TAG, "Response is NOT empty");
        if (this.outer.val$callback != null) {
            this.outer.val$callback.onRequestComplete(parsedResponse, null);
        }
    }
}
