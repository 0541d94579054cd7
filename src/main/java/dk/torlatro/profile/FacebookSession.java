/*
 * A Session backed by a Facebook client. The constructor builds a task queue, the client and a
 * StateHolder that wraps that client. The session counts as logged in only while a user id is set,
 * and getToken returns the stored token as is.
 */
package dk.torlatro.profile;

import dk.torlatro.engine.profile.facebook.FacebookClient;
import dk.torlatro.callbacks.StateHolder;
import dk.torlatro.engine.task.TaskQueue;

public final class FacebookSession implements Session
{
  public TaskQueue store;
  public FacebookClient client;
  public StateHolder authFlow;

  private String userId;
  private String token;

  public FacebookSession()
  {
    store = new TaskQueue();
    client = new FacebookClient("YOUR_FACEBOOK_APP_ID");
    authFlow = new StateHolder(client);
  }
  
  @Override
  public final boolean isLoggedIn()
  {
    return userId != null;
  }

  @Override
  public final String getToken()
  {
    return token;
  }
}
