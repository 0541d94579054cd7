/*
 * Handles the record-purchase result for one stored unrecorded transaction. Cancelled requests are
 * ignored. If the transaction is still not marked recorded, a retry of the whole batch is
 * scheduled. Otherwise it is removed from the owner's unrecorded list, the list is saved, and the
 * retry delay drops back to 1 second.
 */
package com.ea.nimble.mtx.googleplay;

class GooglePlay$TransactionRecorder$1 implements GooglePlay$VerifyCallback
{
    final GooglePlayTransaction transaction;
    final GooglePlay$TransactionRecorder recorder;
    
    GooglePlay$TransactionRecorder$1(final GooglePlay$TransactionRecorder recorder, final GooglePlayTransaction transaction) {
        this.transaction = transaction;
        
        this.recorder=recorder;
    }
    
    public void onVerificationComplete(final Exception ex) {
        if (!this.recorder.googlePlay.isCancelledError(ex)) {
            if (!this.transaction.mIsRecorded) {
                if (!this.recorder.m_timer.isRunning()) {
                    // One shared timer serves every transaction, so several failures queue only
                    // one retry.
                    this.recorder.m_timer.schedule(this.recorder.m_requestRetryDelay, false);
                }
            }
            else {
                this.recorder.googlePlay.mUnrecordedTransactions.remove(this.transaction);
                this.recorder.googlePlay.saveUnrecordedTransactionsToPersistence();
                this.recorder.m_requestRetryDelay = 1.0;
            }
        }
    }
}
