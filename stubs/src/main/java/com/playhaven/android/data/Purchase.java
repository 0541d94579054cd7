package com.playhaven.android.data;

/**
 * Stands in for the PlayHaven SDK's purchase record.
 */
public class Purchase
{
	public enum Result
	{
		Bought
	}

	private String sku;
	private String price;
	private int quantity;
	private Result result;

	public void setSKU(String sku)
	{
		this.sku = sku;
	}

	public String getSKU()
	{
		return sku;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}

	public void setResult(Result result)
	{
		this.result = result;
	}
}
