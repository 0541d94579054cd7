package com.ea.nimble;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) application environment: the current activity
 * (kept by ApplicationLifecycle) and the application's context, version, name, language and device.
 */
public class ApplicationEnvironment
{
	private static final ApplicationEnvironment s_component = new ApplicationEnvironment();
	private static Activity s_currentActivity;
	private static Context s_applicationContext;

	public static ApplicationEnvironment getComponent()
	{
		return s_component;
	}

	public static Activity getCurrentActivity()
	{
		return s_currentActivity;
	}

	/**
	 * The application runs from the first activity's creation until the current activity is
	 * destroyed.
	 */
	public static boolean isMainApplicationRunning()
	{
		return s_currentActivity != null;
	}

	static void setCurrentActivity(Activity activity)
	{
		s_currentActivity = activity;
		if (activity != null)
		{
			s_applicationContext = activity.getApplicationContext();
		}
	}

	public Context getApplicationContext()
	{
		return s_applicationContext;
	}

	public String getApplicationVersion()
	{
		try
		{
			return s_applicationContext.getPackageManager().getPackageInfo(s_applicationContext.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public String getApplicationName()
	{
		return s_applicationContext.getApplicationInfo().loadLabel(s_applicationContext.getPackageManager()).toString();
	}

	public String getApplicationLanguageCode()
	{
		return Locale.getDefault().getLanguage();
	}

	public String getDeviceString()
	{
		return Build.MODEL;
	}
}
