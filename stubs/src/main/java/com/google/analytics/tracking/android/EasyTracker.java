package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stands in for Google Analytics' EasyTracker, which reports activity starts and stops as screen
 * sessions. There is no analytics service to report to.
 */
public class EasyTracker
{
	private static EasyTracker instance;

	public static EasyTracker getInstance()
	{
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity)
	{
	}

	public void activityStop(Activity activity)
	{
	}
}
