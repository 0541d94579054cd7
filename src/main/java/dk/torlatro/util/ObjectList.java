/*
 * Append-only list backed by an array that starts with 8 slots and grows by 8 when full.
 */
package dk.torlatro.util;

public final class ObjectList {
  static int growthStep = 8;
  static int initialCapacity = 8;

  private Object [] elements = new Object[initialCapacity];
  private int       lastIndex = -1;
  private int       count = 0;

  public final int getCount() { return count; }

  /**
   * Not checked against count, so an index past the last add but still inside capacity returns
   * null.
   */
  public final Object get(int idx) { return elements[idx]; }

  public final void add(Object item) {
    ++lastIndex;
    ++count;
    // For example, the ninth add makes lastIndex 8, so the array grows from 8 to 16 slots.
    if (lastIndex >= elements.length) {
      Object[] grown = new Object[elements.length + growthStep];
      for (int i = 0; i < elements.length; i++) {
        grown[i] = elements[i];
        elements[i] = null;
      }
      elements = grown;
    }
    elements[lastIndex] = item;
  }
}
