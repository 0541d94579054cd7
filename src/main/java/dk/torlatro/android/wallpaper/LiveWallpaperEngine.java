/*
 * Runs a live wallpaper that draws a side-scrolling landscape built from stacked parallax layers.
 * The first surface change picks an asset folder from the surface's shorter side, loads bitmaps
 * through BitmapManager and builds a Renderer scene. Later size changes rebuild only the scene.
 * drawFrame paints a backdrop, the scene and two corner images, then re-posts itself every 33 ms
 * while visible. It only repaints when redrawPending is set or 10 s have passed since the last
 * paint, and launcher offsets feed the scene's scroll and request that repaint. Hiding the
 * wallpaper, destroying the surface or destroying the engine each cancel the posted frame.
 */
package dk.torlatro.android.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import dk.torlatro.android.wallpaper.scene.BitmapMarker;
import dk.torlatro.android.wallpaper.scene.Layer;
import dk.torlatro.android.wallpaper.scene.RectMarker;
import dk.torlatro.android.wallpaper.scene.Renderer;

import java.util.Random;

final class LiveWallpaperEngine
    extends WallpaperService.Engine
{
    /**
     * Set once, on the first surface change, to "wallpaper/" plus the size folder, and handed to
     * BitmapManager.
     */
    private String            assetPath;
    /**
     * Gates the frame loop: drawFrame only re-posts itself while this is true.
     */
    private boolean           visible = false;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the engine, so frames
     * run on that thread.
     */
    private final Handler handler =  new Handler();

    /**
     * Stays null until the first onSurfaceChanged and doubles as the "assets loaded" flag there;
     * onDestroy sets it back to null.
     */
    private BitmapManager  loader = null;
    private Renderer scene    = null;

    final TPWallpaperService service;
    LiveWallpaperEngine (final TPWallpaperService service)
    {
        // Engine is an inner class of WallpaperService, so its constructor must be called through
        // the outer service instance.
        service.super();
        this.service  = service;
    }

    /**
     * A single shared instance, so removeCallbacks can cancel it; every postDelayed in this class
     * follows a removeCallbacks, keeping at most one frame pending.
     */
    private final  Runnable frameRunnable =
        new Runnable()
        {
            final LiveWallpaperEngine engine = LiveWallpaperEngine.this;
            @Override
            public void run ()
            {
                engine.drawFrame ();
            }
        };

    // Time at which the previous frame was drawn
    private long lastDrawTime = 0L;

    // Forces a redraw on the next frame regardless of the time elapsed
    private boolean redrawPending = false;

    /**
     * Builds the layered parallax scene for a surface of the given size.
     * @param _flags unused
     * @param _w surface width
     * @param _h surface height
     * @return the new scene
     */
    private Renderer buildScene (final int _flags, final float _w, final float _h)
    {
        TPWallpaperService.clearState ();
        // Bitmaps 7 and 6 act as measuring sticks; floor lines and tree bases below are derived
        // from their sizes.
        final Bitmap bBackgroundCastle  = loader.getBitmap(7);
        final Bitmap bBackgroundForest  = loader.getBitmap(6);

        // Keeps the top 756/1080 of the castle height out of the floor band; with h = 1920 and a
        // 1080-pixel-high castle, floorHeight = 1920 - 756 = 1164.
        final float floorHeight = _h - bBackgroundCastle.getHeight() * 756.0f / 1080.0f;

        // Create a "world" canvas with a width of 500% and height as
        // specified by caller
        Renderer scene = new Renderer (_w * 5.0f, _h);
        // Config the camera viewport
        scene.setCameraSize ((int)_w, (int)_h);

        // Now go through the layers and add objects
        final float floorVerticalPosition = (_h - bBackgroundCastle.getHeight()) - (bBackgroundForest.getHeight () / 3.0f);
        // Equals castleHeight * 756 / 1080, the band below floorHeight; tree bases sit at
        // floorHeight plus a fraction of it, for example 1164 + 0.75 * 756 = 1731.
        final float parallaxScale = _h - floorHeight;
        Layer l;

        // Scattered sprites
        // -------------------------------------------------------------------------
        if (true)
        {
            // Layers are added with parallax.x rising from 0.025 to 0.40. The single-tree layers start
            // at 1.5*w*parallax.x; for example, 1.5*1080*0.16=259.2.
            l = new Layer ();
            l.start = new PointF (0.0f, 0.0f);
            l.step  = new PointF (_w, _h);
            l.parallax = new PointF (0.025f, 1.0f);
            l.offset = new PointF (0.0f, 0.0f);
            l.tiled = true;
            Bitmap images[] = {loader.getBitmap(3)};
            // Five copies of bitmap 3 land anywhere from the top down to the forest's bottom edge.
            scatterSprites (l, 5, images, 0.0f, bBackgroundForest.getHeight() + floorVerticalPosition);
            scene.addLayer (l);
        }

        // BACKGROUND
        // -------------------------------------------------------------------------
        if (true)
        {
            l = new Layer ();
            l.start = new PointF (0.0f, 0.0f);
            // The step width is the forest bitmap's own width rather than the surface width.
            l.step  = new PointF (bBackgroundForest.getWidth(), _h);
            l.parallax = new PointF (0.05f, 1.0f);
            l.offset = new PointF (0.0f, 0.0f);
            l.tiled = true;
            // FOREST
            final BitmapMarker forest = new BitmapMarker (bBackgroundForest, new PointF (0.0f, 0.0f), new PointF (0.0f, floorVerticalPosition));
            l.add (forest);
            // Forest ground filling the rest of the height
            l.add (
                    new RectMarker (
                            new PointF (forest.getPosition ().x, forest.getPosition ().y + bBackgroundForest.getHeight()),
                            bBackgroundForest.getWidth(),
                            _h - (forest.getPosition ().y + bBackgroundForest.getHeight()),
                            0xFFC1D59B));
            scene.addLayer (l);
        }

        // Clouds
        // -------------------------------------------------------------------------
        if (true)
        {
            l = new Layer ();
            l.start = new PointF (0.0f, 0.0f);
            l.step  = new PointF (_w, _h);
            l.parallax = new PointF (0.1f, 1.0f);
            l.offset = new PointF (0.0f, 0.0f);
            l.tiled = true;
            Bitmap images[] = {
                    loader.getBitmap(4),
                    loader.getBitmap(5) };
            // Three sprites, each picked from bitmaps 4 and 5, kept above the forest top.
            scatterSprites(l, 3, images, 0.0f, floorVerticalPosition);
            scene.addLayer (l);
        }

        // Castle background
        // -------------------------------------------------------------------------
        if (true)
        {
            l = new Layer ();
            l.start = new PointF (0.0f, 0.0f);
            l.step  = new PointF (bBackgroundCastle.getWidth(), _h);
            l.parallax = new PointF (0.15f, 1.0f);
            l.offset = new PointF (0.0f, 0.0f);
            l.tiled = true;
            // Image placed relative to the castle's width and height
            l.add(new BitmapMarker (loader.getBitmap (8),
                    new PointF (0.0f, 0.0f),
                    new PointF (0.1421875f*bBackgroundCastle.getWidth(),
                            _h-bBackgroundCastle.getHeight ()+0.1f*bBackgroundCastle.getHeight())));
            // Anchored at (0, 1) and placed at (0, h), matching the castle-height-based floor
            // values computed earlier.
            l.add (new BitmapMarker (bBackgroundCastle, new PointF (0.0f, 1.0f), new PointF (0.0f, _h)));
            scene.addLayer (l);
        }

        // Trees
        // -------------------------------------------------------------------------
        if (true)
        {
            l = new Layer ();
            l.start = new PointF (1.5f*_w*0.16f,  0.0f);
            l.step  = new PointF (_w, _h);
            l.parallax = new PointF (0.16f, 1.0f);
            l.offset = new PointF (0.0f, 0.0f);
            l.tiled = false;
            l.add (
                    new BitmapMarker (
                            loader.getBitmap (12),
                            new PointF (0.50f, 1.00f),
                            // Bottom of the foreground image
                            new PointF (l.step.x*0.40f, // x 40% into the panel
                                    0.10f*parallaxScale + floorHeight)));
            scene.addLayer (l);
        }

        // More scattered sprites
        // -------------------------------------------------------------------------
        if (true)
        {
            l = new Layer ();
            l.start = new PointF (0.0f, 0.0f);
            // Steps by the castle width, like the castle layer, but at parallax 0.175.
            l.step  = new PointF (bBackgroundCastle.getWidth(), _h);
            l.parallax = new PointF (0.175f, 1.0f);
            l.offset = new PointF (0.0f, 0.0f);
            l.tiled = true;
            Bitmap images[] = {
                    loader.getBitmap(4),
                    loader.getBitmap(5) };
            scatterSprites(l, 4, images, 0.0f, floorVerticalPosition);
            scene.addLayer (l);
        }

        // Layer with a single tree
        // -------------------------------------------------------------------------
        if (true)
        {
            l = new Layer ();
            l.start = new PointF (1.5f*_w*0.2f,  0.0f);
            l.step  = new PointF (_w, _h);
            l.parallax = new PointF (0.2f, 1.0f);
            l.offset = new PointF (0.0f, 0.0f);
            // Unlike the other single-tree layers, this one is tiled.
            l.tiled = true;
            l.add (
                    new BitmapMarker (
                            loader.getBitmap (11),
                            new PointF (0.50f, 1.00f),
                            // Bottom of the foreground image
                            new PointF (l.step.x*0.70f, // x 70% into the panel
                                    0.75f*parallaxScale + floorHeight)));
            scene.addLayer (l);
        }

        // Another layer with a single tree
        // -------------------------------------------------------------------------
        if (true)
        {
            l = new Layer ();
            l.start = new PointF (1.5f*_w*0.3f,  0.0f);
            l.step  = new PointF (_w, _h);
            l.parallax = new PointF (0.3f, 1.0f);
            l.offset = new PointF (0.0f, 0.0f);
            l.tiled = false;
            l.add (
                    new BitmapMarker (
                            loader.getBitmap (10),
                            new PointF (0.50f, 1.00f),
                            // Bottom of the foreground image
                            new PointF (l.step.x*0.20f,
                                    floorHeight + parallaxScale*0.95f)));
            scene.addLayer (l);
        }

        // Foreground
        // -------------------------------------------------------------------------
        if (true)
        {
            final Bitmap floorImage = loader.getBitmap(9);
            l = new Layer ();
            // Starts three parallax-widths to the left and steps 6.75 of them; for w = 1080 that
            // is start -1134 and step 2551.5.
            l.start = new PointF (-3.0f*_w*0.35f,  0.0f);
            l.step  = new PointF (6.75f*_w*0.35f, _h);
            l.parallax = new PointF (0.35f, 1.0f);
            l.offset = new PointF (0.0f, 0.0f);
            l.tiled = true;
            // Single image at the bottom left corner
            l.add(new BitmapMarker (floorImage, new PointF (0.0f, 1.0f), new PointF (0.0f, _h)));
            scene.addLayer (l);
        }

        // Pair of images on either side of the layer origin
        // -------------------------------------------------------------------------
        if (true)
        {
            l = new Layer ();
            // For w = 1080 the layer starts at -216, and offset.x is 0.5 only in this layer.
            l.start = new PointF (-0.5f*_w*0.40f,  0.0f);
            l.step  = new PointF (_w, _h);
            l.parallax = new PointF (0.40f, 1.0f);
            l.offset = new PointF (0.5f, 0.0f);
            l.tiled = false;
            final Bitmap rocks1 = loader.getBitmap(13);
            final Bitmap rocks2 = loader.getBitmap(14);
            final float offsetStart = 0.166f;
            final float offsetEnd   = 0.66f;
            // Mirrors the two bitmaps about x = 0 at 16.6% of the width, 66% down; w = 1080, h =
            // 1920 gives x = ±179.28, y = 1267.2.
            final float wStart = offsetStart*_w;
            final float hStart = offsetEnd*_h;
            // Bitmaps 13 and 14 share the (0.5, 0.66) anchor, so the pair mirrors about x = 0.
            l.add (new BitmapMarker (rocks1, new PointF (0.5f, 0.66f), new PointF(-wStart, hStart)));
            l.add (new BitmapMarker (rocks2, new PointF (0.5f, 0.66f), new PointF(wStart, hStart)));
            scene.addLayer (l);
        }
        return scene;
    }

    /**
     * Draw the scene onto the surface of the holder and schedule the next frame
     */
    final void drawFrame()
    {
        // Redraw only when requested or when 10 s have passed since the previous frame
        if (redrawPending || (System.currentTimeMillis() - lastDrawTime) >= 10000L)
        {
            // lockCanvas can return null while the surface is not ready, handled just below.
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try
            {
                c = holder.lockCanvas();
                // This return skips the timestamp and flag updates, so the pending redraw still
                // happens once a canvas is available; finally runs but has nothing to unlock.
                if (c == null)
                {
                    // Surface not ready yet; try again on the next frame
                    handler.removeCallbacks (frameRunnable);
                    if (visible)
                    {
                        handler.postDelayed (frameRunnable, 33);
                    }
                    return;
                }
                // A fresh Paint each frame; the black rectangle wipes the previous frame before
                // anything else is drawn.
                final Paint aPaint = new Paint ();
                aPaint.setColor(Color.BLACK);
                c.drawRect(0.0f, 0.0f, c.getWidth(), c.getHeight(), aPaint);

                if (true)
                {
                    aPaint.setAntiAlias(true);
                    aPaint.setTextSize(20);
                    aPaint.setColor(0xFF80BCFF);

                    // Fills everything below the top image's height with the light-blue paint
                    // colour set above.
                    c.drawRect(
                            new Rect (
                                    0,
                                    loader.getBitmap(0).getHeight(),
                                    c.getWidth (),
                                    c.getHeight ()),
                            aPaint);

                    // Image stretched across the top of the canvas
                    c.drawBitmap (
                            loader.getBitmap(0),
                            null,
                            new RectF (
                                    0.0f,
                                    0.0f,
                                    c.getWidth (),
                                    loader.getBitmap (0).getHeight ()),
                            aPaint);

                    c.clipRect(
                            0,
                            0,
                            c.getWidth(),
                            c.getHeight()
                    );
                }
                // Draw the scene onto the canvas
                scene.draw (c, aPaint);

                if (true)
                {
                    // Both corner images are inset from the right by half the width of bitmap 2;
                    // bitmap 1's top is at least 50 pixels down.
                    final float boatSailX = loader.getBitmap (2).getWidth()/2.0f;
                    final float boatSailY = Math.max (loader.getBitmap (2).getHeight()/2.0f, 50);
                    final float oldBoatDock = loader.getBitmap (2).getHeight()/4.0f;

                    // With bitmap 2 at 200x120 on a 1080x1920 canvas: inset 100, bitmap 1 at y =
                    // max(60, 50) = 60, bitmap 2 at (780, 1920 - 30 - 120 = 1770).
                    c.drawBitmap (
                            loader.getBitmap(1),
                            c.getWidth()-boatSailX-loader.getBitmap(1).getWidth(),
                            boatSailY,
                            aPaint);
                    c.drawBitmap (
                            loader.getBitmap(2),
                            c.getWidth()-boatSailX-loader.getBitmap(2).getWidth(),
                            c.getHeight()-oldBoatDock-loader.getBitmap(2).getHeight(),
                            aPaint);
                }
            }
            finally
            {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (c != null)
                {
                    // Posting returns the locked canvas to the surface.
                    holder.unlockCanvasAndPost (c);
                }
            }
            // Reached only after a paint with a non-null canvas; an exception propagates out
            // before this and before the re-post below.
            this.lastDrawTime = System.currentTimeMillis();
            this.redrawPending = false;
        }
        // Runs even when nothing was repainted, so the loop keeps polling every 33 ms for
        // redrawPending or the 10-second timeout.
        handler.removeCallbacks (frameRunnable);
        if (visible)
        {
            // Schedule the next frame in 33 ms
            handler.postDelayed (frameRunnable, 33);
        }
    }

    /**
     * Adds randomly placed sprites, chosen from the given images, to the layer
     */
    private static void scatterSprites (final Layer layer, final int count, final Bitmap[] images, final float minY, final float maxY)
    {
        // Unseeded, so each scene build scatters the sprites differently.
        Random random = new Random ();
        for (int n = 0; n < count; n++)
        {
            PointF position = new PointF ();
            // x falls in [0, step.x) of the layer, y in [minY, maxY).
            position.x = random.nextFloat () * layer.step.x;
            position.y = random.nextFloat () * (maxY - minY) + minY;
            // Rounding halves the odds of the end indices; with three images, r < 0.25 gives 0,
            // 0.25 to 0.75 gives 1, and the rest gives 2. One image always gives 0.
            int index = Math.round (random.nextFloat () * (images.length - 1));
            layer.add (new BitmapMarker (images[index], new PointF (0.5f, 0.0f), position));
        }
    }

    @Override
    public final void onDesiredSizeChanged (int _w, int _h)
    {
        TPWallpaperService.clearState ();

        // The camera keeps the surface's size (buildScene, onSurfaceChanged); the launcher's
        // virtual wallpaper size does not change it.
        this.redrawPending = true;
    }

    @Override
    public final void onDestroy()
    {
        assert (loader != null);
        assert (scene != null);

        // Assets are unloaded and the fields nulled before super.onDestroy.
        loader.unloadAll ();
        loader = null;
        scene = null;
        super.onDestroy();
        visible = false;
        // Cancelling the pending frame matters because drawFrame reads scene and loader, which are
        // now null.
        handler.removeCallbacks (frameRunnable);
    }

    @Override
    public final void onOffsetsChanged (
        final float xOffset,
        final float yOffset,
        final float xOffsetStep,
        final float yOffsetStep,
        final int   xPixelOffset,
        final int   yPixelOffset)
    {
        // Synchronise the parallax with the launcher ...
        TPWallpaperService.clearState ();

        // xOffset drives the horizontal scroll directly; yOffset is ignored and the vertical
        // scroll stays at 0.5.
        scene.scroll.x = xOffset;
        scene.scroll.y = 0.5f;
        // Only sets the flag; the next 33 ms tick does the repaint.
        this.redrawPending = true;
    }

    @Override
    public final void onSurfaceChanged (
        final SurfaceHolder holder,
        final int           format,
        final int           w,
        final int           h)
    {
        TPWallpaperService.clearState ();
        // A null loader means this is the first surface, so assets are loaded once here.
        if (loader == null)
        {
            assert (loader == null);
            assert (scene == null);

            // The shorter side selects the asset folder
            final float imageHeight   = w > h ? h: w;
            // 1080x1920 picks "xxlarge", 800x1280 "xlarge", 480x800 "large" and 320x480 "normal".
            final String targetFolder = imageHeight >= 1000.0f ? "xxlarge": imageHeight >= 720.0f ? "xlarge": imageHeight >= 400.0f ? "large": "normal";
            assetPath = "wallpaper/"+targetFolder;

            loader = new BitmapManager (service.getAssets(), assetPath);
            // Loading must come before buildScene, which reads every bitmap from the loader.
            loader.loadAll(false);
            scene = buildScene (5, w, h);
        }
        // Right after the first build the camera matches w and h, so this rebuild only runs on
        // later size changes such as rotation, reusing the loaded bitmaps.
        if (scene.getCameraSize().x != w || scene.getCameraSize().y != h)
        {
            TPWallpaperService.clearState ();

            scene = buildScene (5, w, h);
            redrawPending = true;
        }

        // On the very first call lastDrawTime is 0, so the 10-second test passes and the frame is
        // drawn even without redrawPending.
        drawFrame ();
    }

    @Override
    public final void onSurfaceDestroyed (final SurfaceHolder holder)
    {
        super.onSurfaceDestroyed (holder);
        // With no surface left, the loop is stopped.
        visible = false;
        handler.removeCallbacks (frameRunnable);
    }

    @Override
    public final void onVisibilityChanged (final boolean visibility)
    {
        visible = visibility;
        if (visible)
        {
            // drawFrame restarts the 33 ms loop; it repaints only if a redraw is pending or 10 s
            // have passed.
            drawFrame();
        }
        else
        {
            // Hiding the wallpaper only cancels the pending frame; the scene and bitmaps stay
            // loaded.
            handler.removeCallbacks (frameRunnable);
        }
    }
}
