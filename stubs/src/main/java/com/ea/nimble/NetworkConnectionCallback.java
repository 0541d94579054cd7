package com.ea.nimble;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) connection callback.
 */
public interface NetworkConnectionCallback
{
	void callback(NetworkConnectionHandle handle);
}
