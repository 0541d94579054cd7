package dk.torlatro.android.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

/** The live wallpaper as the host runs it: its frames draw the scene's images on the surface, and the launcher's scroll moves them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LiveWallpaperEngineTest {
  /** The bitmaps drawn on the surface's canvas since the last call, one "Bitmap at (x,y)..." line each. */
  private static List<String> drawn(Canvas surface) {
    ShadowCanvas canvas = shadowOf(surface);
    List<String> bitmaps = new ArrayList<>();
    for (String line : canvas.getDescription().split("\n")) {
      if (line.startsWith("Bitmap")) {
        bitmaps.add(line);
      }
    }
    canvas.resetCanvasHistory();
    return bitmaps;
  }

  @Test
  public void drawsTheSceneOnTheSurface() throws Exception {
    TPWallpaperService service = Robolectric.setupService(TPWallpaperService.class);
    WallpaperService.Engine engine = service.onCreateEngine();
    // the host allows drawing once the wallpaper window has a surface
    Field allowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
    allowed.setAccessible(true);
    allowed.set(engine, true);
    SurfaceHolder holder = engine.getSurfaceHolder();
    engine.onSurfaceChanged(holder, 0, 800, 480);
    // the surface's canvas (the one the engine locks), of the surface's size; it records what is drawn on it
    Canvas surface = holder.lockCanvas();
    holder.unlockCanvasAndPost(surface);
    shadowOf(surface).setWidth(800);
    shadowOf(surface).setHeight(480);
    drawn(surface);
    // the launcher on its middle page shows the wallpaper: the sky and the two logos, and the
    // scene's images between them
    engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
    engine.onVisibilityChanged(true);
    List<String> middle = drawn(surface);
    assertTrue(middle.toString(), middle.size() > 3);
    // the launcher scrolls to the next page: the next frame, 33 ms on, draws the scene's images
    // elsewhere under the same sky and logos
    engine.onOffsetsChanged(0.75f, 0f, 0.25f, 0f, 0, 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
    List<String> next = drawn(surface);
    assertTrue(next.toString(), next.size() > 3);
    assertEquals(middle.get(0), next.get(0));
    assertNotEquals(middle.subList(1, middle.size() - 2), next.subList(1, next.size() - 2));
  }
}
