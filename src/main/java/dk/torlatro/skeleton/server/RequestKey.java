package dk.torlatro.skeleton.server;

/**
 * A mutable holder; label starts as null and count as 0.
 */
public final class RequestKey
{
	/**
	 * Construct a new {@code RequestKey}.
	 */
	public RequestKey()
	{
	}

	public String label;
	public int count;
}
