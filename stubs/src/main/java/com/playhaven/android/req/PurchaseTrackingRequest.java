package com.playhaven.android.req;

import android.content.Context;

import com.playhaven.android.data.Purchase;

/**
 * Stands in for the PlayHaven SDK's purchase report. There is no PlayHaven service to tell.
 */
public class PurchaseTrackingRequest
{
	private final Purchase purchase;

	public PurchaseTrackingRequest(Purchase purchase)
	{
		this.purchase = purchase;
	}

	public void send(Context context)
	{
	}
}
