package com.ea.nimble;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) component registry. When the application starts,
 * each class named in COMPONENT_CLASSES registers its component through its private static
 * initialize(); Base then runs setup and restore on every registered component, and later suspend,
 * resume, cleanup and teardown as ApplicationLifecycle reports the application's life.
 */
public class Base
{
	private static final String[] COMPONENT_CLASSES = { "com.ea.nimble.mayhem.MayhemManager" };

	private static final Map<String, Component> s_components = new LinkedHashMap<String, Component>();
	private static boolean s_running;
	private static boolean s_suspended;

	public static synchronized Component getComponent(String componentId)
	{
		return s_components.get(componentId);
	}

	public static synchronized void registerComponent(Component component, String componentId)
	{
		s_components.put(componentId, component);
	}

	private static synchronized ArrayList<Component> components()
	{
		return new ArrayList<Component>(s_components.values());
	}

	static void setup()
	{
		if (s_running)
		{
			return;
		}
		s_running = true;
		s_suspended = false;
		for (String className : COMPONENT_CLASSES)
		{
			try
			{
				Method initialize = Class.forName(className).getDeclaredMethod("initialize");
				initialize.setAccessible(true);
				initialize.invoke(null);
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException("Cannot initialize " + className, e);
			}
		}
		for (Component component : components())
		{
			component.setup();
		}
		for (Component component : components())
		{
			component.restore();
		}
	}

	static void suspend()
	{
		if (s_running && !s_suspended)
		{
			s_suspended = true;
			for (Component component : components())
			{
				component.suspend();
			}
		}
	}

	static void resume()
	{
		if (s_running && s_suspended)
		{
			s_suspended = false;
			for (Component component : components())
			{
				component.resume();
			}
		}
	}

	static void teardown()
	{
		if (!s_running)
		{
			return;
		}
		s_running = false;
		for (Component component : components())
		{
			component.cleanup();
		}
		for (Component component : components())
		{
			component.teardown();
		}
		synchronized (Base.class)
		{
			s_components.clear();
		}
	}
}
