/*
 * Callback for the record-purchase call; the handlers treat a null exception as success and a
 * non-null one as failure.
 */
package com.ea.nimble.mtx.googleplay;

interface GooglePlay$VerifyCallback
{
    void onVerificationComplete(final Exception exception);
}
