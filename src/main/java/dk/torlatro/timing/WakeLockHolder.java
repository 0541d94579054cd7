package dk.torlatro.timing;

import android.os.PowerManager;

import dk.torlatro.android.PMActivity;

public final class WakeLockHolder {
  public static PowerManager powerManager;
  public static PowerManager.WakeLock wakeLock;

  static {
    // Runs on first use of the class, so PMActivity.instance must already be set.
    powerManager = (PowerManager) PMActivity.instance.getSystemService("power");
    wakeLock = powerManager.newWakeLock(10, "AppBacklight");
  }
  
  public WakeLockHolder() {}
  
  /**
   * Empty, but calling it triggers class initialization, which creates the wake lock.
   */
  public static void prepare() {}
}
