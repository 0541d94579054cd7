package com.playhaven.android;

import android.app.Activity;

/**
 * Stands in for the PlayHaven SDK's placement (an ad or cross-promotion slot by tag). The content
 * service is gone, so every preload fails and the listener hears contentFailed.
 */
public class Placement
{
	private final String tag;
	private PlacementListener listener;

	public Placement(String tag)
	{
		this.tag = tag;
	}

	public String getPlacementTag()
	{
		return tag;
	}

	public void setListener(PlacementListener listener)
	{
		this.listener = listener;
	}

	public void preload(Activity activity)
	{
		if (listener != null)
			listener.contentFailed(this, new PlayHavenException("no content for placement " + tag));
	}
}
