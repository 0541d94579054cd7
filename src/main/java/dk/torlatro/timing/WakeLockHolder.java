/*
 * Creates a screen-bright wake lock tagged "AppBacklight" when the class loads, which needs
 * PMActivity.instance to be set. This class never acquires the lock, and prepare is empty.
 */
package dk.torlatro.timing;

import android.content.Context;
import android.os.PowerManager;

import dk.torlatro.android.PMActivity;

public final class WakeLockHolder {
  public static PowerManager powerManager;
  public static PowerManager.WakeLock wakeLock;

  static {
    powerManager = (PowerManager) PMActivity.instance.getSystemService(Context.POWER_SERVICE);
    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "AppBacklight");
  }
  
  public WakeLockHolder() {}
  
  public static void prepare() {}
}
