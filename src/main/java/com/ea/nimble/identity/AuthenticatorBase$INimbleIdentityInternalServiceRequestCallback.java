/*
 * Internal callback that receives null on success, or the error that ended a service request.
 */
package com.ea.nimble.identity;

interface AuthenticatorBase$INimbleIdentityInternalServiceRequestCallback
{
    void onServiceComplete(final com.ea.nimble.Error error);
}
