/*
 * Holds three public three-element int arrays and a public flag, with no behaviour.
 */
package dk.torlatro.skeleton.building;

public final class CounterSet {
	public int[] primary;
	public int[] secondary;
	public int[] tertiary;
	public boolean flag;
	
	public CounterSet() {
		primary = new int[3];
		secondary = new int[3];
		tertiary = new int[3];
	}
	
}
