package com.ea.nimble;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Stands in for the publisher SDK's (com.ea.nimble) persistence: one component's named values, read
 * from its file in the application's private storage and written back by synchronize.
 */
public class Persistence
{
	public enum Storage
	{
		DOCUMENT, CACHE
	}

	private final File m_file;
	private HashMap<String, Serializable> m_values = new HashMap<String, Serializable>();

	@SuppressWarnings("unchecked")
	Persistence(File file)
	{
		m_file = file;
		if (file.exists())
		{
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
			{
				m_values = (HashMap<String, Serializable>)in.readObject();
			}
			catch (IOException | ClassNotFoundException e)
			{
				Log.Helper.LOGDS("Persistence", "Cannot read " + file + ": " + e);
			}
		}
	}

	public Object getValue(String key)
	{
		return m_values.get(key);
	}

	public String getStringValue(String key)
	{
		return (String)m_values.get(key);
	}

	public void setValue(String key, Serializable value)
	{
		m_values.put(key, value);
	}

	public void synchronize()
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(m_file)))
		{
			out.writeObject(m_values);
		}
		catch (IOException e)
		{
			Log.Helper.LOGDS("Persistence", "Cannot write " + m_file + ": " + e);
		}
	}
}
