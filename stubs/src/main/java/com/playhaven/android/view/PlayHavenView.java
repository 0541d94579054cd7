package com.playhaven.android.view;

/**
 * Stands in for the PlayHaven SDK's content view; only its dismiss reasons are used.
 */
public class PlayHavenView
{
	public enum DismissType
	{
		Reward, Purchase
	}
}
