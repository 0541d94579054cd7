/*
 * Plain data holder: a label, row and column counts, and an enabled flag.
 */
package dk.torlatro.skeleton.gameplay;

public final class Record {
	public String label;
	public int rowCount;
	public int columnCount;
	public boolean enabled;
}
