package com.ea.nimble;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) handle on one HTTP exchange: its request and
 * response, the callbacks for headers, progress and completion, cancel and wait.
 */
public interface NetworkConnectionHandle
{
	void cancel();

	void waitOn();

	IHttpRequest getRequest();

	IHttpResponse getResponse();

	NetworkConnectionCallback getCompletionCallback();

	void setCompletionCallback(NetworkConnectionCallback completionCallback);

	NetworkConnectionCallback getHeaderCallback();

	void setHeaderCallback(NetworkConnectionCallback headerCallback);

	NetworkConnectionCallback getProgressCallback();

	void setProgressCallback(NetworkConnectionCallback progressCallback);
}
