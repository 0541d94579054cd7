package com.ea.nimble;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) logger. Helper.LOGDS writes a debug line under
 * the given tag to android.util.Log.
 */
public class Log
{
	public static class Helper
	{
		public static void LOGDS(String tag, String message)
		{
			android.util.Log.d(tag, message);
		}
	}
}
