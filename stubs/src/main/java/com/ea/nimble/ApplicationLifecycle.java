package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) application lifecycle: the game activity forwards
 * its callbacks here. Creation starts the registered components (Base), pause suspends and resume
 * resumes them, and the current activity's destruction ends them. No component in this build takes
 * activity results, focus changes, saved state or back presses, so those hooks only keep the
 * activity current or let the back press through.
 */
public class ApplicationLifecycle
{
	public static void onActivityCreate(Bundle savedInstanceState, Activity activity)
	{
		ApplicationEnvironment.setCurrentActivity(activity);
		Base.setup();
	}

	public static void onActivityStart(Activity activity)
	{
		ApplicationEnvironment.setCurrentActivity(activity);
	}

	public static void onActivityRestart(Activity activity)
	{
		ApplicationEnvironment.setCurrentActivity(activity);
	}

	public static void onActivityResume(Activity activity)
	{
		ApplicationEnvironment.setCurrentActivity(activity);
		Base.resume();
	}

	public static void onActivityPause(Activity activity)
	{
		Base.suspend();
	}

	public static void onActivityStop(Activity activity)
	{
	}

	public static void onActivityDestroy(Activity activity)
	{
		if (activity == ApplicationEnvironment.getCurrentActivity())
		{
			Base.teardown();
			ApplicationEnvironment.setCurrentActivity(null);
		}
	}

	public static void onActivitySaveInstanceState(Bundle outState, Activity activity)
	{
	}

	public static void onActivityRestoreInstanceState(Bundle savedInstanceState, Activity activity)
	{
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity)
	{
	}

	public static void onActivityWindowFocusChanged(boolean hasFocus, Activity activity)
	{
	}

	/**
	 * @return true: no component takes the back press, so the activity handles it.
	 */
	public static boolean onBackPressed()
	{
		return true;
	}
}
