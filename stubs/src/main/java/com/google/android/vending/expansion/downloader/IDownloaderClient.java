package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stands in for Google's APK-expansion downloader library: the screen that follows a download.
 * States: 1 idle, 4 downloading, 5 completed, 7 paused by request, 15 failed unlicensed, 18
 * cancelled.
 */
public interface IDownloaderClient
{
	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
