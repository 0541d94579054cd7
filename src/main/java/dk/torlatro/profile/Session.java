/*
 * Login status and token of one account that a sync source relies on.
 */
package dk.torlatro.profile;

public interface Session
{
  public boolean isLoggedIn();
  public String getToken();
}
