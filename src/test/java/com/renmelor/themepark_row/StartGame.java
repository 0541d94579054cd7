package com.renmelor.themepark_row;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.gameplay.ScaffoldCrew;
import dk.torlatro.skeleton.movement.Building;
import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start command (see README): runs the launcher activity under Robolectric with the stand-in
 * game server on loopback, does the GL device's part (surface created, changed to a landscape size,
 * then frames), feeds the taps given in -Dtaps="x,y@frame;..." and saves frames as PNG files under
 * target/frames/. Not part of the test run; run it with -Dtest=StartGame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartGame {
  /** The launcher activity's controller, for tests that pause, resume or hand it an intent. */
  static ActivityController<PMGameActivity> controller;

  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.out;
    String taps = System.getProperty("taps", "");
    play(launch(), Integer.getInteger("frames", 600), taps.isEmpty() ? new String[0] : taps.split(";"), new File("target/frames"));
    GameServer.stop();
  }

  /** Starts the stand-in server and the launcher activity, and gives the surface its size. */
  static GameSurface launch() throws Exception {
    return launch(GameServer.start(0));
  }

  /** The same, with the stand-in server already started on the given port. */
  static GameSurface launch(int port) throws Exception {
    System.setProperty("themepark.server", "http://127.0.0.1:" + port + "/");
    // the device's free storage, which the game checks before it starts
    ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
    // a device with the usual 64 MB heap per app, which draws the canvas at the surface's own size
    shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(64);
    // the device's media player takes the music files (Robolectric decodes no audio); a track
    // lasts days, since the frame throttle's SystemClock.sleep runs Robolectric's clock seconds
    // ahead in a frame (a one-second track would end in every frame)
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1 << 30, 0));
    controller = Robolectric.buildActivity(PMGameActivity.class).setup();
    controller.windowFocusChanged(true);
    GameSurface surface = (GameSurface) controller.get().findViewById(1337);
    surface.onSurfaceCreated(null, null);
    surface.onSurfaceChanged(null, 800, 480);
    return surface;
  }

  static void touch(GameSurface surface, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
    surface.onTouchEvent(e);
    e.recycle();
  }

  /** Drags a finger from x1,y1 to x2,y2 over 20 frames, lets go and runs 40 more frames. */
  static void drag(GameSurface surface, float x1, float y1, float x2, float y2) throws Exception {
    for (int i = 0; i <= 20; i++) {
      touch(surface, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20);
      play(surface, 1, new String[0], null);
    }
    touch(surface, MotionEvent.ACTION_UP, x2, y2);
    play(surface, 40, new String[0], null);
  }

  /** Runs frames until the condition holds, at most the given number; returns whether it holds. */
  static boolean playUntil(GameSurface surface, int frames, Callable<Boolean> condition) throws Exception {
    for (int frame = 0; frame < frames && !condition.call(); frame++) {
      play(surface, 1, new String[0], null);
    }
    return condition.call();
  }

  /** A document the stand-in server now holds: "fullpark/" or "themeuser/". */
  static String document(String path) throws Exception {
    try (InputStream in = new URL(System.getProperty("themepark.server") + path).openStream()) {
      return new String(in.readAllBytes(), "UTF-8");
    }
  }

  /** Whether the ride's builders are done and its done icon shows (the crew is not public). */
  static boolean built(Building ride) throws Exception {
    Field crew = Building.class.getDeclaredField("construction");
    crew.setAccessible(true);
    return crew.get(ride) != null && !((ScaffoldCrew) crew.get(ride)).isWorking();
  }

  /** Runs frames, tapping "x,y@frame" (down there, up three frames later); saves every 60th frame when out is given. */
  static void play(GameSurface surface, int frames, String[] taps, File out) throws Exception {
    if (out != null) {
      out.mkdirs();
    }
    for (int frame = 0; frame < frames; frame++) {
      for (String tap : taps) {
        String[] at = tap.split("@");
        String[] xy = at[0].split(",");
        int when = Integer.parseInt(at[1]);
        float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
        if (frame == when || frame == when + 3) {
          touch(surface, frame == when ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y);
          System.out.println("StartGame: tap " + (frame == when ? "down" : "up") + " at " + x + "," + y + " frame " + frame);
        }
      }
      surface.onDrawFrame(null);
      shadowOf(Looper.getMainLooper()).idle();
      if (out != null && (frame % 60 == 59 || frame == frames - 1)) {
        Bitmap shot = Canvas2.getLastFrame();
        if (shot != null) {
          try (FileOutputStream os = new FileOutputStream(new File(out, String.format("frame-%04d.png", frame + 1)))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
          }
        }
      }
    }
  }
}
