package dk.torlatro.engine.profile.facebook;

import android.content.Intent;

import dk.torlatro.profile.Session;

/**
 * Stand-in for the Facebook SDK client: the SDK and its service are not available, so no login
 * ever completes and the session stays logged out.
 */
public final class FacebookClient implements Session
{
  public final String appId;

  public FacebookClient(String appId)
  {
    this.appId = appId;
  }

  /** Login results would come back here; without the SDK there are none to read. */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
  }

  @Override
  public boolean isLoggedIn()
  {
    return false;
  }

  @Override
  public String getToken()
  {
    return null;
  }
}
