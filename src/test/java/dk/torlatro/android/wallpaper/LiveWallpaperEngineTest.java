package dk.torlatro.android.wallpaper;

import static org.junit.Assert.assertEquals;

import android.service.wallpaper.WallpaperService;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LiveWallpaperEngineTest {
  @Test
  public void drawsTheSceneOnTheSurface() throws Exception {
    TPWallpaperService service = Robolectric.setupService(TPWallpaperService.class);
    WallpaperService.Engine engine = service.onCreateEngine();
    // the host allows drawing once the wallpaper window has a surface
    Field allowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
    allowed.setAccessible(true);
    allowed.set(engine, true);
    engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 800, 480);
    engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
    engine.onVisibilityChanged(true);
  }
}
