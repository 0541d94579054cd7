package com.ea.nimble;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) log source: an object that names itself in the
 * log.
 */
public interface LogSource
{
	String getLogSourceTitle();
}
