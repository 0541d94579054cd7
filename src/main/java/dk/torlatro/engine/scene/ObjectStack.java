/*
 * Growable stack backed by an array. top is the index of the newest element and -1 when the stack
 * is empty. push grows the array by 32 slots when it is full, and pop nulls the freed slot so the
 * stack holds no reference to the removed item.
 */
package dk.torlatro.engine.scene;

public final class ObjectStack {
    private Object[] items;
    private int top;
    static int initialCapacity = 32;
    static int growth = 32;

    public ObjectStack() {
        this.items = new Object[initialCapacity];
        this.top = -1;
    }

    public final Object peek() {
        if (this.top == -1) {
            return null;
        }
        return this.items[this.top];
    }

    /**
     * Indexes from the bottom, where 0 is the oldest element.
     */
    public final Object get(int elementID) {
        return this.items[elementID];
    }

    public final void push(Object item) {
        ++this.top;
        // With 32 slots, the 33rd push copies into a 64-slot array and nulls the old one.
        if (this.top >= this.items.length) {
            Object[] itemTemp = new Object[this.items.length + growth];
            int i = 0;
            while (i < this.items.length) {
                itemTemp[i] = this.items[i];
                this.items[i] = null;
                ++i;
            }
            this.items = itemTemp;
        }
        this.items[this.top] = item;
    }

    public final Object first() {
        return this.items[0];
    }

    public final void pop() {
        this.items[this.top--] = null;
    }

    public final int size() {
        return this.top + 1;
    }
}
