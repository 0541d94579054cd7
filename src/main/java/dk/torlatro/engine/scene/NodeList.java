/*
 * Growable array of ParentNodes kept packed from index 0, with top always equal to count minus 1.
 * add grows the array by one slot when it is full, and removeAt shifts later entries down one
 * place. Indices are not range-checked, so they must lie below size.
 */
package dk.torlatro.engine.scene;

public final class NodeList {

	static int initialCapacity = 1;
	static int growStep = 1;
	
	private ParentNode[] nodes;	
	private int top;
	private int count;
	
	public NodeList() {
		nodes = new ParentNode[initialCapacity];
		top = -1;
		count = 0;
	}
	
	public final void removeAt(int n) {
        nodes[n] = null;
        while(n < count - 1)
        {
        	nodes[n] = nodes[n + 1];
            n++;
        }

        nodes[top] = null;
        top--;
        count--;
    }
	
	public final void add(ParentNode t) {
		++top;
		++count;
		if (top >= nodes.length) {
			// grow
			ParentNode[] newData = new ParentNode[nodes.length + growStep];
			for (int i = 0; i < nodes.length; i++) {
				newData[i] = nodes[i];
				nodes[i]= null;
			}
			nodes = newData;
		}
		nodes[top] = t;
	}
	
	public final boolean isEmpty() {
		return count == 0;
	}
	
	public final int size() {
		return count;
	}
	
	public final ParentNode get (int n) {
		return nodes[n];
    }
}
