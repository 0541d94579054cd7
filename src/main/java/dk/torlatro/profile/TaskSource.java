package dk.torlatro.profile;

import dk.torlatro.engine.task.EventHandler;

/**
 * Makes a fresh task for each sync of a condition, given its name and new value.
 */
public interface TaskSource
{
  public EventHandler createTask(String key, long infimum);
}
