package com.playhaven.android.data;

/**
 * Stands in for the PlayHaven SDK's reward record: the tag of the item granted.
 */
public class Reward
{
	private String tag;

	public String getTag()
	{
		return tag;
	}
}
