package com.playhaven.android;

/**
 * Stands in for the PlayHaven SDK's exception.
 */
public class PlayHavenException extends Exception
{
	public PlayHavenException(String message)
	{
		super(message);
	}
}
