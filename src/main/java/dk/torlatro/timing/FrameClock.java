/*
 * Tracks game time in milliseconds that leaves out paused spans, plus a smoothed per-frame
 * duration in 16.16 fixed point. update is called once per frame. It pauses or resumes to follow
 * FrameThrottle.running, and otherwise feeds the measured frame delta into a four-sample moving
 * average.
 */
package dk.torlatro.timing;

import dk.torlatro.util.FixedPoint;

public final class FrameClock {
  private static long pausedAt      = 0;
  private static long lastTime      = 0;
  private static long totalPaused   = 0;
  /**
   * 16 ms in 16.16 fixed point (1048576). It is the start value of every sample, the floor for the
   * clamp limit, and, times 8, the ceiling for the average.
   */
  private static int  frameStep     = Math.max(16, 16) << 16;
  private static int  lastSample    = frameStep;
  private static int  olderSample   = frameStep;
  private static int  currentSample = frameStep;

  private static long markTime = -1L;
  public static boolean suspended = false;

  public static int getSpeed() { return currentSample; }

  public static long getElapsed() { return lastTime - totalPaused; }

  public static void update() {
    if (FrameThrottle.running && !suspended) {
      pause();
    } else if (!FrameThrottle.running && suspended) {
      resume();
    } else {
      long now = ElapsedClock.elapsed();
      if (!suspended) {
        int prev = (int)(lastTime - totalPaused);
        // Subtraction binds before the shift, so this is the frame delta in whole milliseconds
        // turned into 16.16.
        int newK = ((int)(now - totalPaused)) - prev << 16;
        if (newK < 0) newK = frameStep;

        // 98304 is 1.5 in 16.16, so one delta can count for at most 1.5 times the current average.
        // For example, with an average of 16 ms, a delta of 40 ms is cut to 24, and
        // (24+16+16+16)/4 gives 18 ms.
        int limit = FixedPoint.fixedMul(currentSample, 98304);
        if (limit < frameStep) limit = frameStep;

        int sum = (newK > limit ? limit : newK) + currentSample + lastSample + olderSample;
        int avg = FixedPoint.fixedDiv(sum, 262144);

        olderSample   = lastSample;
        lastSample    = currentSample;
        currentSample = avg;

        if (avg > frameStep << 3)
          currentSample = frameStep << 3;
        lastTime = now;
      }
    }
  }

  public static void pause()  { pausedAt = ElapsedClock.elapsed(); suspended = true; }

  public static void resume() {
    lastTime    = ElapsedClock.elapsed();
    totalPaused = totalPaused + (lastTime - pausedAt);
    suspended   = false;
  }

  public static long now() { return ElapsedClock.elapsed(); }
}
