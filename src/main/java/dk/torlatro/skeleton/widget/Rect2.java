/*
 * Mutable position and size; drawClipped saves the current clip in one for releaseClip to restore.
 */
package dk.torlatro.skeleton.widget;

public final class Rect2
{
	public int x, y;
	public int width, height;
}
