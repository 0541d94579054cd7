package com.playhaven.android;

import android.content.Context;

/**
 * Stands in for the PlayHaven SDK's set-up: keeps the token, secret and opt-out. The PlayHaven
 * service no longer exists, so nothing is sent anywhere.
 */
public class PlayHaven
{
	static String token;
	static String secret;
	static boolean optOut;

	public static void configure(Context context, String token, String secret) throws PlayHavenException
	{
		if (token == null || secret == null)
			throw new PlayHavenException("token and secret are required");
		PlayHaven.token = token;
		PlayHaven.secret = secret;
	}

	public static void setOptOut(Context context, boolean optOut) throws PlayHavenException
	{
		PlayHaven.optOut = optOut;
	}
}
