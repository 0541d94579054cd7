package com.crashlytics.android;

/**
 * Stands in for the Crashlytics SDK's listener: told when the previous run ended in a crash. No
 * crash reporter runs here, so nothing calls it.
 */
public interface CrashlyticsListener
{
	void crashlyticsDidDetectCrashDuringPreviousExecution();
}
