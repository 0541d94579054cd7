/*
 * Describes one sellable item: its price, currency, free and consumable flags, text and image
 * data, all in public fields. The constructor fills most fields and then calls dump, which does
 * nothing. ParseDescData can later take the image name and sort order from a description string.
 * trimAll tidies the text fields.
 */
package dk.torlatro.skeleton.ipsp;

public class EAGameItem
{

	public int		sellID;		// SellID
	
	public int		sortOrder;
	public float	itemPrice;		// SellID price.

	public boolean	freeItem;	// SellID is a free item.

	public boolean	consumable;	// SellID is a consumable (that is, not an unlock).

	public String	title;		// SellID title.

	public String	description;	// SellID description.

	public String	currencySymbol;	// Currency symbol.
	
	public String	localCurrency;
	
	
	public String	dynamicImageName;// Dynamic image name.

	public String	recoveredTransactionId;

	public byte[]	mtxImageData;

	public int		category;	// SellID category
	
	public EAGameItem()
	{
	}

	/**
	 * Leaves category, recoveredTransactionId and mtxImageData at 0 or null.
	 */
	public EAGameItem( int sellID,int _sortOrder,float itemPrice,boolean freeItem,boolean consumable,String title,String description,String _currencySymbol,String _localCurrency,String dynamicImageName )
	{
		this.sellID = sellID;
		sortOrder = _sortOrder;
		this.itemPrice = itemPrice;
		this.freeItem = freeItem;
		this.consumable = consumable;
		this.title = title;
		this.description = description;
		currencySymbol = _currencySymbol;
		localCurrency = _localCurrency;
		this.dynamicImageName = dynamicImageName;
		dump();
	}

	/**
	 * The image name is always replaced by the lookup result, but sortOrder changes only when a
	 * sortorder value is found. A non-numeric value makes parseInt throw NumberFormatException.
	 */
	public void ParseDescData( String desc )
	{
		this.dynamicImageName = SimpleParser.ParseAndFindResourceForKey( desc,"imagename",0 );

		String strSort = SimpleParser.ParseAndFindResourceForKey( desc,"sortorder",0 );
		
		if ( strSort != null ) {
			sortOrder = Integer.parseInt( strSort );
		}
		
	}

	public void dump()
	{
	}
	
	public int getID()
	{
		return sellID;
	}
	
	public String getName()
	{
		return title;
	}
	
	/**
	 * title must be non-null or trim throws. A null description, currencySymbol or
	 * dynamicImageName becomes an empty string.
	 */
	public void trimAll() {
		title = title.trim();
		description = (description!=null?description.trim():"");
		currencySymbol = (currencySymbol!=null?currencySymbol.trim():"");
		dynamicImageName = (dynamicImageName!=null?dynamicImageName.trim():"");
	}
	
}
