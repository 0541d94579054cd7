/*
 * Keeps each purchase in a map under an id counted up from 1. purchaseItem reports on a new
 * thread, as failed unless setPaidForTest(true) was called first. itemGranted then moves a waiting
 * purchase on, and finalizeTransaction drops it. Every transaction gives a price of 0 and null
 * extra info, whatever the catalog says.
 */
package com.ea.nimble.mtx;

import com.ea.nimble.Error;

import java.util.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the publisher SDK's (com.ea.nimble.mtx) in-app purchase component. There is no
 * billing service here, so every purchase fails as not purchased; only a test's own call to
 * setPaidForTest makes purchases answer paid, which then wait for the game to confirm the grant.
 */
public class NimbleMTX implements INimbleMTX
{
	private static final NimbleMTX s_component = new NimbleMTX();
	private static volatile boolean s_paidForTest;

	// The items the billing account sells: the sell ids as SKUs, the store picture and order in the
	// description (the same packs as the stand-in game server's products).
	private final List<NimbleCatalogItem> m_catalog = Arrays.asList(
		new NimbleCatalogItem("100001", NimbleCatalogItem.ItemType.CONSUMABLE, "5000 Cash", "imagename=deal_cash;sortorder=1", 0.99f),
		new NimbleCatalogItem("100002", NimbleCatalogItem.ItemType.CONSUMABLE, "10 Super Tickets", "imagename=deal_tickets;sortorder=2", 1.99f));
	private final Map<String, Transaction> m_transactions = new HashMap<String, Transaction>();
	private int m_lastTransactionId;

	public static INimbleMTX getComponent()
	{
		return s_component;
	}

	/**
	 * For tests only: whether purchases answer paid.
	 */
	public static void setPaidForTest(boolean paid)
	{
		s_paidForTest = paid;
	}

	@Override
	public List<NimbleCatalogItem> getAvailableCatalogItems()
	{
		return m_catalog;
	}

	@Override
	public synchronized void purchaseItem(String sku, final PurchaseTransactionCallback callback)
	{
		final Transaction transaction = new Transaction(sku, String.valueOf(++m_lastTransactionId));
		if (s_paidForTest)
		{
			transaction.m_state = NimbleMTXTransaction.TransactionState.WAITING_FOR_GAME_TO_CONFIRM_ITEM_GRANT;
			transaction.m_receipt = sku + ":" + transaction.m_transactionId + ":" + transaction.m_timeStamp.getTime();
		}
		else
		{
			transaction.m_state = NimbleMTXTransaction.TransactionState.COMPLETE;
			transaction.m_error = new Error("NimbleMTX", Error.Code.SYSTEM_UNEXPECTED.intValue(), "Not purchased: no billing service");
		}
		m_transactions.put(transaction.m_transactionId, transaction);
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				callback.purchaseComplete(transaction);
			}
		}).start();
	}

	@Override
	public synchronized Error itemGranted(String transactionId, NimbleCatalogItem.ItemType itemType, final ItemGrantedCallback callback)
	{
		final Transaction transaction = m_transactions.get(transactionId);
		if (transaction == null || transaction.m_state != NimbleMTXTransaction.TransactionState.WAITING_FOR_GAME_TO_CONFIRM_ITEM_GRANT)
		{
			return new Error("NimbleMTX", Error.Code.SYSTEM_UNEXPECTED.intValue(), "No transaction " + transactionId + " waits for a grant");
		}
		transaction.m_state = NimbleMTXTransaction.TransactionState.WAITING_FOR_PLATFORM_CONSUMPTION;
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				callback.itemGrantedComplete(transaction);
			}
		}).start();
		return null;
	}

	@Override
	public synchronized void finalizeTransaction(String transactionId, final FinalizeTransactionCallback callback)
	{
		final Transaction transaction = m_transactions.remove(transactionId);
		if (transaction != null)
		{
			transaction.m_state = NimbleMTXTransaction.TransactionState.COMPLETE;
			if (callback != null)
			{
				new Thread(new Runnable() {
					@Override
					public void run()
					{
						callback.finalizeComplete(transaction);
					}
				}).start();
			}
		}
	}

	private static class Transaction implements NimbleMTXTransaction
	{
		final String m_sku;
		final String m_transactionId;
		final Date m_timeStamp = new Date();
		volatile TransactionState m_state;
		volatile String m_receipt;
		volatile Exception m_error;

		Transaction(String sku, String transactionId)
		{
			m_sku = sku;
			m_transactionId = transactionId;
		}

		@Override
		public Map getAdditionalInfo()
		{
			return null;
		}

		@Override
		public Exception getError()
		{
			return m_error;
		}

		@Override
		public String getItemSku()
		{
			return m_sku;
		}

		@Override
		public float getPriceDecimal()
		{
			return 0;
		}

		@Override
		public String getReceipt()
		{
			return m_receipt;
		}

		@Override
		public Date getTimeStamp()
		{
			return m_timeStamp;
		}

		@Override
		public String getTransactionId()
		{
			return m_transactionId;
		}

		@Override
		public TransactionState getTransactionState()
		{
			return m_state;
		}

		@Override
		public TransactionType getTransactionType()
		{
			return TransactionType.PURCHASE;
		}
	}
}
