package dk.torlatro.skeleton.dynamicimages;

import java.util.HashMap;

/**
 * Numbers the labels of queued network messages, so that messages are compared by an int: each
 * new label gets the next id, and the same label always gets the same one until init runs again.
 */
public final class MessageIds
{
	private static final HashMap<String, Integer> ids = new HashMap<String, Integer>();

	public static synchronized void init()
	{
		ids.clear();
	}

	public static synchronized int idOf(String label)
	{
		Integer id = ids.get(label);
		if (id == null)
		{
			id = ids.size() + 1;
			ids.put(label, id);
		}
		return id;
	}
}
