package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.quest.LevelManager;
import gameserver.GameServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The cash collector's shift ends and she rests, overtime sends her back to work, and after ten
 * minutes away the player sees what she collected and restocked while her shift goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HelperShiftTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  /** The stand-in server's answer to a path, posting the form when one is given. */
  private static String call(int port, String path, String form) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
    if (form != null) {
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream()) {
        out.write(form.getBytes("UTF-8"));
      }
    }
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), "UTF-8");
    }
  }

  @Test
  public void shiftRestOvertimeAndTimeAway() throws Exception {
    int port = GameServer.start(0);
    // a level-10 park (as in HelperHireTest) with a Merry-Go-Round and a Burger Stand running
    for (String path : new String[] { "startgame/", "setparkoffice/-1,-1,-1,-1,-1,/themeuser/", "xpprogress/15750/themeuser/", "cash/2000/themeuser/" }) {
      call(port, path, null);
    }
    call(port, "build/start/worldinstance/7/", "slotID=0&instanceType=3&entityID=ride_merrygoround");
    call(port, "build/complete/worldinstance/7/", "");
    call(port, "build/start/worldinstance/8/", "slotID=1&instanceType=4&entityID=shop_burgerstand");
    call(port, "build/complete/worldinstance/8/", "");
    GameSurface surface = StartGame.launch(port);
    // close the quest dialogs, the territory's, the ride quest's completion, the Burger Stand's
    // quest and its completion, then the tutorial's image and the advisor's line
    StartGame.play(surface, 660, new String[] { "756,266@120", "656,262@180", "740,318@240", "740,318@300", "740,318@380", "740,440@480", "511,60@560" }, null);
    // hire the cash collector from the time box
    StartGame.play(surface, 180, new String[] { "258,114@10", "780,308@100" }, null);
    assertTrue(HandymanManager.isSessionActive());

    // her hour passes: the shift ends and she rests for the catalogue's hour, in milliseconds
    StateInGame.offsetTimers(HandymanManager.getActiveHandyman().getRemaining());
    StartGame.play(surface, 10, new String[0], null);
    assertFalse(HandymanManager.isSessionActive());
    assertTrue(HandymanManager.getSlotDuration(0) > 3500000);
    // the helpers' menu finds her resting (the server says so); overtime sends her back to work,
    // for her overtime price of 250
    StartGame.play(surface, 100, new String[] { "258,114@10" }, null);
    assertTrue(HandymanManager.isSlotOccupied(0));
    long rested = LevelManager.getCash(true);
    StartGame.play(surface, 100, new String[] { "780,308@10" }, null);
    assertTrue(HandymanManager.isSessionActive());
    assertEquals(rested - 250, LevelManager.getCash(true));
    assertFalse(HandymanManager.isSlotOccupied(0));
    assertTrue(call(port, "alluserhiredhandymans/1/userhiredhandyman/", null).contains("\"status\":\"1\""));

    // ten minutes away, the Burger Stand waiting for its restock: the game measures them on the
    // wall clock it kept when it went away; the server charged what the game did
    assertEquals(17, StateInGame.getShop(0).getState());
    StartGame.controller.pause().stop();
    Matcher cash = Pattern.compile("\"cash\":\"(\\d+)\"").matcher(call(port, "themeuser/", null));
    assertTrue(cash.find());
    assertEquals(LevelManager.getCash(true), Long.parseLong(cash.group(1)));
    Main.backgroundTime -= 600000;
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
    StartGame.controller.restart().start().resume();
    // the park reloads; she collected the ride's waiting payout (50, at the 1.10 of a park with
    // a ride and a shop, graded A+) and restocked the Burger Stand (10 to restock, 20 back), as
    // the server did: the summary shows it, and her shift goes on
    long collected = Long.parseLong(cash.group(1)) + 55 + 10;
    StartGame.playUntil(surface, 1000, () -> DialogManager.hasDialogs() && LevelManager.getCash(true) == collected);
    assertTrue(DialogManager.hasDialogs());
    assertEquals(collected, LevelManager.getCash(true));
    assertTrue(call(port, "themeuser/", null).contains("\"cash\":\"" + collected + "\""));
    // the restored tutorial's advisor line goes first
    StartGame.play(surface, 90, new String[] { "511,60@0", "656,256@60" }, null);
    assertFalse(DialogManager.hasDialogs());
    assertTrue(HandymanManager.isSessionActive());
    assertTrue(HandymanManager.getActiveHandyman().getRemaining() > 3500000);
  }
}
