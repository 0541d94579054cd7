/*
 * Static hub for the active profile, its sync sources and the saved profile list. Condition
 * lookups go to the current profile, so profile must be set before they are used. createSyncTask
 * wraps a SyncTask over all sources in an EventHandler, and saveProfiles writes the profiles array
 * through a single ProfileStore.
 */
package dk.torlatro.profile;

import dk.torlatro.engine.task.EventHandler;

public final class ProfileManager
{
  private static Profile profile;

  public static ProfileSource[] sources = new ProfileSource[0];

  private static  boolean initialized = false;

  private static ProfileStore store = new ProfileStore();
  private static Profile[] profiles = new Profile[0];

  public static Session session;

  private static ProfileMarker[] markers = new ProfileMarker[0];

  public static EventHandler createSyncTask(String key, long value)
  {
    Condition cond = profile.findCondition(key);

    EventHandler handler = new EventHandler();
    handler.setJob(new SyncTask(sources, cond, value));

    return handler;
  }

  public static Condition findCondition(String key)
  {
    return profile.findCondition(key);
  }

  public static boolean isReady()
  {
    return profile != null && session.isLoggedIn();
  }

  public static String getProfileName()
  {
    return profile.getName();
  }
  
  /**
   * Returns the first non-null token from a logged-in source, in array order, or an empty string
   * when no source has one.
   */
  public static String getToken()
  {
    for (int i = 0; i < sources.length; i++)
      if (sources[i].session.isLoggedIn())
      {
        String token = sources[i].session.getToken();
        if (token != null)
          return token;
      }

    return "";
  }
  
  public static void saveProfiles()
  {
    store.save(profiles);
  }
}
