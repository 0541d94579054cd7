/*
 * Builds theme slot records from JSON objects into a static growable array, one FlagRecord per
 * load call holding two flags and a local slot id. reset must come before loading, and
 * getThemeSlots returns the entries trimmed to the number loaded.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.json.JsonParser;

public final class ThemeSlotListParser
{
	static FlagRecord[] entries = null;
	static int count = 0;
	
	public static void reset()
	{
		entries = new FlagRecord[10];
    count = 0;
	}
	
	public static void load(JsonParser parser)
	{
		if (parser != null)
		{
      if (count == entries.length)
      {
				FlagRecord[] newarray = new FlagRecord[entries.length * 2];
				for (int i=0; i<entries.length; i++)
        {
          newarray[i] = entries[i];
        }
        entries = newarray;
      }
      
      int position = count++;
      FlagRecord themeslot = null;
      
      if (parser == null)
			{
				themeslot = null;
			}
			else
			{
				themeslot = new FlagRecord();
				while (parser.next())
				{
          String key = parser.getKey();
          if (key.equals("isThemeSlot"))
          {
						// Only the value 1 sets the flag; 0, 2 or any other integer leaves it
						// false.
						themeslot.isEnabled = Integer.parseInt(parser.getValue()) == 1;
					}
          else if (key.equals("isTaken"))
          {
						// isTaken is stored in isLocked under the same rule: true only for 1.
						themeslot.isLocked = Integer.parseInt(parser.getValue()) == 1;
					}
          else if (key.equals("localSlotId"))
          {
						// localSlotId is kept in count.
						themeslot.count = Integer.parseInt(parser.getValue());
					}
        }
      }
      
      entries[position] = themeslot;
    }
  }
	
	public static FlagRecord[] getThemeSlots()
	{
		if (count < entries.length)
		{
			FlagRecord[] newarray = new FlagRecord[count];
			for (int i=0; i<count; i++)
			{
				newarray[i] = entries[i];
			}
			entries = newarray;
		}
		
		return entries;
	}
}
