/*
 * Forwards a finished request's error, along with the captured authenticator, to the authenticator
 * callback's onComplete; the code-request method does nothing.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;

class AuthenticatorBase$15 implements INimbleIdentityApiCallback {
    final INimbleIdentityAuthenticator val$authenticator;
    final INimbleIdentityAuthenticatorCallback val$callback;
    final AuthenticatorBase outer;

    AuthenticatorBase$15(AuthenticatorBase authenticatorBase, INimbleIdentityAuthenticatorCallback iNimbleIdentityAuthenticatorCallback, INimbleIdentityAuthenticator iNimbleIdentityAuthenticator) {
        this.outer = authenticatorBase;
        this.val$callback = iNimbleIdentityAuthenticatorCallback;
        this.val$authenticator = iNimbleIdentityAuthenticator;
    }

    @Override
    public void onRequestComplete(Error error) {
        // Success and failure take the same path; a null error means success to the receiver.
        this.val$callback.onComplete(this.val$authenticator, error);
    }

    @Override
    public void onRequestCodeComplete(String code, Error error) {
    }
}
