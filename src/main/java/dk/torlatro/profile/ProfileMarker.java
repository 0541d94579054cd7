/*
 * Empty class; ProfileManager keeps an array of it.
 */
package dk.torlatro.profile;

public final class ProfileMarker
{
	
}
