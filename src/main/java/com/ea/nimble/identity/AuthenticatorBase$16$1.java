/*
 * Forwards the result of fetchPersonas, success or failure, to the callback and authenticator
 * captured by the enclosing AuthenticatorBase$16, and ignores auth code results.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;

class AuthenticatorBase$16$1 implements INimbleIdentityApiCallback {
    final AuthenticatorBase$16 outer;

    AuthenticatorBase$16$1(AuthenticatorBase$16 authenticatorBase16) {
        this.outer = authenticatorBase16;
    }

    @Override
    public void onRequestCodeComplete(String code, Error error) {
    }

    @Override
    public void onRequestComplete(Error error) {
        this.outer.val$callback.onComplete(this.outer.val$authenticator, error);
    }
}
