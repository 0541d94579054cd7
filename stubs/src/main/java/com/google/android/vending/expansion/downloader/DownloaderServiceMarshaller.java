package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stands in for Google's APK-expansion downloader library: the client's proxy of the download
 * service, sending each request as a message.
 */
public class DownloaderServiceMarshaller
{
	public static final int MSG_REQUEST_ABORT_DOWNLOAD = 1;
	public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
	public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 4;
	public static final int MSG_REQUEST_CLIENT_UPDATE = 6;

	public static IDownloaderService CreateProxy(final Messenger service)
	{
		return new IDownloaderService()
		{
			// Flags ride in arg1 and the client messenger in replyTo; the library puts both in the
			// message's Bundle.
			private void send(int what, int arg, Messenger replyTo)
			{
				Message m = Message.obtain(null, what, arg, 0);
				m.replyTo = replyTo;
				try
				{
					service.send(m);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}

			public void setDownloadFlags(int flags)
			{
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			public void requestContinueDownload()
			{
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			public void requestPauseDownload()
			{
				send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			public void requestAbortDownload()
			{
				send(MSG_REQUEST_ABORT_DOWNLOAD, 0, null);
			}

			public void onClientUpdated(Messenger clientMessenger)
			{
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}
}
