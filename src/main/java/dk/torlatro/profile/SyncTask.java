/*
 * Async job that records a new value for a condition and pushes it to each logged-in source. run
 * skips the sync when the condition is already reached and the value is no better. Otherwise it
 * updates the condition, starts one task per eligible source, waits for all of them, saves the
 * profiles and then completes the executor. The executor is completed on both paths.
 */
package dk.torlatro.profile;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;

public final class SyncTask implements AsyncJob
{
  Condition condition;
  long target;
  ProfileSource[] sources;

  public SyncTask(ProfileSource[] sources,Condition condition, long infimum)
  {
    this.condition = condition;
    this.target = infimum;
    this.sources = sources;
  }

  @Override
  public final void run(EventHandler executor)
  {
    Condition cond = condition;
    long value = target;

    // a reached condition is left alone when the new value does not improve on it
    boolean shouldSync = true;
    if (cond.reached)
    {
      // Direction 0 keeps higher values: with threshold 100, a value of 90 skips and 100 syncs.
      // Direction 1 keeps lower values, and any other direction always syncs.
      switch (cond.direction)
      {
        case 0:
        {
          if (value < cond.threshold)
            shouldSync = false;
          break;
        }

        case 1:
        {
          if (value > cond.threshold)
            shouldSync = false;
          break;
        }
      }
    }

    if (!shouldSync)
    {
      executor.complete(); // nothing to do...
      return;
    }

    condition.threshold = target;
    condition.reached = true;

    // Entries stay null for sources that are skipped, which is why the join loop checks for null.
    EventHandler[] tasks = new EventHandler[sources.length];
    for (int i = 0;i < sources.length;i++)
      if (sources[i].source != null && sources[i].session.isLoggedIn())
      {
        TaskSource src = sources[i].source;
        tasks[i] = src.createTask(condition.name, target);
        tasks[i].start();
      }

    for (int i = 0;i < sources.length;i++)
      if (tasks[i] != null)
      {
        tasks[i].join();
      }

    ProfileManager.saveProfiles();

    executor.complete();
  }


}
