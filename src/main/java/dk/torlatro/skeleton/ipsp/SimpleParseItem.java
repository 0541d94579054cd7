/*
 * Holds one key and its value text from a key=value table.
 */
package dk.torlatro.skeleton.ipsp;

public class SimpleParseItem
{
	public String key;
	public String res;
}
