/*
 * Accumulates building definitions read from JSON objects into a static, growable array shared by
 * every caller. reset must run first, because entries starts out null. Each load call then claims
 * the next slot and fills one BuildingData from the parser's key/value pairs. getBuildings trims
 * the array to the loaded count and returns it. Values that are the literal text "null" are
 * skipped and leave the field at its default, and keys that are not matched are ignored.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.json.JsonParser;

public final class BuildingListParser
{
	/**
	 * Backing array: its length is the capacity, and only the first count slots hold loaded
	 * entries.
	 */
	static BuildingData[] entries = null;
	/**
	 * Number of slots claimed so far, which is also the index the next load writes to.
	 */
	static int count = 0;
	
	/**
	 * Starts a fresh list with room for ten entries. A new array is made, so an array already
	 * returned by getBuildings is left as it was.
	 */
	public static void reset()
	{
		entries = new BuildingData[10];
		count = 0;
	}
	
	public static void load(JsonParser parser)
	{
		BuildingData building = null;
		if (parser != null)
		{
			// When the array is full, everything is copied into one twice the size (at least one
			// slot) before the next slot is claimed.
			if (count == entries.length)
			{
				// The Math.max guard matters after getBuildings has trimmed a zero-count list to
				// length 0. Doubling 0 would give another empty array, and the write at the end of
				// load would then have no slot.
				BuildingData[] newarray = new BuildingData[Math.max(1, entries.length * 2)];
				for (int i=0; i<entries.length; i++)
				{
					newarray[i] = entries[i];
				}
				entries = newarray;
			}
			
			// The slot is claimed before parsing, so if a parse below throws, count has already
			// moved on and this slot stays null.
			int position = count++;
			
			if (parser != null)
			{
				building = new BuildingData();
				// Each pass reads the next key of this one object. Many JSON keys fill fields with
				// different names, so trace a field by its key rather than by the field name.
				while (parser.next())
				{
					String key = parser.getKey();
					if (key.equals("entityType"))
					{
						// Only the exact lowercase text "null" is skipped. Any other text goes to
						// Integer.parseInt, which throws NumberFormatException on anything that is
						// not a whole number, such as "1.5".
						if (!parser.getValue().equals("null"))
						{
							building.typeId = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("entityId"))
					{
						if (!parser.getValue().equals("null"))
						{
							// entityId is kept as text in label rather than parsed as a number.
							building.label = parser.getValue();
						}
					}
					else if (key.equals("acceptableGoodsPrice"))
					{
						String value = parser.getValue();
						if (!value.equals("null"))
						{
							building.acceptableGoodsPrice = Integer.parseInt(value);
						}
					}
					else if (key.equals("buildHeight"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.buildHeight = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("buildSkipCost"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.buildSkipCost = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("buildTimeInSeconds"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.buildTimeInSeconds = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("capacity"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.capacity = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("causesSickness"))
					{
						if (!parser.getValue().equals("null"))
						{
							// causesSickness is stored whole in attributes, not reduced to a flag.
							building.attributes = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("earningsPerCollect"))
					{
						String value = parser.getValue();
						if (!value.equals("null"))
						{
							// The array is sized by the item count. An item that reads null after
							// trimming leaves 0 in its slot, so positions still line up with the
							// list.
							String[] values = JsonParser.splitList(value);
							building.earningsPerCollect = new int[values.length];
							for (int i=0; i<values.length; i++)
							{
								String item = values[i].trim();
								if (!item.equals("null"))
								{
									building.earningsPerCollect[i] = Integer.parseInt(item);
								}
							}
						}
					}
					else if (key.equals("parkRankPerCollect"))
					{
						String value = parser.getValue();
						if (!value.equals("null"))
						{
							String[] values = JsonParser.splitList(value);
							// Same rule as earningsPerCollect: one int per list item, with null
							// items left at 0.
							building.parkRankPerCollect = new int[values.length];
							for (int i=0; i<values.length; i++)
							{
								String item = values[i].trim();
								if (!item.equals("null"))
								{
									building.parkRankPerCollect[i] = Integer.parseInt(item.trim());
								}
							}
						}
					}
					else if (key.equals("ticketsPerCollect"))
					{
						String value = parser.getValue();
						if (!value.equals("null"))
						{
							String[] values = JsonParser.splitList(value);
							// Again one int per item, with null items left at 0.
							building.ticketsPerCollect = new int[values.length];
							for (int i=0; i<values.length; i++)
							{
								String item = values[i].trim();
								if (!item.equals("null"))
								{
									building.ticketsPerCollect[i] = Integer.parseInt(item.trim());
								}
							}
						}
					}
					else if (key.equals("earningsPerCollectUpgradeEffect"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.earningsPerCollectUpgradeEffect = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("entrance"))
					{
						if (!parser.getValue().equals("null"))
						{
							String value = parser.getValue();
							GridPoint entrance;
							// A second check for the upper-case text "NULL" is made here. Either
							// spelling, or a null result from splitList, stores a null entrance
							// point.
							if (value != null && !value.equals("NULL"))
							{
								String[] values = JsonParser.splitList(value);
								if (values == null)
								{
									entrance = null;
								}
								else
								{
									entrance = new GridPoint();
									// The first two items become x and y. A list with fewer than
									// two items throws ArrayIndexOutOfBoundsException, and items
									// after the second are ignored.
									entrance.x = Integer.parseInt(values[0].trim());
									entrance.y = Integer.parseInt(values[1].trim());
								}
							}
							else
							{
								entrance = null;
							}
							// The entrance point is kept in the model field.
							building.model = entrance;
						}
					}
					else if (key.equals("entranceDirection"))
					{
						if (!parser.getValue().equals("null"))
						{
							// From here several keys fill fields with unrelated names:
							// entranceDirection goes to stage, entranceWaitTime to queueLimit, and
							// nurtureClicks to counter.
							building.stage = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("entranceWaitTime"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.queueLimit = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("highEnergy"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.highEnergy = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("nurtureClicks"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.counter = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("parkRank"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.parkRank = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("price"))
					{
						if (!parser.getValue().equals("null"))
						{
							// price fills cashPrice, and priceSuperTickets fills ticketPrice.
							building.cashPrice = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("priceSuperTickets"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.ticketPrice = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("profiteeringSkipCost"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.profiteeringSkipCost = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("upgradeReward"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.upgradeReward = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("type"))
					{
						if (!parser.getValue().equals("null"))
						{
							// type fills id and theme fills variant, while entityType earlier
							// fills typeId.
							building.id = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("theme"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.variant = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("timeTillPayoutInSeconds"))
					{
						if (!parser.getValue().equals("null"))
						{
							// timeTillPayoutInSeconds is kept in count, and unlockCost in cost.
							building.count = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("unlockCost"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.cost = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("upgradeCost"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.upgradeCost = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("upgradeSkipCost"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.upgradeSkipCost = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("visitorsServed"))
					{
						if (!parser.getValue().equals("null"))
						{
							// visitorsServed fills frame, and visitorsServedUpgradeEffect fills
							// lastFrame.
							building.frame = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("visitorsServedUpgradeEffect"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.lastFrame = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("gesture"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.gesture = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("partType"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.partType = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("sellPrice"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.sellPrice = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("themeReference"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.themeReference = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("unlockCondition"))
					{
						if (!parser.getValue().equals("null"))
						{
							// unlockCondition is parsed as an int and kept in questId.
							building.questId = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("perfectGestureReward"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.gestureReward = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("index"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.index = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("autoUnlock"))
					{
						// Not stored
					}
					else if (key.equals("unlockLevel"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.unlockLevel = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("isHidden"))
					{
						if (!parser.getValue().equals("null"))
						{
							// Values 1, 3 and 5 hide the entity
							int value = Integer.parseInt(parser.getValue());
							building.hidden = value == 1 || value == 3 || value == 5;
						}
					}
					else if (key.equals("sortOrder"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.sortOrder = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("ignoreQuest"))
					{
						if (!parser.getValue().equals("null"))
						{
							// Any nonzero value sets forceQuest, so 2 counts as true just as 1
							// does, and 0 clears it.
							building.forceQuest = Integer.parseInt(parser.getValue()) != 0;
						}
					}
					else if (key.equals("shiftDuration"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.shiftDuration = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("restingDuration"))
					{
						if (!parser.getValue().equals("null"))
						{
							// restingDuration fills extraValue. The three keys after it fill
							// lengthC, rank and lengthB.
							building.extraValue = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("priceOverTimeCash"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.lengthC = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("priceOvertimeST"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.rank = Integer.parseInt(parser.getValue());
						}
					}
					else if (key.equals("collectionThreshold"))
					{
						if (!parser.getValue().equals("null"))
						{
							building.lengthB = Integer.parseInt(parser.getValue());
						}
					}
				}
			}
			
			// The slot is written only after the whole object has been read, so it holds the
			// finished record.
			entries[position] = building;
		}
	}
	
	public static BuildingData[] getBuildings()
	{
		// Trims the array to exactly count entries and keeps the trimmed array as the stored one.
		// Example: thirteen loads after reset grow the capacity from 10 to 20, and this call
		// returns an array of length 13; the next load grows it again before writing.
		if (count < entries.length)
		{
			BuildingData[] newarray = new BuildingData[count];
			for (int i=0; i<count; i++)
			{
				newarray[i] = entries[i];
			}
			entries = newarray;
		}
		
		return entries;
	}
}
