/*
 * Builds collectors for one job: the constructor copies the given Path and resets its countdown,
 * and createHandler wraps that copy in a collector picked by the type code.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.skeleton.attractions.Path;
import dk.torlatro.skeleton.building.Collector;
import dk.torlatro.skeleton.building.JoeCollector;
import dk.torlatro.skeleton.building.MarilynCollector;
import dk.torlatro.skeleton.building.MonaCollector;

public final class HandlerFactory
{
	Path request;
	private int type;

	public HandlerFactory(Path p, int typeIn)
	{
		request = new Path(p);
		// A new shift runs the job's whole shift length (seconds), counted down in milliseconds.
		request.remaining = request.time * 1000;
		type = typeIn;
	}

	/**
	 * Type 0, 1 and 2 give a MonaCollector, MarilynCollector and JoeCollector; any other code
	 * returns null. Every collector from one factory shares the same Path copy.
	 */
	public final Collector createHandler()
	{
		Collector handler = null;

		switch (type)
		{
			case 0:
				handler = new MonaCollector(request);
				break;
			case 1:
				handler = new MarilynCollector(request);
				break;
			case 2:
				handler = new JoeCollector(request);
				break;
		}

		return handler;
	}
}
