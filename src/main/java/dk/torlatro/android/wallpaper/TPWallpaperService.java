/*
 * Wallpaper service that builds a new LiveWallpaperEngine, bound to this service, each time the
 * system asks for an engine.
 */
package dk.torlatro.android.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.util.Log;

public class TPWallpaperService extends WallpaperService
{
  public static String logTag = "TP Wallpaper";
  public static boolean active = false;
  private static int engineCount = 0;

  // Intentionally empty
  public static void clearState()
  {
  }

  @Override
  public WallpaperService.Engine onCreateEngine()
  {
    Log.i(logTag, "onCreateEngine");
    LiveWallpaperEngine localLiveWallpaperEngine = new LiveWallpaperEngine(this);
    return localLiveWallpaperEngine;
  }
}
