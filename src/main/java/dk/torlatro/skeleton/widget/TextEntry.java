/*
 * Holds a text string with a selected flag; it has no behavior of its own.
 */
package dk.torlatro.skeleton.widget;

public final class TextEntry
{
	public String text;
	public boolean selected;
}
