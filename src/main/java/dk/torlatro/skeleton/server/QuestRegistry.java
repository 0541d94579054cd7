/*
 * Collects quest records parsed from JSON into a static, growable array shared by every caller.
 * reset() must create that array before the first add(), because add() reads quests.length.
 * getQuests() trims the array to the stored count and returns it.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.json.JsonParser;

public final class QuestRegistry
{
	static SlotRecord[] quests = null;
	static int count = 0;

	public static void reset()
	{
		quests = new SlotRecord[10];
		count = 0;
	}

	public static void add(JsonParser parser)
	{
		if(null != parser)
		{
			// Double the capacity when full
			if(count == quests.length)
			{
				// Math.max keeps growth working after getQuests() has trimmed the array to zero
				// entries, where doubling 0 would still give 0. Example: three entries trimmed to
				// length 3 grow to length 6 on the next add.
				SlotRecord[] grown = new SlotRecord[Math.max(1, quests.length * 2)];
				for(int i = 0; i < quests.length; ++i)
				{
					grown[i] = quests[i];
				}
				quests = grown;
			}
			SlotRecord[] target = quests;
			int index = count++;
			SlotRecord entry;
			if(parser == null)
			{
				entry = null;
			}
			else
			{
				entry = new SlotRecord();
				do
				{
					if(!parser.next())
					{
						break;
					}
					String name = parser.getKey();
					if(name.equals("localQuestID"))

					{
						entry.slotId = Integer.parseInt(parser.getValue());
					}
					else if(name.equals("questState"))

					{
						// The cast keeps only the low 8 bits, so a questState of 200 is stored as
						// -56.
						entry.state = (byte)Integer.parseInt(parser.getValue());
					}
					else if(name.equals("param1"))

					{
						entry.x = Integer.parseInt(parser.getValue());
					}
					else if(name.equals("param2"))

					{
						entry.y = Integer.parseInt(parser.getValue());
					}
					else if(name.equals("param3"))

					{
						entry.level = Integer.parseInt(parser.getValue());
					}
				}
				while(true);
			}
			target[index] = entry;
		}
	}

	public static SlotRecord[] getQuests()
	{
		// Trim the array to the number of stored entries
		if(count < quests.length)
		{
			SlotRecord[] trimmed = new SlotRecord[count];
			for(int i = 0; i < count; ++i)
			{
				trimmed[i] = quests[i];
			}
			quests = trimmed;
		}
		return quests;
	}
}
