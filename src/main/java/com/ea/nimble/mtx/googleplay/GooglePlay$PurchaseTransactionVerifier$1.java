/*
 * Receives the nonce for a new purchase. If the owner accepts it into the transaction record, it
 * starts the record-purchase call with a handler bound to the same transaction. If not, it tells
 * the purchase callback at once.
 */
package com.ea.nimble.mtx.googleplay;

class GooglePlay$PurchaseTransactionVerifier$1 implements GooglePlay$GetNonceCallback
{
    
    final GooglePlay$PurchaseTransactionVerifier verifier;
    
    GooglePlay$PurchaseTransactionVerifier$1(final GooglePlay$PurchaseTransactionVerifier verifier) {
        super();
        this.verifier=verifier;
    }
    
    public void onGetNonceComplete(final GooglePlayTransaction transaction, final String nonce, final com.ea.nimble.Error error) {
        // Ignores answers for transactions that have already left WAITING_FOR_NONCE, such as a
        // repeated callback.
        if (transaction.mGooglePlayTransactionState != GooglePlayTransaction$GooglePlayTransactionState.WAITING_FOR_NONCE) {
            return;
        }
        if (this.verifier.googlePlay.updateTransactionRecordWithNonce(transaction, nonce, error)) {
            this.verifier.googlePlay.networkCallRecordPurchase(transaction, 
                                                               new GooglePlay$PurchaseTransactionVerifier$1$1(this, transaction));
        }
        else {
            transaction.mPurchaseCallback.purchaseComplete(transaction);
        }
    }
}
