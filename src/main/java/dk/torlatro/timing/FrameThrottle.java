/*
 * Runs one frame's subsystem updates, then sleeps in 1 ms steps so frames start at least 16 ms
 * apart. After that it flushes drawing and updates FrameClock.
 */
package dk.torlatro.timing;

import android.os.SystemClock;

import dk.torlatro.engine.audio.AudioManager;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.input.InputBuffers;
import dk.torlatro.input.KeyState;
import dk.torlatro.util.NoOpTask;
import dk.torlatro.skeleton.Main;

public final class FrameThrottle {
  public static boolean running = false;
  public static long    lastFrameTime = 0;

  public static void throttleFrame() {
    NoOpTask.coolDown();
    AudioManager.update();
    WakeLockHolder.prepare();
    InputBuffers.clear();
    KeyState.update();
    Main.tick();

    long now = FrameClock.now();
    // A clock that went backwards counts as 100 ms later, so no wait happens.
    if (now < lastFrameTime)
      now = lastFrameTime + 100;
    if (now - lastFrameTime < 16) {
      long remaining = 16 - (now - lastFrameTime);
      long t = FrameClock.now();
      long deadline = remaining + t;
      // Stops within 1 ms of the deadline. For example, with the last frame at 1000 and now at
      // 1010, it sleeps until 1015.
      while (t + 1 < deadline) {
        SystemClock.sleep(1L);
        t = FrameClock.now();
      }
    }

    lastFrameTime = FrameClock.now();
    Canvas2.flush();
    FrameClock.update();
  }
}
