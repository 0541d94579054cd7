package com.ea.nimble.mtx;

/**
 * Stands in for the publisher SDK's (com.ea.nimble.mtx) catalog item: an item on sale, its price
 * and its type.
 */
public class NimbleCatalogItem
{
	public enum ItemType
	{
		UNKNOWN,
		CONSUMABLE
	}

	private final String m_sku;
	private final ItemType m_itemType;
	private final String m_title;
	private final String m_description;
	private final float m_priceDecimal;

	public NimbleCatalogItem(String sku, ItemType itemType, String title, String description, float priceDecimal)
	{
		m_sku = sku;
		m_itemType = itemType;
		m_title = title;
		m_description = description;
		m_priceDecimal = priceDecimal;
	}

	public String getSku()
	{
		return m_sku;
	}

	public ItemType getItemType()
	{
		return m_itemType;
	}

	public String getTitle()
	{
		return m_title;
	}

	public String getDescription()
	{
		return m_description;
	}

	public float getPriceDecimal()
	{
		return m_priceDecimal;
	}
}
