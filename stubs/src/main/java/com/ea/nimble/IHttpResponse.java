package com.ea.nimble;

import java.io.InputStream;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) HTTP response view.
 */
public interface IHttpResponse
{
	Error getError();

	InputStream getDataStream();
}
