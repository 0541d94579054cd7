package dk.torlatro.skeleton.quest;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import dk.torlatro.android.PMActivity;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.skeleton.Main;

/**
 * The game's log and device queries. Every line goes to the Android log; while deviceLogEnabled
 * the lines are also kept and flush appends them to device.log in the app's files. Settings are
 * read from the app's "settings" preferences.
 */
public class Logger
{
	private static final String TAG = "ThemePark";

	public static boolean deviceLogEnabled;

	private static final StringBuilder pending = new StringBuilder();
	private static int pendingCount;

	private static void keep(String line)
	{
		if (deviceLogEnabled)
		{
			synchronized (pending)
			{
				pending.append(line).append('\n');
				pendingCount++;
			}
		}
	}

	public static void log(String message)
	{
		Log.i(TAG, message);
		keep(message);
	}

	public static void debug(String message)
	{
		Log.d(TAG, message);
		keep(message);
	}

	public static void warning(String message)
	{
		Log.w(TAG, message);
		keep("WARNING: " + message);
	}

	public static void error(String message)
	{
		Log.e(TAG, message);
		keep("ERROR: " + message);
	}

	/**
	 * Starts a new device log.
	 */
	public static void init()
	{
		clear();
		PMActivity.instance.deleteFile("device.log");
	}

	/**
	 * Appends the kept lines to device.log.
	 */
	public static void flush()
	{
		String lines;
		synchronized (pending)
		{
			lines = pending.toString();
			pending.setLength(0);
			pendingCount = 0;
		}
		if (lines.length() > 0)
		{
			try
			{
				FileWriter writer = new FileWriter(PMActivity.instance.getFileStreamPath("device.log"), true);
				try
				{
					writer.write(lines);
				}
				finally
				{
					writer.close();
				}
			}
			catch (IOException e)
			{
				Log.e(TAG, "Cannot write device.log: " + e);
			}
		}
	}

	/**
	 * Drops the kept lines.
	 */
	public static void clear()
	{
		synchronized (pending)
		{
			pending.setLength(0);
			pendingCount = 0;
		}
	}

	/**
	 * @return the number of lines kept since the last flush.
	 */
	public static int getCount()
	{
		return pendingCount;
	}

	public static boolean isEnabled()
	{
		return deviceLogEnabled;
	}

	public static void onDialogsRemoved()
	{
		log("Dialogs removed");
	}

	/**
	 * The game may be left for another app: the device log is written out.
	 */
	public static void prepareForExit()
	{
		flush();
	}

	/**
	 * @return the clock in milliseconds.
	 */
	public static long now()
	{
		return System.currentTimeMillis();
	}

	private static SharedPreferences settings()
	{
		return PMActivity.instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defaultValue)
	{
		return settings().getBoolean(key, defaultValue);
	}

	/**
	 * @return the animation cache limit in units of 10000 bytes.
	 */
	public static float getFloatSetting()
	{
		return settings().getFloat("AnimLimit", 1.0f);
	}

	/**
	 * @return above 0 for high animation quality.
	 */
	public static int getIntSetting()
	{
		return settings().getInt("AnimQuality", 1);
	}

	/**
	 * @return the bytes free where the game keeps its files.
	 */
	public static long getFreeSpace()
	{
		return new StatFs(PMActivity.instance.getFilesDir().getPath()).getAvailableBytes();
	}

	/**
	 * @return the app's version name as numbers, at least three ("1.4" gives {1, 4, 0}).
	 */
	public static int[] getVersion()
	{
		String[] parts = PMActivity.instance.getVersionName().split("\\.");
		int[] version = new int[Math.max(3, parts.length)];
		for (int i = 0; i < parts.length; i++)
		{
			version[i] = isNumeric(parts[i]) ? Integer.parseInt(parts[i]) : 0;
		}
		return version;
	}

	public static String getPackageName()
	{
		return PMActivity.instance.getPackageName();
	}

	public static String getPlatformName()
	{
		return "android";
	}

	/**
	 * @return 0 in North America, 1 elsewhere.
	 */
	public static int getRegion()
	{
		String country = Locale.getDefault().getCountry();
		return country.equals("US") || country.equals("CA") ? 0 : 1;
	}

	/**
	 * @return the device's tier from the memory the app may use: 0 below 64 MB, 1 below 128 MB,
	 *         2 below 256 MB, else 3.
	 */
	public static int getLevel()
	{
		int memory = ((ActivityManager) PMActivity.instance.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		return memory < 64 ? 0 : memory < 128 ? 1 : memory < 256 ? 2 : 3;
	}

	public static float getWidthScale()
	{
		return Canvas2.width / 1024.0f;
	}

	public static float getHeightScale()
	{
		return Canvas2.height / 768.0f;
	}

	/**
	 * @return true when the language is written right to left.
	 */
	public static boolean isMirrored()
	{
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
	}

	public static boolean isAvailable()
	{
		return PMActivity.isOnline();
	}

	/**
	 * @return the number of processors.
	 */
	public static int countActive()
	{
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * @return how much of a 30 fps frame the last frame took, 0 to 1.
	 */
	public static float getLoad()
	{
		return Math.min(1.0f, Main.lastFrameDelta / 33.0f);
	}

	/**
	 * Shows or hides the busy spinner over the game.
	 */
	public static void setOverlay(final boolean shown)
	{
		PMActivity.instance.runOnUiThread(new Runnable() {
			public void run()
			{
				if (shown)
				{
					PMActivity.instance.showTicker();
				}
				else
				{
					PMActivity.instance.hideTicker();
				}
			}
		});
	}

	public static boolean isOverlayShown()
	{
		return PMActivity.instance.isTickerShown();
	}

	/**
	 * @return true when the text is one or more digits.
	 */
	public static boolean isNumeric(String text)
	{
		return text.length() > 0 && TextUtils.isDigitsOnly(text);
	}
}
