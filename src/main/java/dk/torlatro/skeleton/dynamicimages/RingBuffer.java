/*
 * Fixed-capacity circular store read backwards from head, where get(0) is the slot just before
 * head.
 */
package dk.torlatro.skeleton.dynamicimages;

public final class RingBuffer
{
	Object[]	items;
	int			head;
	int			size;

	public RingBuffer(int n)
	{
		items = new Object[n];
		head = 0;
		size = 0;
	}

	public final Object get(int n)
	{
		int idx = head - 1 - n;

		// With length 4, head 1 and n 2, idx -2 becomes 2; repeating the addition also covers n
		// larger than the capacity.
		while (idx < 0)
		{
			idx += items.length;
		}

		return items[idx];
	}
}
