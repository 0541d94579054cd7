/*
 * Builds staff slot records from JSON objects into a static growable array, one RangeRecord per
 * load call. Each record keeps a local id, a slot id and an entity id. reset must come before
 * loading, and getStaffSlots returns the entries trimmed to the number loaded.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.json.JsonParser;

public final class StaffSlotListParser
{
	static RangeRecord[] entries = null;
	static int count = 0;
	
	public static void reset()
	{
    entries = new RangeRecord[10];
    count = 0;
  }
	
	public static void load(JsonParser parser)
  {
		if (parser != null)
		{
      if (count == entries.length)
			{
        RangeRecord[] newarray = new RangeRecord[entries.length * 2];
				for (int i=0; i<entries.length; i++)
				{
          newarray[i] = entries[i];
        }
				entries = newarray;
      }
			
      int position = count++;
      RangeRecord staffslot = null;
      
      if (parser == null)
      {
				staffslot = null;
			}
			else
			{
				staffslot = new RangeRecord();
				while (parser.next())
				{
          String key = parser.getKey();
          if (key.equals("localId"))
					{
						// localId goes into minValue and slotId into maxValue. Both must be whole
						// numbers, or parseInt throws.
						staffslot.minValue = Integer.parseInt(parser.getValue());
					}
					else if (key.equals("slotId"))
					{
						staffslot.maxValue = Integer.parseInt(parser.getValue());
					}
					else if (key.equals("entityId"))
					{
						// entityId is kept as its raw text in label.
						staffslot.label = parser.getValue();
					}
        }
      }
			
      entries[position] = staffslot;
    }
  }
	
	public static RangeRecord[] getStaffSlots()
	{
		if (count < entries.length)
		{
			RangeRecord[] newarray = new RangeRecord[count];
			for (int i=0; i<count; i++)
			{
				newarray[i] = entries[i];
			}
			entries = newarray;
		}
		
		return entries;
	}
}
