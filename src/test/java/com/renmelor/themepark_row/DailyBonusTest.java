package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.LevelManager;
import gameserver.GameServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** A returning player who last logged in yesterday is given the second day's bonus and takes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DailyBonusTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  @Test
  public void bonusOfTheDayIsTaken() throws Exception {
    int port = GameServer.start(0);
    long yesterday = System.currentTimeMillis() / 1000 - 86400;
    for (String path : new String[] { "startgame/", "setparkoffice/-1,-1,-1,-1,-1,/themeuser/", "lastlogin/" + yesterday + "/themeuser/" }) {
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
      assertEquals(200, c.getResponseCode());
      c.disconnect();
    }
    GameSurface surface = StartGame.launch(port);
    // close the first quest's dialog and the tutorial's image; the calendar waits under them with
    // the day's 200 held back
    StartGame.play(surface, 300, new String[] { "756,266@120", "740,440@200" }, null);
    assertEquals(18, StateInGame.getCurrentState());
    assertEquals(500, LevelManager.getCash(true));
    // claim it: back to the park, and the cash counts up to what the server already holds
    StartGame.play(surface, 120, new String[] { "340,314@10" }, null);
    assertEquals(1, StateInGame.getCurrentState());
    assertEquals(700, LevelManager.getCash(true));
    try (InputStream in = new URL("http://127.0.0.1:" + port + "/themeuser/").openStream()) {
      assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"cash\":\"700\""));
    }
  }
}
