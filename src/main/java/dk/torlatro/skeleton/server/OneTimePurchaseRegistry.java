package dk.torlatro.skeleton.server;

import dk.torlatro.engine.json.JsonParser;

/**
 * Static registry shared by all callers. reset must run before add or getPurchases, because
 * purchases starts null.
 */
public final class OneTimePurchaseRegistry
{
	static KeyValuePair[] purchases = null;
	static int count = 0;

	public static void reset()
	{
		purchases = new KeyValuePair[10];
		count = 0;
	}

	public static void add(JsonParser parser)
	{
		if(null != parser)
		{
			// Double the capacity when full
			if(count == purchases.length)
			{
				KeyValuePair[] grown = new KeyValuePair[purchases.length * 2];
				for(int i = 0; i < purchases.length; ++i)
				{
					grown[i] = purchases[i];
				}
				purchases = grown;
			}
			KeyValuePair[] target = purchases;
			// The entry is stored even when a tag is missing, leaving key or entityId null.
			// Duplicates are kept.
			int index = count++;
			KeyValuePair entry;
			if(parser == null)
			{
				entry = null;
			}
			else
			{
				entry = new KeyValuePair();
				do
				{
					if(!parser.next())
					{
						break;
					}
					String name = parser.getKey();
					if(name.equals("oneTimePurchaseId"))

					{
						entry.key = parser.getValue();
					}
					else if(name.equals("entityId"))

					{
						entry.entityId = parser.getValue();
					}
				}
				while(true);
			}
			target[index] = entry;
		}
	}

	public static KeyValuePair[] getPurchases()
	{
		// Trim the array to the number of stored entries
		if(count < purchases.length)
		{
			KeyValuePair[] trimmed = new KeyValuePair[count];
			for(int i = 0; i < count; ++i)
			{
				trimmed[i] = purchases[i];
			}
			// The trimmed array replaces the stored one and is returned directly, so callers share
			// it with the registry.
			purchases = trimmed;
		}
		return purchases;
	}
}
