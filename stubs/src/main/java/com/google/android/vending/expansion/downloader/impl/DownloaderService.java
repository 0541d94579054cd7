package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;

/**
 * Stands in for Google's APK-expansion downloader service. Before any download it asks the
 * licence server whether this copy may fetch its expansion files; that server is not reachable, so
 * the check always refuses and the download ends as failed unlicensed (state 15). Pause, abort and
 * the cellular flag are kept and reported to the connected client.
 */
public abstract class DownloaderService extends Service
{
	public static final int STATE_IDLE = 1;
	public static final int STATE_CONNECTING = 3;
	public static final int STATE_PAUSED_BY_REQUEST = 7;
	public static final int STATE_FAILED_UNLICENSED = 15;
	public static final int STATE_FAILED_CANCELED = 18;

	/** The last state this service reported; 0 while no service has run (nothing to report). */
	private static int state;
	private static int flags;
	private static Messenger client;
	private static Messenger service;
	private static Context context;
	private static Class<?> serviceClass;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	/** The licence server's answer; no licence server can be reached, so it is always no. */
	protected boolean checkLicence(String publicKey, byte[] salt)
	{
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int startFlags, int startId)
	{
		setState(STATE_CONNECTING);
		setState(checkLicence(getPublicKey(), getSALT()) ? STATE_IDLE : STATE_FAILED_UNLICENSED);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		state = 0;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return getMessenger(this, getClass()).getBinder();
	}

	private static void setState(int newState)
	{
		state = newState;
		if (client != null)
		{
			try
			{
				client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
			}
			catch (RemoteException e)
			{
				client = null;
			}
		}
	}

	/** The service's end of the connection, answering the client proxy's requests. */
	public static synchronized Messenger getMessenger(Context c, Class<?> cls)
	{
		context = c;
		serviceClass = cls;
		if (service == null)
		{
			service = new Messenger(new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
							flags = msg.arg1;
							break;
						case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
							setState(STATE_PAUSED_BY_REQUEST);
							break;
						case DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD:
							setState(STATE_FAILED_CANCELED);
							break;
						case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
							if (context != null && serviceClass != null)
								context.startService(new Intent(context, serviceClass));
							break;
						case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
							client = msg.replyTo;
							if (state != 0)
								setState(state);
							break;
					}
				}
			});
		}
		return service;
	}

	public static synchronized void dropClient(Messenger m)
	{
		if (client == m)
			client = null;
	}
}
