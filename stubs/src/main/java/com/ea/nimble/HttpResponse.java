package com.ea.nimble;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) HTTP response: the body received so far, and an
 * error when the connection failed (an HTTP error status still brings its body, with no error).
 */
public class HttpResponse implements IHttpResponse
{
	public URL url;
	public Error error;
	public boolean isCompleted;
	public ByteArrayOutputStream data = new ByteArrayOutputStream();

	@Override
	public Error getError()
	{
		return error;
	}

	@Override
	public InputStream getDataStream()
	{
		return new ByteArrayInputStream(data.toByteArray());
	}
}
