/*
 * Handles the record-purchase result for one new purchase. It acts only while the transaction is
 * still waiting for this verification, so an answer that arrives after the state has moved on is
 * dropped. A failure stores a verification error, saves the state it failed in and marks the
 * transaction complete. A success moves it to waiting for the game to confirm the item grant.
 */
package com.ea.nimble.mtx.googleplay;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Log$Helper;
import com.ea.nimble.mtx.NimbleMTXError;
import com.ea.nimble.mtx.NimbleMTXError$Code;

class GooglePlay$PurchaseTransactionVerifier$1$1 implements GooglePlay$VerifyCallback
{
    final GooglePlayTransaction transaction;
    final GooglePlay$PurchaseTransactionVerifier$1 callback;
    
    GooglePlay$PurchaseTransactionVerifier$1$1(final GooglePlay$PurchaseTransactionVerifier$1 callback, final GooglePlayTransaction transaction) {
        this.transaction = transaction;
        
        this.callback = callback;
    }
    
    public void onVerificationComplete(final Exception ex) {
        if (this.transaction.mGooglePlayTransactionState != GooglePlayTransaction$GooglePlayTransactionState.WAITING_FOR_SYNERGY_VERIFICATION) {
            return;
        }
        if (ex != null) {
            Log$Helper.LOGE(this, "Error making recordPurchase call to Synergy: " + ex);
            this.transaction.mError = new NimbleMTXError(NimbleMTXError$Code.VERIFICATION_ERROR, 
                                                          "Synergy verification error", ex);
            // Must run before the state update below, which overwrites mGooglePlayTransactionState
            // with COMPLETE.
            this.transaction.mFailedState = this.transaction.mGooglePlayTransactionState;
            this.callback.verifier.googlePlay.updateGooglePlayTransactionRecordState(this.transaction, GooglePlayTransaction$GooglePlayTransactionState.COMPLETE);
        }
        else {
            this.callback.verifier.googlePlay.updateGooglePlayTransactionRecordState(this.transaction, GooglePlayTransaction$GooglePlayTransactionState.WAITING_FOR_GAME_TO_CONFIRM_ITEM_GRANT);
        }
        if (this.transaction != null) {
            if (this.transaction.mPurchaseCallback != null) {
                // The purchase callback is told only while the main application runs with a
                // current activity; otherwise the result stays in the transaction record.
                if (ApplicationEnvironment.isMainApplicationRunning() && ApplicationEnvironment.getCurrentActivity() != null) {
                    this.transaction.mPurchaseCallback.purchaseComplete(this.transaction);
                }
            }
        }
    }

    
}
