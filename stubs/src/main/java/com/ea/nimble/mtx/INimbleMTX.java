package com.ea.nimble.mtx;

import com.ea.nimble.Error;

/**
 * Stands in for the publisher SDK's (com.ea.nimble.mtx) in-app purchase component interface: a
 * purchase reports to its PurchaseTransactionCallback; the game then confirms the grant of a paid
 * item and finalizes the transaction. The callbacks come on a worker thread.
 */
public interface INimbleMTX
{
	interface PurchaseTransactionCallback
	{
		void purchaseComplete(NimbleMTXTransaction transaction);

		void unverifiedReceiptReceived(NimbleMTXTransaction transaction);
	}

	interface ItemGrantedCallback
	{
		void itemGrantedComplete(NimbleMTXTransaction transaction);
	}

	interface FinalizeTransactionCallback
	{
		void finalizeComplete(NimbleMTXTransaction transaction);
	}

	/**
	 * @return the items on sale.
	 */
	java.util.List<NimbleCatalogItem> getAvailableCatalogItems();

	void purchaseItem(String sku, PurchaseTransactionCallback callback);

	/**
	 * @return null when the grant is under way (the callback follows), else why it cannot be.
	 */
	Error itemGranted(String transactionId, NimbleCatalogItem.ItemType itemType, ItemGrantedCallback callback);

	void finalizeTransaction(String transactionId, FinalizeTransactionCallback callback);
}
