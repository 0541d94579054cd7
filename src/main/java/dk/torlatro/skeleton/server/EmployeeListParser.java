/*
 * Collects employee position assignments from JSON objects into a static growable array, one
 * IdNameRecord per load call. reset must be called first, and getEmployees returns the entries
 * trimmed to the number loaded.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.json.JsonParser;

public final class EmployeeListParser
{
	static IdNameRecord[] entries = null;
	static int count = 0;
	
	public static void reset()
	{
    entries = new IdNameRecord[10];
    count = 0;
  }
	
	public static void load(JsonParser parser)
  {
		if (parser != null)
		{
      // Capacity doubles from the current length. After getEmployees has trimmed an empty list to
      // length 0, call reset before loading again, because doubling 0 leaves no slot.
      if (count == entries.length)
			{
        IdNameRecord[] newarray = new IdNameRecord[entries.length * 2];
				for (int i=0; i<entries.length; i++)
				{
          newarray[i] = entries[i];
        }
				entries = newarray;
      }
			
      int position = count++;
      IdNameRecord employee = null;
      
      if (parser == null)
      {
				employee = null;
			}
			else
			{
				employee = new IdNameRecord();
				while (parser.next())
				{
          String key = parser.getKey();
          if (key.equals("positionId"))
					{
						// positionId is parsed with no "null" check, so a non-numeric value throws
						// NumberFormatException after the slot has already been claimed.
						employee.slot = Integer.parseInt(parser.getValue());
					}
					else if (key.equals("employeeId"))
					{
						// employeeId is kept as its raw text.
						employee.assignment = parser.getValue();
					}
        }
      }
			
      entries[position] = employee;
    }
  }
	
	public static IdNameRecord[] getEmployees()
	{
		if (count < entries.length)
		{
			IdNameRecord[] newarray = new IdNameRecord[count];
			for (int i=0; i<count; i++)
			{
				newarray[i] = entries[i];
			}
			entries = newarray;
		}
		
		return entries;
	}
}
