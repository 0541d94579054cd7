package com.ea.nimble.mtx;

import java.util.Date;
import java.util.Map;

/**
 * A read-only view of one purchase or restore transaction: its SKU, price, receipt, ID, state and
 * error.
 */
public interface NimbleMTXTransaction
{
	/**
	 * The internal state machine state for the each of these transactions.
	 * 
	 */
	enum TransactionState
	{
		UNDEFINED, // Undefined state
		USER_INITIATED, // Transaction is initiated by the user
		WAITING_FOR_PREPURCHASE_INFO, // Waiting for the prepurchase item info
		WAITING_FOR_PLATFORM_RESPONSE, // Waiting for the platform response
		WAITING_FOR_VERIFICATION, // Waiting for the server to verify the purchase
		WAITING_FOR_GAME_TO_CONFIRM_ITEM_GRANT, // Waiting for the game code to confirm the item grant
		WAITING_FOR_PLATFORM_CONSUMPTION, // Waiting for the platform to complete the consumption
		COMPLETE // The transaction is complete
	}

	enum TransactionType
	{
		PURCHASE, // User purchase of items
		RESTORE // Restore existing transaction that were already paid for and mark them as being paid for.
	}

	/**
	 * The Map is raw, so its keys and values are untyped and callers must cast them.
	 */
	Map getAdditionalInfo();

	Exception getError();

	String getItemSku();

	/**
	 * The price is held as a float, not an exact decimal.
	 */
	float getPriceDecimal();

	String getReceipt();

	Date getTimeStamp();

	String getTransactionId();

	TransactionState getTransactionState();

	TransactionType getTransactionType();
}
