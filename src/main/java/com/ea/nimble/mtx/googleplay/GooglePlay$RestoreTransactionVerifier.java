/*
 * Verifies a batch of restored purchases concurrently. Each transaction is marked pending and
 * waiting for a nonce, then gets its own nonce request. The counter tracks how many are still
 * outstanding, and the list collects the finished ones; both are created anew on each
 * verifyTransactions call. The nonce and verification handlers decrement the counter, and
 * whichever reaches zero reports the list to the owner.
 */
package com.ea.nimble.mtx.googleplay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class GooglePlay$RestoreTransactionVerifier
{
    
    ArrayList m_verifiedTransactions;
    AtomicInteger m_transactionsVerifying;
    final GooglePlay googlePlay;
    
    
    public void verifyTransactions(final List list) {
        this.m_transactionsVerifying = new AtomicInteger (0);
        this.m_verifiedTransactions = new ArrayList<GooglePlayTransaction>();
        // An empty batch is reported at once, because no callback would ever bring the count to
        // zero.
        if (list.size() == 0) {
            this.googlePlay.onRestoreComplete(this.m_verifiedTransactions);
        }
        else {
            for (final GooglePlayTransaction googlePlayTransaction : (List<GooglePlayTransaction>) list) {
                // Counted before its request is sent, so the count includes this transaction
                // before its callback can decrement it.
                this.m_transactionsVerifying.incrementAndGet();
                this.googlePlay.mPendingTransactions.put(googlePlayTransaction.getTransactionId(), googlePlayTransaction);
                this.googlePlay.updateGooglePlayTransactionRecordState(googlePlayTransaction, GooglePlayTransaction$GooglePlayTransactionState.WAITING_FOR_NONCE);
                this.googlePlay.networkCallGetNonceFromSynergy(googlePlayTransaction, 
                                                               new GooglePlay$RestoreTransactionVerifier$1(this));
            }
        }
    }
    GooglePlay$RestoreTransactionVerifier(final GooglePlay play) {
        super();
        this.googlePlay=play;
        }
}
