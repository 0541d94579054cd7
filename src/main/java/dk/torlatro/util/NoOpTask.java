/*
 * Empty static hooks and a Runnable whose run does nothing; calling them has no effect.
 */
package dk.torlatro.util;

public final class NoOpTask implements Runnable {
  public static void warmUp() {}

  public static void coolDown() {}

  @Override
  public final void run() {}
}
