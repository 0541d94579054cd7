/*
 * Takes a finished store purchase through item grant and finalization, and reports the outcome to
 * PMiPSP.gReceiver. A failed purchase is finalized at once and reported as an error followed by
 * PurchaseFailed. A transaction waiting for the game to confirm the grant goes through itemGranted
 * and then finalizeTransaction with a callback. PurchaseItemDone is sent only when both succeed,
 * carrying the SKU parsed as a sell id and the receipt. Any other state is finalized without a
 * report, and every receiver call is posted to the current activity's UI thread rather than made
 * on the callback's thread.
 */
package dk.torlatro.skeleton.ipsp;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Log.Helper;
import com.ea.nimble.mtx.INimbleMTX.FinalizeTransactionCallback;
import com.ea.nimble.mtx.INimbleMTX.ItemGrantedCallback;
import com.ea.nimble.mtx.INimbleMTX.PurchaseTransactionCallback;
import com.ea.nimble.mtx.NimbleCatalogItem;
import com.ea.nimble.mtx.NimbleCatalogItem.ItemType;
import com.ea.nimble.mtx.NimbleMTX;
import com.ea.nimble.mtx.NimbleMTXTransaction;
import com.ea.nimble.mtx.NimbleMTXTransaction.TransactionState;

public class PMThemeParkPurchaseTransactionCallback implements PurchaseTransactionCallback {
	@Override
	public void purchaseComplete(final NimbleMTXTransaction inTransaction) {
		// Stays UNKNOWN when the SKU has no catalog entry, and is still passed to itemGranted in
		// that case.
		ItemType lType = ItemType.UNKNOWN;
		final NimbleCatalogItem lCatalogItem = PMiPSP.getCatalogItemBySku(inTransaction.getItemSku());
		if (lCatalogItem != null) {
			lType = lCatalogItem.getItemType();
		} 

		final String lTransactionId = inTransaction.getTransactionId();

		if (inTransaction.getError() != null) {
			Helper.LOGDS("PMiPSP", "Error received,."+inTransaction.getTransactionId()+"Error:"+inTransaction.getTransactionState());
			// Finalized with no callback, so the failure report below does not wait for
			// finalization to finish.
			NimbleMTX.getComponent().finalizeTransaction(inTransaction.getTransactionId(), null);
			ApplicationEnvironment.getCurrentActivity().runOnUiThread(new Runnable() {@Override public void run() {
				PMiPSP.gReceiver.Error(dk.torlatro.util.StringTable.lookup(0x230001), false);
				PMiPSP.gReceiver.PurchaseFailed();
			}});
		} else {
			// Purchase success
			// Request Item Grant
			Helper.LOGDS("PMiPSP", "Purchase CompleteCallback with Transaction State:"+inTransaction.getTransactionState());
			// Only this state requires the game to confirm the grant before the transaction may be
			// finalized.
			if(inTransaction.getTransactionState() == TransactionState.WAITING_FOR_GAME_TO_CONFIRM_ITEM_GRANT) { 

				// Request Item Grant
				Helper.LOGDS("PMiPSP", "Purchase success, trying to grant item granted: ");
				// itemGranted can fail in two ways: at once, through the returned error checked
				// below, or later, through the error on the transaction handed to the callback.
				// Both ways report the same failure string and PurchaseFailed.
				com.ea.nimble.Error error = NimbleMTX.getComponent().itemGranted(lTransactionId, lType, new ItemGrantedCallback() {
					@Override
					public void itemGrantedComplete(NimbleMTXTransaction inTransaction) {
						// Grant finished, finalize transaction

						Helper.LOGDS("PMiPSP", "Finalize transaction with respect to Grant Item..");
						if (inTransaction.getError() != null) {
							Helper.LOGDS("PMiPSP", "Error to Grant Item: " + inTransaction.getTransactionState());
							ApplicationEnvironment.getCurrentActivity().runOnUiThread(new Runnable() {@Override public void run() {
								PMiPSP.gReceiver.Error(dk.torlatro.util.StringTable.lookup(0x230005), false);
								PMiPSP.gReceiver.PurchaseFailed();
							}});
							// A failed grant is still finalized, after its failure report has been
							// queued to the UI thread.
							NimbleMTX.getComponent().finalizeTransaction(inTransaction.getTransactionId(), null);
						} else {
							Helper.LOGDS("PMiPSP", "Item Grant Success, finalizing....");
							// Success is reported only from inside this callback, so the receiver
							// learns of a purchase once it is both granted and finalized.
							NimbleMTX.getComponent().finalizeTransaction(inTransaction.getTransactionId(), new FinalizeTransactionCallback() {
								@Override
								public void finalizeComplete(NimbleMTXTransaction inTransaction) {
									if (inTransaction.getError() != null) {
										Helper.LOGDS("PMiPSP", "Granted Item but Finalize Item Error : " + inTransaction.getTransactionState());
										ApplicationEnvironment.getCurrentActivity().runOnUiThread(new Runnable() {@Override public void run() {
											PMiPSP.gReceiver.Error(dk.torlatro.util.StringTable.lookup(0x230005), false);
											PMiPSP.gReceiver.PurchaseFailed();
										}});
									} else {
										try {
										// The SKU must be a decimal integer; that number becomes
										// the sell id the receiver uses to identify the item.
										final int lSellId = Integer.parseInt(inTransaction.getItemSku());
										Helper.LOGDS("PMiPSP", "Item granted and finalized:" + lSellId);
										// On the game's thread, as the failures are; the receipt comes without a signature.
										ApplicationEnvironment.getCurrentActivity().runOnUiThread(new Runnable() {@Override public void run() {
											PMiPSP.gReceiver.PurchaseItemDone(lSellId, inTransaction.getReceipt(), "");
										}});
										} catch (NumberFormatException lAE) { }
									}
								}
							});
						}
					}
				});
				// Only an immediate error is handled here; when it is null, the outcome arrives
				// later through itemGrantedComplete.
				if (error != null) {
					Helper.LOGDS("PMiPSP", "Error to Grant Item: " + error.getCode());
					ApplicationEnvironment.getCurrentActivity().runOnUiThread(new Runnable() {@Override public void run() {
						PMiPSP.gReceiver.Error(dk.torlatro.util.StringTable.lookup(0x230005), false);
						PMiPSP.gReceiver.PurchaseFailed();
					}});
				}
			} else {
				// A purchase in any other state is finalized without the receiver hearing about
				// it.
				Helper.LOGDS("PMiPSP", "Purchase complete, whats the Transaction State after Grant Item still finalizing");
				// Finalize transaction
				NimbleMTX.getComponent().finalizeTransaction(inTransaction.getTransactionId(), null);
			}
		}
	}

	@Override
	public void unverifiedReceiptReceived(final NimbleMTXTransaction inTransaction) {
	}
}
