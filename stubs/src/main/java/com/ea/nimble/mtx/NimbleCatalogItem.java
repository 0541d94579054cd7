package com.ea.nimble.mtx;

/**
 * Stands in for the publisher SDK's (com.ea.nimble.mtx) catalog item: an item on sale and its type.
 */
public class NimbleCatalogItem
{
	public enum ItemType
	{
		UNKNOWN
	}

	private final ItemType m_itemType;

	public NimbleCatalogItem(ItemType itemType)
	{
		m_itemType = itemType;
	}

	public ItemType getItemType()
	{
		return m_itemType;
	}
}
