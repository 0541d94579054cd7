package com.ea.nimble;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) utilities: in-app broadcasts over
 * LocalBroadcastManager, reading a stream as UTF-8 text, and the non-empty string test.
 */
public class Utility
{
	public static void registerReceiver(String action, BroadcastReceiver receiver)
	{
		LocalBroadcastManager.getInstance(ApplicationEnvironment.getComponent().getApplicationContext()).registerReceiver(receiver, new IntentFilter(action));
	}

	public static void sendBroadcast(String action, Map<String, String> extras)
	{
		Intent intent = new Intent(action);
		if (extras != null)
		{
			for (Map.Entry<String, String> extra : extras.entrySet())
			{
				intent.putExtra(extra.getKey(), extra.getValue());
			}
		}
		LocalBroadcastManager.getInstance(ApplicationEnvironment.getComponent().getApplicationContext()).sendBroadcast(intent);
	}

	public static String readStringFromStream(InputStream stream) throws IOException
	{
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count; (count = stream.read(buffer)) > 0;)
		{
			text.write(buffer, 0, count);
		}
		return text.toString("UTF-8");
	}

	public static boolean validString(String value)
	{
		return value != null && value.length() > 0;
	}
}
