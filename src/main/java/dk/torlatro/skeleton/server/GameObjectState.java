/*
 * Builds one game object's saved state from key/value pairs read through a JsonParser, then sets
 * its timers from the stored pause times. If the parser is null, the result is null. Otherwise
 * each known key fills its field, and a second step either copies the pause times into the timers
 * or, when objectState is 3, clears the pause flag and lowers upgradeLevel by one.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.json.JsonParser;

public final class GameObjectState
{
	public int localId;
	public int slotId;
	public int instanceType;
	public String entityId;
	public int nurtureClicks;
	public int objectState;
	public int upgradeLevel;
	public long buildTime;
	public long nurtureTime;
	public long upgradeTime;
	public long buildPauseTime;
	public long nurturePauseTime;
	public long upgradePauseTime;
	public long timeOverflow;
	/**
	 * Set during parsing once any of the three pause times is above zero. The order of keys does
	 * not matter, and zero or negative pause times leave it false.
	 */
	public boolean paused = false;

	/**
	 * Reads pairs until next() returns false and ignores unknown keys. A non-numeric value for a
	 * numeric key makes Integer.parseInt or Long.parseLong throw NumberFormatException.
	 */
	public static GameObjectState parse(JsonParser parser)
	{
		GameObjectState state = null;
		if(null != parser)
		{
			state = new GameObjectState();
			do
			{
				if(!parser.next())
				{
					break;
				}
				String name = parser.getKey();
				if(name.equals("localId"))

				{
					state.localId = Integer.parseInt(parser.getValue());
				}
				else if(name.equals("slotId"))

				{
					state.slotId = Integer.parseInt(parser.getValue());
				}
				else if(name.equals("instanceType"))

				{
					state.instanceType = Integer.parseInt(parser.getValue());
				}
				else if(name.equals("entityId"))

				{
					state.entityId = parser.getValue();
				}
				else if(name.equals("nurtureClicks"))

				{
					state.nurtureClicks = Integer.parseInt(parser.getValue());
				}
				else if(name.equals("objectState"))

				{
					state.objectState = Integer.parseInt(parser.getValue());
				}
				else if(name.equals("upgradeLevel"))

				{
					state.upgradeLevel = Integer.parseInt(parser.getValue());
				}
				else if(name.equals("buildTime"))

				{
					state.buildTime = Long.parseLong(parser.getValue());
					// Any negative time becomes -1, so "-40" is stored as -1.
					if(state.buildTime < 0L)
					{
						state.buildTime = -1L;
					}
				}
				else if(name.equals("nurtureTime"))

				{
					state.nurtureTime = Long.parseLong(parser.getValue());
					if(state.nurtureTime < 0L)
					{
						state.nurtureTime = -1L;
					}
				}
				else if(name.equals("upgradeTime"))

				{
					state.upgradeTime = Long.parseLong(parser.getValue());
					if(state.upgradeTime < 0L)
					{
						state.upgradeTime = -1L;
					}
				}
				else if(name.equals("nurturePauseTime"))

				{
					state.nurturePauseTime = Long.parseLong(parser.getValue());
					if(state.nurturePauseTime > 0L)
					{
						state.paused = true;
					}
				}
				else if(name.equals("upgradePauseTime"))

				{
					state.upgradePauseTime = Long.parseLong(parser.getValue());
					if(state.upgradePauseTime > 0L)
					{
						state.paused = true;
					}
				}
				else if(name.equals("buildPauseTime"))

				{
					state.buildPauseTime = Long.parseLong(parser.getValue());
					if(state.buildPauseTime > 0L)
					{
						state.paused = true;
					}
				}
				else if(name.equals("timeOverflow"))

				{
					state.timeOverflow = Long.parseLong(parser.getValue());
				}
			}
			while(true);
			// Paused timers resume from the stored pause times
			if(state.objectState == 3)
			{
				// When objectState is 3, paused is false whatever the pause times were, and
				// upgradeTime keeps its parsed value.
				state.paused = false;
				state.nurtureTime = state.nurturePauseTime;
				state.buildTime = state.buildPauseTime;
				GameObjectState updated = state;
				updated.upgradeLevel--;
			}
			else if(state.paused)
			{
				state.nurtureTime = state.nurturePauseTime;
				state.buildTime = state.buildPauseTime;
				// Example: a buildPauseTime of 90 with no other pause keys sets paused, so
				// buildTime becomes 90 and the other two timers become 0, the default of the unset
				// pause fields.
				state.upgradeTime = state.upgradePauseTime;
			}
		}
		return state;
	}
}
