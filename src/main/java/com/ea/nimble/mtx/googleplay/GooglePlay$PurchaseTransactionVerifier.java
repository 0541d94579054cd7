/*
 * Starts verification of one new purchase: it marks the transaction as waiting for a nonce, then
 * requests one, and the nonce handler carries on to the record-purchase call.
 */
package com.ea.nimble.mtx.googleplay;

class GooglePlay$PurchaseTransactionVerifier
{
    final GooglePlay googlePlay;
    
    GooglePlay$PurchaseTransactionVerifier(final GooglePlay play) {
        super();
        googlePlay=play;
        
    }
    
    public void verifyTransaction(final GooglePlayTransaction transaction) {
        // The state is set before the request, so the handler's WAITING_FOR_NONCE check passes
        // when the nonce arrives.
        this.googlePlay.updateGooglePlayTransactionRecordState(transaction, GooglePlayTransaction$GooglePlayTransactionState.WAITING_FOR_NONCE);
        this.googlePlay.networkCallGetNonceFromSynergy(transaction, 
                                                       new GooglePlay$PurchaseTransactionVerifier$1(this));
    }
}
