package com.ea.nimble;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) error: an exception with a domain and an int
 * code. The domain leads the message.
 */
public class Error extends Exception
{
	public enum Code
	{
		SYSTEM_UNEXPECTED(1), NETWORK_NO_CONNECTION(2), NETWORK_INVALID_SERVER_RESPONSE(3);

		private final int m_value;

		private Code(int value)
		{
			m_value = value;
		}

		public int intValue()
		{
			return m_value;
		}
	}

	private final int m_code;

	public Error()
	{
		this("Nimble", Code.SYSTEM_UNEXPECTED.intValue(), "Unexpected error");
	}

	public Error(String domain, int code, String message)
	{
		super(domain + ": " + message);
		m_code = code;
	}

	public int getCode()
	{
		return m_code;
	}
}
