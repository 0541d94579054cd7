/*
 * Growable array of objects kept packed from index 0, with top always equal to count minus 1.
 * Capacity starts at 8, or at n, and grows by 8 whenever an add or insert reaches it, copying the
 * old elements across. Indices are not range-checked, and indexOf compares by identity and returns
 * -1 when absent.
 */
package dk.torlatro.engine.scene;

public final class ObjectList {

	static int increment = 8;
	static int growStep = increment;
	
	private Object[] elements;
	private int top;
	private int count;
	
	public ObjectList() {
		allocate(increment);
	}
	
	public ObjectList(int n) {
		allocate(n);
	}
	
	private void grow() {
		Object[] newData = new Object[elements.length + growStep];
		for (int i = 0; i < elements.length; i++) {
			newData[i] = elements[i];
			elements[i]= null;
		}
		elements = newData;
	}
	
	private void allocate(int n) {
		elements = new Object[n];
		top = -1;
		count = 0;
	}
	
	public final void clear() {
        int i = 0;
        while(i < count)  {
            elements[i] = null;
            i++;
        }

        top = -1;
        count = 0;
	}
	
	/**
	 * Later entries move down; for example, removing index 1 from [a, b, c] leaves [a, c] with
	 * count 2.
	 */
	public final void removeAt(int n) {
		elements[n] = null;
		while(n < count - 1) {
			elements[n] = elements[n+1];
			++n;
		}
		elements[top] = null;
		--top;
		--count;
	}
	
	public final void swap(int n, int n2) {
        Object object = elements[n];
        elements[n] = elements[n2];
        elements[n2] = object;
    }
	
	/**
	 * Counts first, then shifts entries from the new end down to i. An i equal to size appends.
	 */
	public final void insert(int i, Object object) {
		++top;
		++count;
		if (top >= elements.length) {
			grow();
		}
		for(int j = top; j > i; j--)
	         elements[j] = elements[j-1];

        elements[i] = object;
	}
	
	public final void addAll(ObjectList other) {
		int n = 0;
		while (n < other.count) {
			add(other.elements[n]);
			++n;
		}
	}
	
	public final void add(Object object) {
		++top;
		++count;
		if (top >= elements.length) {
			grow();
		}
		elements[top] = object;
	}
	
	public final int size() {
		return count;
	}
	
	public final int indexOf(Object object) {
		for (int j = 0; j < count; ++j) {
			if (object == elements[j]) {
				return j;
			}
		}
		return -1;
	}
	
	public final Object get(int n) {
		return elements[n];
    }
	
	public final void set(int n, Object object) {
        elements[n] = object;
    }
}
