package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

/**
 * Stands in for Google's APK-expansion downloader library: starts the download service when the
 * main expansion file is missing, and connects a client to it (in this process) so that states and
 * progress reach the client's callbacks on the main thread.
 */
public class DownloaderClientMarshaller
{
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService)
	{
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
					client.onDownloadStateChanged(msg.arg1);
				else if (msg.what == MSG_ONDOWNLOADPROGRESS)
					client.onDownloadProgress((DownloadProgressInfo) msg.obj);
			}
		});
		return new IStub()
		{
			private boolean connected;

			// Unlike the library, which binds to the service, connect only posts
			// onServiceConnected with the in-process service messenger.
			public void connect(Context c)
			{
				connected = true;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						if (connected)
							client.onServiceConnected(DownloaderService.getMessenger(c.getApplicationContext(), downloaderService));
					}
				});
			}

			public void disconnect(Context c)
			{
				connected = false;
				DownloaderService.dropClient(messenger);
			}

			public Messenger getMessenger()
			{
				return messenger;
			}
		};
	}

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException
	{
		return start(context, serviceClass);
	}

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass) throws NameNotFoundException
	{
		return start(context, serviceClass);
	}

	/**
	 * Only the main file's presence is checked and notificationClient is ignored; the library can
	 * also answer DOWNLOAD_REQUIRED (2).
	 */
	private static int start(Context context, Class<?> serviceClass) throws NameNotFoundException
	{
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		File main = new File(Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, true, versionCode)));
		if (main.isFile())
			return NO_DOWNLOAD_REQUIRED;
		context.startService(new Intent(context, serviceClass));
		return LVL_CHECK_REQUIRED;
	}
}
