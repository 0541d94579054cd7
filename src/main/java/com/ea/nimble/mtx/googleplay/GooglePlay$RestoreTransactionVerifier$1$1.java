/*
 * Finishes verification of one restored transaction. The transaction is added to the shared result
 * list whether it succeeded or failed. The handler whose decrement brings the in-flight count to
 * zero passes the full list to onRestoreComplete.
 */
package com.ea.nimble.mtx.googleplay;

import com.ea.nimble.mtx.NimbleMTXError;
import com.ea.nimble.mtx.NimbleMTXError$Code;

class GooglePlay$RestoreTransactionVerifier$1$1 implements GooglePlay$VerifyCallback
{
    final GooglePlayTransaction transaction;
    final GooglePlay$RestoreTransactionVerifier$1 callback;
    
    GooglePlay$RestoreTransactionVerifier$1$1(final GooglePlay$RestoreTransactionVerifier$1 callback, final GooglePlayTransaction transaction) {
        this.transaction = transaction;
        
        this.callback = callback;
    }
    
    public void onVerificationComplete(final Exception ex) {
        // A failed transaction is still added below, carrying its error, so the restore result
        // includes it.
        if (ex != null) {
            this.transaction.mError = new NimbleMTXError(NimbleMTXError$Code.VERIFICATION_ERROR, 
                                                          "Synergy verification error", ex);
        }
        this.callback.verifier.m_verifiedTransactions.add(this.transaction);
        // Only the last outstanding transaction triggers completion; for example, with three in
        // flight, the third decrement (1 to 0) reports.
        if (this.callback.verifier.m_transactionsVerifying.decrementAndGet() == 0) {
            this.callback.verifier.googlePlay.onRestoreComplete(this.callback.verifier.m_verifiedTransactions);
        }
    }
}
