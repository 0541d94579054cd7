package dk.torlatro.profile;

import dk.torlatro.engine.task.EventHandler;

/**
 * Makes a fresh task for each sync of a condition.
 */
public interface TaskSource
{
  public EventHandler createTask();
}
