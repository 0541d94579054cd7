/*
 * Package-private mutable holder pairing an integer count with a text label.
 */
package dk.torlatro.skeleton.dailybonus;

public final class DialogInfo
{
	int count = 0;
	String label = "";

	DialogInfo() {}
}
