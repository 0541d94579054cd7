/*
 * Keeps the wallpaper's 15 images, one slot for each imageFiles name, read from the asset folder
 * given at construction. loadAll fills every slot that lacks a live bitmap and skips the rest,
 * unloadAll recycles each live one, and getBitmap returns a slot's bitmap as it stands.
 */
package dk.torlatro.android.wallpaper;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapManager
{
  private static String[] imageFiles = { "sky.png", "logo_tp.png", "logo_ea.png", "cloud_1.png", "cloud_2.png", "cloud_3.png", "hills_bg.png", "hills_fg.png", "coaster_bg.png", "coaster_fg.png", "rocket.png", "teacups.png", "wheel.png", "boy.png", "girl.png" };
  public static String logTag = "BmpMgr";
  /**
   * Slots match imageFiles by index; a slot is null until loaded, stays null when its file fails
   * to load, and holds a recycled bitmap after unload.
   */
  private Bitmap[] bitmaps = new Bitmap[15];
  private AssetManager assets;
  private String basePath;

  public BitmapManager(AssetManager paramAssetManager, String paramString)
  {
    this.assets = paramAssetManager;
    this.basePath = paramString;
  }

  /**
   * Opens basePath/name from the assets and decodes it; an IOException is logged and gives null,
   * and BitmapFactory also returns null for data it cannot decode.
   */
  private static Bitmap loadBitmap(AssetManager paramAssetManager, String paramString1, String paramString2)
  {
    Bitmap localObject = null;
    try
    {
      InputStream localInputStream = paramAssetManager.open(paramString1 + "/" + paramString2);
      Bitmap localBitmap = BitmapFactory.decodeStream(localInputStream);
      localObject = localBitmap;
      localInputStream.close();
      return localObject;
    }
    catch (IOException localIOException)
    {
      Log.e("BmpMgr", "Could not open:" + paramString1 + "/" + paramString2 + " error:" + localIOException.getLocalizedMessage());
    }
    return localObject;
  }

  private boolean isLoaded(int paramInt)
  {
    Bitmap localBitmap1 = this.bitmaps[paramInt];
    if (localBitmap1 != null)
    {
      Bitmap localBitmap2 = this.bitmaps[paramInt];
      boolean bool1 = localBitmap2.isRecycled();
      if (!bool1)
        return true;
    }
    return false;
  }

  private void unload(int paramInt)
  {
    TPWallpaperService.clearState();
    if (this.bitmaps[paramInt] != null && this.bitmaps[paramInt].isRecycled() == false)
    {
      Bitmap localBitmap1 = this.bitmaps[paramInt];
      localBitmap1.recycle();
      assert this.bitmaps[paramInt].isRecycled();
    }
    TPWallpaperService.clearState();
  }

  /**
   * The assert runs only when assertions are on; without them an unloaded slot yields null or a
   * recycled bitmap.
   */
  public final Bitmap getBitmap(int paramInt)
  {
    assert isLoaded(paramInt);
    return this.bitmaps[paramInt];
  }

  public final void unloadAll()
  {
    for (int i = 0; ; i++)
    {
      if (i >= 15)
        return;
      unload(i);
    }
  }

  /**
   * Slots already holding a live bitmap are kept, so after unloadAll every image is read again,
   * while a second call in a row reads none.
   */
  public final void loadAll(boolean paramBoolean)
  {
    for (int i = 0; ; i++)
    {
      if (i >= 15)
        return;
      TPWallpaperService.clearState();
      assert 15 == this.bitmaps.length;
      boolean bool1 = isLoaded(i);
      if (!bool1)
      {
        boolean bool2 = isLoaded(i);
        if (bool2)
          unload(i);
        AssetManager localAssetManager = this.assets;
        String str2 = this.basePath;
        String str3 = imageFiles[i];
        Bitmap localBitmap = loadBitmap(localAssetManager, str2, str3);
        this.bitmaps[i] = localBitmap;
      }
      else
      {
        Log.i(logTag, "skipped, already loaded");
      }
      TPWallpaperService.clearState();
    }
  }
}
