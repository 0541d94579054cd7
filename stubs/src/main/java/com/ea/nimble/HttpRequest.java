package com.ea.nimble;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) HTTP request: URL, method (GET unless set), body
 * bytes and headers, filled in by the caller and sent by Network.
 */
public class HttpRequest implements IHttpRequest
{
	public URL url;
	public IHttpRequest.Method method = IHttpRequest.Method.GET;
	public ByteArrayOutputStream data = new ByteArrayOutputStream();
	public Map<String, String> headers = new HashMap<String, String>();

	public HttpRequest()
	{
	}

	public HttpRequest(URL url)
	{
		this.url = url;
	}

	public URL getUrl()
	{
		return url;
	}

	@Override
	public IHttpRequest.Method getMethod()
	{
		return method;
	}
}
