/*
 * Pairs a session with the task source used to sync conditions.
 */
package dk.torlatro.profile;

public final class ProfileSource
{
  public Session session;
  public TaskSource source;
}
