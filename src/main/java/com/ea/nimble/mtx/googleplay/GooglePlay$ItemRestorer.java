/*
 * Restores earlier purchases, but only once the catalog is loaded. If the catalog is null or
 * empty, it starts a catalog refresh and listens for the refresh-finished notification, then calls
 * restorePurchasedTransactions on the owner once a refresh succeeds. A failed refresh (result "0")
 * schedules the timer. Its run doubles the delay and refreshes again, so the waits go 1, 2, 4 …
 * 256 and then 300 seconds. The owner's m_restoreInProgress flag is shared by restoreItems,
 * onReceive and cancel, and stops a second restore from starting while one is waiting on the
 * catalog.
 */
package com.ea.nimble.mtx.googleplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ea.nimble.Log$Helper;
import com.ea.nimble.Timer;
import com.ea.nimble.Utility;

class GooglePlay$ItemRestorer extends BroadcastReceiver implements Runnable
{
    final GooglePlay googlePlay;
    private Timer m_timer;
    /**
     * Seconds before the next refresh attempt. It starts at 1 and is set back to 1 only by cancel.
     */
    private double m_requestRetryDelay;
    
    GooglePlay$ItemRestorer(final GooglePlay play)
    {
        this.googlePlay = play;
        this.m_timer = new Timer(this);
        this.m_requestRetryDelay = 1.0;
    }
    
    /**
     * Clears the in-progress flag, stops any queued retry and stops listening, so a later
     * restoreItems call starts over from the beginning.
     */
    public void cancel() {
        this.googlePlay.m_restoreInProgress = false;
        this.m_timer.cancel();
        this.m_requestRetryDelay = 1.0;
        Utility.unregisterReceiver(this);
    }
    
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getExtras().getString("result").equals("0")) {
            Log$Helper.LOGD(this.googlePlay, "Catalog refresh failed with restore pending. Retrying in " + this.m_requestRetryDelay + " seconds.");
            // Only one retry is queued, even if several failure notifications arrive before it
            // fires.
            if (!this.m_timer.isRunning()) {
                this.m_timer.schedule(this.m_requestRetryDelay, false);
            }
        }
        else {
            // Retries and listening stop before the restore runs, so later refresh notifications
            // no longer reach this receiver.
            this.m_timer.cancel();
            Utility.unregisterReceiver(this);
            this.googlePlay.m_restoreInProgress = false;
            this.googlePlay.restorePurchasedTransactions();
        }
    }
    
    public void restoreItems() {
        // Calls made while a restore is already waiting on the catalog are ignored.
        if (!this.googlePlay.m_restoreInProgress) {
            if (this.googlePlay.mCatalogItems == null || this.googlePlay.mCatalogItems.isEmpty()) {
                this.googlePlay.m_restoreInProgress = true;
                Log$Helper.LOGD(this.googlePlay, "Restore pending but catalog is unavailable. Initiating refresh now.");
                // The receiver is registered before the refresh starts, so its finished
                // notification cannot be missed.
                Utility.registerReceiver("nimble.notification.mtx.refreshcatalogfinished", this);
                this.googlePlay.refreshAvailableCatalogItems();
            }
            else {
                this.googlePlay.restorePurchasedTransactions();
            }
        }
    }
    
    @Override
    public void run() {
        // Back off exponentially between retries, capped at 300 seconds
        this.m_requestRetryDelay = Math.min(this.m_requestRetryDelay * 2.0, 300.0);
        this.googlePlay.refreshAvailableCatalogItems();
    }
}
