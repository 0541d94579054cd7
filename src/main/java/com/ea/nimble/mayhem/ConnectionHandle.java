/*
 * Wraps one HTTP request sent through the Network component and passes every callback on with
 * itself as the handle. It is built either from an Error, which gives an already-completed
 * response, or from a request and a completion callback. sendRequest must run before the
 * underlying connection exists. Until then cancel and waitOn do nothing, and header and progress
 * callbacks are only stored, to be attached when sending starts. getResponse returns a stored
 * error response first and otherwise the live connection's response.
 */
package com.ea.nimble.mayhem;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Error;
import com.ea.nimble.HttpRequest;
import com.ea.nimble.HttpResponse;
import com.ea.nimble.IHttpRequest;
import com.ea.nimble.IHttpResponse;
import com.ea.nimble.LogSource;
import com.ea.nimble.Network;
import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;

public class ConnectionHandle implements LogSource, NetworkConnectionHandle
{
	/**
	 * Wraps a network connection. Can also hold an error and a "dummy" response
	 * when there's an error before the request is fired.
	 */

	private HttpRequest m_request;
	NetworkConnectionCallback m_completionCallback;
	/**
	 * Null until sendRequest runs; the public methods check for null before using it, while the
	 * update helpers rely on their callers to do so.
	 */
	private NetworkConnectionHandle m_ongoingConnection;
	NetworkConnectionCallback m_progressCallback;
	NetworkConnectionCallback m_headerCallback;
	private HttpResponse m_response;

	ConnectionHandle(Error error)
	{
		// m_request is still null on this path, so the error response gets no URL.
		createResponseWithError(error);
	}

	ConnectionHandle(HttpRequest request, NetworkConnectionCallback completeCallback)
	{
		m_request = request;
		m_completionCallback = completeCallback;
		m_ongoingConnection = null;
		m_progressCallback = null;
		m_headerCallback = null;
		// This response has no error, so getResponse skips it and reads the live connection
		// instead.
		m_response = new HttpResponse();
	}

	private void createResponseWithError(Error error)
	{
		m_response = new HttpResponse();
		if (m_request != null)
		{
			m_response.url = m_request.getUrl();
		}

		m_response.error = error;
		// Marked completed so anyone reading the response sees a finished request even though
		// nothing was sent.
		m_response.isCompleted = true;
	}

	private void updateNetworkHeaderCallback()
	{
		if (m_headerCallback == null)
		{
			// Clears any header callback attached earlier, so unsetting on this handle also unsets
			// it on the connection.
			m_ongoingConnection.setHeaderCallback(null);
		}
		else
		{
			m_ongoingConnection.setHeaderCallback(new NetworkConnectionCallback() {
				@Override
				public void callback(NetworkConnectionHandle httpRequestHandle)
				{
					// Passes this wrapper rather than the inner handle, so the callback's
					// getResponse gives the stored error first.
					m_headerCallback.callback(ConnectionHandle.this);
				}
			});
		}
	}

	private void updateNetworkProgressCallback()
	{
		if (m_progressCallback == null)
		{
			m_ongoingConnection.setProgressCallback(null);
		}
		else
		{
			m_ongoingConnection.setProgressCallback(new NetworkConnectionCallback() {
				@Override
				public void callback(NetworkConnectionHandle httpRequestHandle)
				{
					m_progressCallback.callback(ConnectionHandle.this);
				}
			});
		}
	}

	@Override
	public void cancel()
	{
		if (m_ongoingConnection != null)
		{
			m_ongoingConnection.cancel();
		}
	}

	@Override
	public NetworkConnectionCallback getCompletionCallback()
	{
		return m_completionCallback;
	}

	@Override
	public NetworkConnectionCallback getHeaderCallback()
	{
		return m_headerCallback;
	}

	@Override
	public String getLogSourceTitle()
	{
		return "MahyemConnectionHandle";
	}

	@Override
	public NetworkConnectionCallback getProgressCallback()
	{
		return m_progressCallback;
	}

	@Override
	public IHttpRequest getRequest()
	{
		return m_request;
	}

	@Override
	public IHttpResponse getResponse()
	{
		// A stored error response takes precedence. Otherwise, before sendRequest runs, this
		// returns null.
		if (m_response != null && m_response.error != null)
		{
			return m_response;
		}
		else if (m_ongoingConnection != null)
		{
			return m_ongoingConnection.getResponse();
		}
		else
		{
			return null;
		}
	}

	void sendError(String message)
	{
		Error error = new Error("MayhemError", Error.Code.SYSTEM_UNEXPECTED.intValue(), message);
		createResponseWithError(error);

		if (m_completionCallback != null)
		{
			// Completion is reported before the cancel. The cancel only acts if sendRequest has
			// already started a connection. Without a completion callback the error is only
			// stored.
			m_completionCallback.callback(this);
			cancel();
		}
	}

	void sendRequest()
	{
		m_ongoingConnection = Network.getComponent().sendRequest(m_request, new NetworkConnectionCallback() {
			@Override
			public void callback(NetworkConnectionHandle handle)
			{
				// Completion is dropped when the main application isn't running or has no current
				// activity.
				if (m_completionCallback != null && ApplicationEnvironment.isMainApplicationRunning() && ApplicationEnvironment.getCurrentActivity() != null)
				{
					m_completionCallback.callback(ConnectionHandle.this);
				}
			}
		});
		
		// Attaches the callbacks stored before sending, now that the connection exists.
		updateNetworkHeaderCallback();
		updateNetworkProgressCallback();
	}

	@Override
	public void setCompletionCallback(NetworkConnectionCallback completionCallback)
	{
		m_completionCallback = completionCallback;
	}

	@Override
	public void setHeaderCallback(NetworkConnectionCallback headerCallback)
	{
		m_headerCallback = headerCallback;

		// Before sendRequest the callback is only stored; sendRequest attaches it later.
		if (m_ongoingConnection != null)
		{
			updateNetworkHeaderCallback();
		}
	}

	@Override
	public void setProgressCallback(NetworkConnectionCallback progressCallback)
	{
		m_progressCallback = progressCallback;

		if (m_ongoingConnection != null)
		{
			updateNetworkProgressCallback();
		}
	}

	@Override
	public void waitOn()
	{
		if (m_ongoingConnection != null)
		{
			m_ongoingConnection.waitOn();
		}
	}
}
