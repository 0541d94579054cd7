package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;

import dk.torlatro.engine.math.Vector3;
import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.building.Obstacle;
import dk.torlatro.skeleton.dailybonus.StatueController;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.CameraController;
import dk.torlatro.skeleton.quest.GameMap;
import gameserver.GameServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The park view of a level-5 player: taps on buildings, ground and the statue plot, and pinch zoom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ParkViewTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  /** Calls a path of the stand-in server, with a form body when one is given. */
  static void call(int port, String path, String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
    if (body != null) {
      c.setDoOutput(true);
      try (OutputStream os = c.getOutputStream()) {
        os.write(body.getBytes("UTF-8"));
      }
    }
    assertEquals(200, c.getResponseCode());
    c.getInputStream().readAllBytes();
    c.disconnect();
  }

  /**
   * An earlier session's park at level 5 with its first two quests done, 3500 cash and 25
   * tickets, upgrades unlocked, the Merry-Go-Round on plot 0 and the Burger Stand on plot 1; more
   * server paths after those, each "path" or "path form-body".
   */
  static GameSurface launchLevel5Park(String... more) throws Exception {
    int port = GameServer.start(0);
    String[] paths = { "startgame/", "setparkoffice/-1,-1,-1,-1,-1,/themeuser/", "xpprogress/1750/themeuser/",
      "cash/3000/themeuser/", "supertickets/20/themeuser/", "setstate/1,2/state/3,3/", "unlock/upgrades/" };
    for (String path : paths) {
      call(port, path, null);
    }
    call(port, "build/start/worldinstance/1", "slotID=0&instanceType=3&entityID=ride_merrygoround");
    call(port, "build/complete/worldinstance/1", null);
    call(port, "build/start/worldinstance/2", "slotID=1&instanceType=4&entityID=shop_burgerstand");
    call(port, "build/complete/worldinstance/2", null);
    // ten minutes on, their payouts are due
    call(port, "timepassed/600/", null);
    for (String path : more) {
      // "path form-body"
      String[] pathAndBody = path.split(" ", 2);
      call(port, pathAndBody[0], pathAndBody.length > 1 ? pathAndBody[1] : null);
    }
    GameSurface surface = StartGame.launch(port);
    StartGame.play(surface, 120, new String[0], null);
    return surface;
  }

  /** A tap "x,y@frame" at a screen point. */
  static String tap(Vector2 p, int frame) {
    return (int) p.x + "," + (int) p.y + "@" + frame;
  }

  /** Where a world point is drawn. */
  static Vector2 project(Vector3 at) {
    return GameUtils.projectPoint(at.x, at.y, at.z);
  }

  /** A tap where a world point is drawn. */
  static String tapAt(Vector3 at, int frame) {
    return tap(project(at), frame);
  }

  /** Drags the park until a world point is drawn near the middle of the screen. */
  static void bringIntoView(GameSurface surface, Vector3 at) throws Exception {
    for (int i = 0; i < 6; i++) {
      Vector2 p = project(at);
      float dx = Math.max(-500, Math.min(500, 400 - p.x));
      float dy = Math.max(-250, Math.min(250, 240 - p.y));
      if (Math.abs(dx) < 150 && Math.abs(dy) < 100) {
        return;
      }
      StartGame.drag(surface, 400 - dx / 2, 240 - dy / 2, 400 + dx / 2, 240 + dy / 2);
    }
  }

  private static void touch(GameSurface surface, int action, float[] x, float[] y) {
    touch(surface, action, 0, x, y);
  }

  /** A touch event of the pointers firstId, firstId + 1, ... at the given points. */
  private static void touch(GameSurface surface, int action, int firstId, float[] x, float[] y) {
    MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[x.length];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[x.length];
    for (int i = 0; i < x.length; i++) {
      props[i] = new MotionEvent.PointerProperties();
      props[i].id = firstId + i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = x[i];
      coords[i].y = y[i];
    }
    long now = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(now, now, action, x.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    surface.onTouchEvent(e);
    e.recycle();
  }

  /** Two fingers from gap1 to gap2 apart, horizontally about the screen's centre, over 20 frames. */
  static void pinch(GameSurface surface, float gap1, float gap2) throws Exception {
    touch(surface, MotionEvent.ACTION_DOWN, new float[] { 400 - gap1 / 2 }, new float[] { 240 });
    touch(surface, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
        new float[] { 400 - gap1 / 2, 400 + gap1 / 2 }, new float[] { 240, 240 });
    StartGame.play(surface, 2, new String[0], null);
    for (int i = 1; i <= 20; i++) {
      float gap = gap1 + (gap2 - gap1) * i / 20;
      touch(surface, MotionEvent.ACTION_MOVE, new float[] { 400 - gap / 2, 400 + gap / 2 }, new float[] { 240, 240 });
      StartGame.play(surface, 1, new String[0], null);
    }
    touch(surface, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
        new float[] { 400 - gap2 / 2, 400 + gap2 / 2 }, new float[] { 240, 240 });
    touch(surface, MotionEvent.ACTION_UP, new float[] { 400 - gap2 / 2 }, new float[] { 240 });
    StartGame.play(surface, 60, new String[0], null);
  }

  @Test
  public void tapsOpenWhatIsUnderThemAndPinchZooms() throws Exception {
    // territory 1 is open: its statue plot waits for a statue
    GameSurface surface = launchLevel5Park("themeslot/1/");
    dk.torlatro.skeleton.quest.building.Building ride = StateInGame.getRide(0);
    // bring the rides into view, collect the waiting payout, open the ride, close it; its plot
    // stays occupied (no free plot more)
    StartGame.drag(surface, 400, 150, 400, 330);
    int freePlots = Obstacle.activeCount;
    StartGame.play(surface, 20, new String[] { BuildingsTest.tapIcon(ride, 5) }, null);
    assertEquals(4, ride.getState());
    StartGame.play(surface, 100, new String[] { tapAt(ride.getModel().getPosition(), 0) }, null);
    assertEquals(13, StateInGame.getCurrentState());
    StartGame.play(surface, 100, new String[] { "782,40@10" }, null);
    assertEquals(1, StateInGame.getCurrentState());
    // the second tap opens the ride again, not the build menu of the plot under it (the panel
    // opens in park play, so a payout due again meanwhile on a slow machine is taken first)
    if (ride.isReady()) {
      StartGame.play(surface, 20, new String[] { BuildingsTest.tapIcon(ride, 5) }, null);
    }
    StartGame.play(surface, 100, new String[] { tapAt(ride.getModel().getPosition(), 0) }, null);
    assertEquals(13, StateInGame.getCurrentState());
    StartGame.play(surface, 100, new String[] { "782,40@10" }, null);
    assertEquals(1, StateInGame.getCurrentState());
    assertEquals(freePlots, Obstacle.activeCount);
    // closed, the ride's panel no longer lets the park's payouts be collected from other menus
    assertFalse(StatueController.active);

    // a short two-finger touch whose first finger, over the ride, lifts first is no tap on the ride
    Vector2 at = project(ride.getModel().getPosition());
    float[] xs = { at.x, 120 }, ys = { at.y, 300 };
    touch(surface, MotionEvent.ACTION_DOWN, new float[] { at.x }, new float[] { at.y });
    touch(surface, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, xs, ys);
    StartGame.play(surface, 2, new String[0], null);
    touch(surface, MotionEvent.ACTION_POINTER_UP, xs, ys);
    StartGame.play(surface, 2, new String[0], null);
    touch(surface, MotionEvent.ACTION_UP, 1, new float[] { 120 }, new float[] { 300 });
    StartGame.play(surface, 60, new String[0], null);
    assertEquals(1, StateInGame.getCurrentState());

    // bare ground stays park play; pinching in zooms out, spreading zooms back in
    StartGame.play(surface, 60, new String[] { "120,300@10" }, null);
    assertEquals(1, StateInGame.getCurrentState());
    pinch(surface, 400, 100);
    assertEquals(900, CameraController.zoom, 1);
    pinch(surface, 100, 400);
    assertEquals(500, CameraController.zoom, 1);

    // the statue plot of the open territory opens its statue menu
    bringIntoView(surface, GameMap.findThemeSlotById(1).getCenterPoint());
    StartGame.play(surface, 60, new String[] { tapAt(GameMap.findThemeSlotById(1).getCenterPoint(), 10) }, null);
    assertEquals(12, StateInGame.getCurrentState());
  }
}
