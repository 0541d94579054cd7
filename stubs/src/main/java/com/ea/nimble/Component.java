package com.ea.nimble;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) component: a part registered with Base under its
 * id, which Base takes through setup and restore when the application starts, suspend and resume as
 * it leaves and returns to the foreground, and cleanup and teardown when it ends.
 */
public abstract class Component
{
	public abstract String getComponentId();

	protected void setup()
	{
	}

	protected void restore()
	{
	}

	protected void resume()
	{
	}

	protected void suspend()
	{
	}

	protected void cleanup()
	{
	}

	protected void teardown()
	{
	}
}
