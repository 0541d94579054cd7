package com.ea.nimble;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) HTTP request view.
 */
public interface IHttpRequest
{
	enum Method
	{
		GET, POST
	}

	Method getMethod();
}
