/*
 * Rebuilds saved script states from JSON objects into a static growable array. Each load call
 * fills one SavedScript with its code, program offset, pause state, time and parameter. reset must
 * run first, and getScripts returns the entries trimmed to the number loaded.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.json.JsonParser;

public final class ScriptListParser
{
	static SavedScript[] entries = null;
	static int count = 0;
	
	public static void reset()
	{
		entries = new SavedScript[10];
		count = 0;
	}
	
	public static void load(JsonParser parser)
	{
		if (parser != null)
		{
			if (count == entries.length)
			{
				SavedScript[] newarray = new SavedScript[entries.length * 2];
				for (int i=0; i<entries.length; i++)
				{
					newarray[i] = entries[i];
				}
				entries = newarray;
			}
      
			// The slot is claimed before parsing, so a parse failure below leaves it null while
			// count has already advanced.
			int position = count++;
			SavedScript script = null;
			
			if (parser == null)
			{
				script = null;
			}
			else
			{
				script = new SavedScript();
				while (parser.next())
				{
					String key = parser.getKey();
					if (key.equals("scriptData"))
					{
						// The list becomes the script's int code array in the same order. Items
						// are passed to parseInt untrimmed and with no "null" check, so every item
						// must be a plain integer.
						String[] s = JsonParser.splitList(parser.getValue());
						script.code = new int[s.length];
						for (int i=0; i<script.code.length; i++)
						{
							script.code[i] = Integer.parseInt(s[i]);
						}
					}
					else if (key.equals("offset"))
					{
						// These keys fill fields with other names: offset goes to pc, paused to
						// waiting, pauseType to waitFlags, pauseData to waitParam, time to
						// elapsedTime and param to territoryId.
						script.pc = Integer.parseInt(parser.getValue());
					}
					else if (key.equals("paused"))
					{
						script.waiting = Integer.parseInt(parser.getValue());
					}
					else if (key.equals("pauseType"))
					{
						script.waitFlags = Integer.parseInt(parser.getValue());
					}
					else if (key.equals("pauseData"))
					{
						script.waitParam = Integer.parseInt(parser.getValue());
					}
					else if (key.equals("time"))
					{
						script.elapsedTime = Integer.parseInt(parser.getValue());
					}
					else if (key.equals("param"))
					{
						script.territoryId = Integer.parseInt(parser.getValue());
					}
				}
			}
			
			entries[position] = script;
		}
	}
	
	public static SavedScript[] getScripts()
	{
		if (count < entries.length)
		{
			SavedScript[] newarray = new SavedScript[count];
			for (int i=0; i<count; i++)
			{
				newarray[i] = entries[i];
			}
			entries = newarray;
		}
		
		return entries;
	}
}
