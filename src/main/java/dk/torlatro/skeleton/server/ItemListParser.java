/*
 * Gathers game object states into a static growable array by handing each JSON object to
 * GameObjectState.parse. reset must run before the first load, and getItems returns the array
 * trimmed to the number loaded.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.json.JsonParser;

public final class ItemListParser
{
	static GameObjectState[] entries = null;
	static int count = 0;
	
	public static void reset()
	{
		entries = new GameObjectState[10];
		count = 0;
	}
	
	public static void load(JsonParser parser)
	{
		if (parser != null)
		{
			if (count == entries.length)
			{
				GameObjectState[] newarray = new GameObjectState[entries.length * 2];
				for (int i=0; i<entries.length; i++)
				{
					newarray[i] = entries[i];
				}
				entries = newarray;
			}
			
			// Java evaluates the index count++ before parse runs, so if parse throws, count has
			// already advanced and that slot stays null.
			entries[count++] = GameObjectState.parse(parser);
		}
	}
	
	public static GameObjectState[] getItems()
	{
		if (count < entries.length)
		{
			GameObjectState[] newarray = new GameObjectState[count];
			for (int i=0; i<count; i++)
			{
				newarray[i] = entries[i];
			}
			entries = newarray;
		}
		
		return entries;
	}
}
