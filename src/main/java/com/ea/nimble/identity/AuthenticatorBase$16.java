/*
 * Chains two steps behind one authenticator callback. A failed first request is reported at once.
 * Otherwise personas are fetched and AuthenticatorBase$16$1 reports that result, so onComplete
 * fires once with whichever error applies.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;

class AuthenticatorBase$16 implements INimbleIdentityApiCallback {
    final INimbleIdentityAuthenticator val$authenticator;
    final INimbleIdentityAuthenticatorCallback val$callback;
    final AuthenticatorBase outer;

    AuthenticatorBase$16(AuthenticatorBase authenticatorBase, INimbleIdentityAuthenticatorCallback iNimbleIdentityAuthenticatorCallback, INimbleIdentityAuthenticator iNimbleIdentityAuthenticator) {
        this.outer = authenticatorBase;
        this.val$callback = iNimbleIdentityAuthenticatorCallback;
        this.val$authenticator = iNimbleIdentityAuthenticator;
    }

    @Override
    public void onRequestComplete(Error error) {
        if (error != null) {
            this.val$callback.onComplete(this.val$authenticator, error);
        } else {
            // On success, onComplete waits until fetchPersonas finishes, so a persona fetch error
            // still reaches the callback.
            this.outer.fetchPersonas(new AuthenticatorBase$16$1(this));
        }
    }

    @Override
    public void onRequestCodeComplete(String code, Error error) {
    }
}
