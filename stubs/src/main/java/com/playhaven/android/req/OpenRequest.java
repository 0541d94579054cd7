package com.playhaven.android.req;

import android.content.Context;

/**
 * Stands in for the PlayHaven SDK's session-open report. There is no PlayHaven service to tell.
 */
public class OpenRequest
{
	public void send(Context context)
	{
	}
}
