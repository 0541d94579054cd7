/*
 * Nonce handler for restored transactions. An accepted nonce leads on to the record-purchase call.
 * A rejected one drops the transaction from the result but still counts it down, so a restore in
 * which every nonce fails still completes, with a shorter or empty list. Unlike the purchase path,
 * it does not check the transaction state first.
 */
package com.ea.nimble.mtx.googleplay;

class GooglePlay$RestoreTransactionVerifier$1 implements GooglePlay$GetNonceCallback
{
    final GooglePlay$RestoreTransactionVerifier verifier;
    
    GooglePlay$RestoreTransactionVerifier$1(final GooglePlay$RestoreTransactionVerifier verifier) {
        super();
        this.verifier=verifier;
    }
    
    public void onGetNonceComplete(final GooglePlayTransaction transaction, final String nonce, final com.ea.nimble.Error error) {
        if (this.verifier.googlePlay.updateTransactionRecordWithNonce(transaction, nonce, error)) {
            this.verifier.googlePlay.networkCallRecordPurchase(transaction, 
                                                               new GooglePlay$RestoreTransactionVerifier$1$1(this, transaction));
        }
        else if (this.verifier.m_transactionsVerifying.decrementAndGet() == 0) {
            this.verifier.googlePlay.onRestoreComplete(this.verifier.m_verifiedTransactions);
        }
    }
}
