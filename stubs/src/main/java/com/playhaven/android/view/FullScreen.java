package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in for the PlayHaven SDK's full-screen content activity. No content ever loads, so it is
 * never started.
 */
public class FullScreen extends Activity
{
	public static Intent createIntent(Context context, String placementTag, int displayOptions)
	{
		return new Intent(context, FullScreen.class).putExtra("placementTag", placementTag).putExtra("displayOptions", displayOptions);
	}
}
