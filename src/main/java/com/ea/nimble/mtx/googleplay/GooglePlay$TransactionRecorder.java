/*
 * Sends purchases still stored as unrecorded to the server, with a nonce request and then a record
 * call for each transaction. recordTransactions acts only when the list is non-empty, an activity
 * is current and the network status is OK. Without network, it registers for status-change
 * notifications, and onReceive tries again once the status is OK. A failed nonce or record step
 * schedules the timer. Its run doubles the delay, capped at 300 seconds, and resends every
 * transaction still in the list. The delay returns to 1 after each successful record or a cancel.
 */
package com.ea.nimble.mtx.googleplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Log$Helper;
import com.ea.nimble.Network;
import com.ea.nimble.Network$Status;
import com.ea.nimble.Timer;
import com.ea.nimble.Utility;

import java.util.ArrayList;

class GooglePlay$TransactionRecorder extends BroadcastReceiver implements GooglePlay$GetNonceCallback, Runnable
{
    
    Timer m_timer;
    /**
     * Seconds before the next retry; each run doubles it (1, 2, 4 … 256, 300).
     */
    double m_requestRetryDelay;
    final GooglePlay googlePlay;
    
    GooglePlay$TransactionRecorder(final GooglePlay play) {
        super();
        googlePlay=play;
        
        this.m_requestRetryDelay = 1.0;
        this.m_timer = new Timer(this);
    }
    
    /**
     * Stops any queued retry and network listening and resets the delay; the unrecorded list is
     * left untouched.
     */
    public void cancel() {
        this.m_timer.cancel();
        this.m_requestRetryDelay = 1.0;
        Utility.unregisterReceiver(this);
    }
    
    public void onGetNonceComplete(final GooglePlayTransaction transaction, final String nonce, final com.ea.nimble.Error error) {
        // A cancelled request is neither retried nor recorded.
        if (!this.googlePlay.isCancelledError(error)) {
            if (this.googlePlay.updateTransactionRecordWithNonce(transaction, nonce, error)) {
                this.googlePlay.networkCallRecordPurchase(transaction, 
                                                                   new GooglePlay$TransactionRecorder$1(this, transaction));
            }
            else if (!this.m_timer.isRunning()) {
                this.m_timer.schedule(this.m_requestRetryDelay, false);
            }
        }
    }
    
    public void onReceive(final Context context, final Intent intent) {
        Log$Helper.LOGD(this.googlePlay, "Received network notification");
        // The notification arrives on any status change, so the status is checked again here.
        if (Network.getComponent().getStatus() == Network$Status.OK) {
            Log$Helper.LOGD(this.googlePlay, "Network status is OK, unregistering receiver and attempting to record transactions");
            // Unregisters before recording; recordTransactions registers again if the network is
            // lost once more.
            Utility.unregisterReceiver(this);
            this.recordTransactions();
        }
        else {
            // The receiver stays registered and waits for the next status change.
            Log$Helper.LOGD(this.googlePlay, "Attempted to recordTransaction but network state was not OK. Aborting and eating my transaction.");
        }
    }
    
    public void recordTransactions() {
        if (this.googlePlay.mUnrecordedTransactions == null || this.googlePlay.mUnrecordedTransactions.size() == 0) {
            Log$Helper.LOGD(this.googlePlay, "No transactions to record");
            return;
        }
        Log$Helper.LOGD(this.googlePlay, "Attempting to record transactions");
        // With no current activity, nothing is sent and no retry is scheduled.
        if (ApplicationEnvironment.getCurrentActivity() == null) {
            Log$Helper.LOGD(this.googlePlay, "Main application not running, ignoring record");
            return;
        }
        if (Network.getComponent().getStatus() != Network$Status.OK) {
            Log$Helper.LOGD(this.googlePlay, "Waiting for Network connectivity");
            Utility.registerReceiver("nimble.notification.networkStatusChanged", this);
            return;
        }
        // Each transaction gets its own request with this recorder as its nonce handler, so the
        // results arrive independently.
        for (final GooglePlayTransaction googlePlayTransaction : (ArrayList<GooglePlayTransaction>) this.googlePlay.mUnrecordedTransactions) {
            this.googlePlay.networkCallGetNonceFromSynergy(googlePlayTransaction, this);
        }
    }
    
    @Override
    public void run() {
        // Back off exponentially between retries, capped at 300 seconds
        this.m_requestRetryDelay = Math.min(this.m_requestRetryDelay * 2.0, 300.0);
        this.recordTransactions();
    }
}
