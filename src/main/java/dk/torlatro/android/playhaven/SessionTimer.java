/*
 * Accumulates active time in milliseconds: start resets the total and marks the time, and each
 * tick adds the time since the previous tick or start, capped at 33 ms, so a 5 s gap adds only 33.
 */
package dk.torlatro.android.playhaven;

public final class SessionTimer
{
  private static long accumulated = 0L;
  private static boolean running = false;
  private static long startTime = 0L;

  public static void start()
  {
    long l = System.currentTimeMillis();
    startTime = l;
    accumulated = 0L;
    running = true;
  }

  public static boolean isRunning()
  {
    return running;
  }

  public static void tick()
  {
    long l1;
    long l2 = 33L;
    if (running)
    {
      l1 = System.currentTimeMillis() - startTime;
      // Each tick counts for at most 33 ms, so pauses are not added
      if (l1 > l2)
        l1 = l2;
      accumulated += l1;
      l1 = System.currentTimeMillis();
      startTime = l1;
    }
  }

  public static long getElapsedTime()
  {
    return accumulated;
  }
}
