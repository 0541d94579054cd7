package com.ea.nimble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) network component. getStatus reads the device's
 * connectivity and, from its first call on, broadcasts nimble.notification.networkStatusChanged when
 * it changes. sendRequest makes the HTTP exchange over HttpURLConnection on a thread of its own and
 * calls the handle's callbacks on the main thread.
 */
public class Network
{
	public static final String NOTIFICATION_NETWORK_STATUS_CHANGED = "nimble.notification.networkStatusChanged";

	public enum Status
	{
		OK, NONE
	}

	private static final Network s_component = new Network();

	private BroadcastReceiver m_connectivityReceiver;

	public static Network getComponent()
	{
		return s_component;
	}

	public synchronized Status getStatus()
	{
		Context context = ApplicationEnvironment.getComponent().getApplicationContext();
		if (m_connectivityReceiver == null)
		{
			m_connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent)
				{
					Utility.sendBroadcast(NOTIFICATION_NETWORK_STATUS_CHANGED, null);
				}
			};
			context.registerReceiver(m_connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return (info != null && info.isConnected()) ? Status.OK : Status.NONE;
	}

	public NetworkConnectionHandle sendRequest(HttpRequest request, NetworkConnectionCallback completionCallback)
	{
		Connection connection = new Connection(request, completionCallback);
		new Thread(connection, "Network " + request.url).start();
		return connection;
	}

	private static class Connection implements NetworkConnectionHandle, Runnable
	{
		private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
		private final HttpRequest m_request;
		private final HttpResponse m_response = new HttpResponse();
		private volatile NetworkConnectionCallback m_completionCallback;
		private volatile NetworkConnectionCallback m_headerCallback;
		private volatile NetworkConnectionCallback m_progressCallback;
		private volatile HttpURLConnection m_connection;
		private volatile boolean m_cancelled;

		Connection(HttpRequest request, NetworkConnectionCallback completionCallback)
		{
			m_request = request;
			m_completionCallback = completionCallback;
			m_response.url = request.url;
		}

		@Override
		public void run()
		{
			try
			{
				m_connection = (HttpURLConnection)m_request.url.openConnection();
				m_connection.setRequestMethod(m_request.method.name());
				for (Map.Entry<String, String> header : m_request.headers.entrySet())
				{
					m_connection.setRequestProperty(header.getKey(), header.getValue());
				}
				if (m_request.method == IHttpRequest.Method.POST)
				{
					m_connection.setDoOutput(true);
					m_request.data.writeTo(m_connection.getOutputStream());
				}
				// An error status still brings a body, which the caller reads like any other.
				InputStream in = (m_connection.getResponseCode() < 400) ? m_connection.getInputStream() : m_connection.getErrorStream();
				post(m_headerCallback);
				byte[] buffer = new byte[4096];
				for (int count; in != null && (count = in.read(buffer)) > 0;)
				{
					m_response.data.write(buffer, 0, count);
					post(m_progressCallback);
				}
			}
			catch (IOException e)
			{
				m_response.error = new Error("Network", Error.Code.NETWORK_NO_CONNECTION.intValue(), e.toString());
			}
			finally
			{
				if (m_connection != null)
				{
					m_connection.disconnect();
				}
			}
			synchronized (this)
			{
				m_response.isCompleted = true;
				notifyAll();
			}
			if (!m_cancelled)
			{
				post(m_completionCallback);
			}
		}

		private void post(final NetworkConnectionCallback callback)
		{
			if (callback != null)
			{
				m_mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						callback.callback(Connection.this);
					}
				});
			}
		}

		@Override
		public void cancel()
		{
			m_cancelled = true;
			if (m_connection != null)
			{
				m_connection.disconnect();
			}
		}

		@Override
		public synchronized void waitOn()
		{
			while (!m_response.isCompleted)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}

		@Override
		public IHttpRequest getRequest()
		{
			return m_request;
		}

		@Override
		public IHttpResponse getResponse()
		{
			return m_response;
		}

		@Override
		public NetworkConnectionCallback getCompletionCallback()
		{
			return m_completionCallback;
		}

		@Override
		public void setCompletionCallback(NetworkConnectionCallback completionCallback)
		{
			m_completionCallback = completionCallback;
		}

		@Override
		public NetworkConnectionCallback getHeaderCallback()
		{
			return m_headerCallback;
		}

		@Override
		public void setHeaderCallback(NetworkConnectionCallback headerCallback)
		{
			m_headerCallback = headerCallback;
		}

		@Override
		public NetworkConnectionCallback getProgressCallback()
		{
			return m_progressCallback;
		}

		@Override
		public void setProgressCallback(NetworkConnectionCallback progressCallback)
		{
			m_progressCallback = progressCallback;
		}
	}
}
