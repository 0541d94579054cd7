package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stands in for Google's APK-expansion downloader library: requests a client sends the download
 * service.
 */
public interface IDownloaderService
{
	void setDownloadFlags(int flags);

	void requestContinueDownload();

	void requestPauseDownload();

	void requestAbortDownload();

	void onClientUpdated(Messenger clientMessenger);
}
