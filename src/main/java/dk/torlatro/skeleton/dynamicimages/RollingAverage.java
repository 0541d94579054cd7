/*
 * Mean of the most recent values, kept as a running sum over the 10 slots of samples.
 */
package dk.torlatro.skeleton.dynamicimages;

public final class RollingAverage
{
	private int		head;
	private int		count;
	private float	sum;
	public float[]	samples	= new float[10];

	public RollingAverage(int n)
	{
		reset();
	}

	public final void reset()
	{
		head = 0;
		count = 0;
		sum = 0;
	}

	public final void add(float value)
	{
		// Once the buffer is full, the slot about to be overwritten holds the oldest value, so
		// that value leaves the sum; before then slots may be stale after reset and must not be
		// subtracted.
		if (count == samples.length)
		{
			sum -= samples[head];
		}

		sum += value;
		samples[head] = value;

		if (head + 1 >= samples.length)
		{
			head = 0;
		}
		else
		{
			head++;
		}

		if (count < samples.length)
		{
			count++;
		}
	}

	public final float average()
	{
		// Returns 0 before any add instead of dividing by zero.
		return (count > 0) ? (sum / (float) count) : 0;
	}
}
