/*
 * Static slot for the current source; GameSurface forwards activity results to its session.
 */
package dk.torlatro.profile;

public final class SessionHolder
{
  public static ProfileSource current;
}
