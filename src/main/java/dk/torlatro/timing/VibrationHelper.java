/*
 * Fetches the system Vibrator at class load from PMActivity.instance, which must be set first;
 * vibration defaults to enabled.
 */
package dk.torlatro.timing;

import android.content.Context;
import android.os.Vibrator;

import dk.torlatro.android.PMActivity;

public final class VibrationHelper {
  public static boolean vibrationEnabled = true;
  public static Vibrator vibrator;

  static {
    vibrator = (Vibrator) PMActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
  }
  
  public VibrationHelper() {}
}
