package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.renmelor.themepark_row.R;

import java.io.File;

/**
 * Stands in for Google's APK-expansion downloader library: expansion file names and places, the
 * progress text and the text of each download state.
 */
public class Helpers
{
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String getSaveFilePath(Context c)
	{
		return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb" + File.separator + c.getPackageName();
	}

	public static String generateSaveFileName(Context c, String fileName)
	{
		return getSaveFilePath(c) + File.separator + fileName;
	}

	public static String getDownloadProgressPercent(long overallProgress, long overallTotal)
	{
		if (overallTotal == 0)
			return "";
		return Long.toString(overallProgress * 100 / overallTotal) + "%";
	}

	/**
	 * States with no case here, such as 17 (SD card full) and 19 (failed), give state_unknown; the
	 * library has its own texts for those.
	 */
	public static int getDownloaderStringResourceIDFromState(int state)
	{
		switch (state)
		{
			case 1: return R.string.state_idle;
			case 2: return R.string.state_fetching_url;
			case 3: return R.string.state_connecting;
			case 4: return R.string.state_downloading;
			case 5: return R.string.state_completed;
			case 7: return R.string.state_paused_by_request;
			case 8:
			case 9: return R.string.state_paused_wifi_disabled;
			case 12: return R.string.state_paused_roaming;
			case 14: return R.string.state_paused_sdcard_unavailable;
			case 15: return R.string.state_failed_unlicensed;
			case 16: return R.string.state_failed_fetching_url;
			case 18: return R.string.state_failed_cancelled;
			default: return R.string.state_unknown;
		}
	}
}
