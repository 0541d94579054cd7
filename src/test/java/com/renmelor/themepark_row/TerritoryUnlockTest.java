package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.quest.GameMap;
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

/** A returning player unlocks the territory beyond the east gate early, for tickets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TerritoryUnlockTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  @Test
  public void gateTapUnlocksTheTerritoryEarlyForItsTickets() throws Exception {
    int port = GameServer.start(0);
    // an earlier session's park with 25 tickets; the stand-in prices territory 2 at 20
    for (String path : new String[] { "startgame/", "setparkoffice/-1,-1,-1,-1,-1,/themeuser/", "supertickets/20/themeuser/" }) {
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
      assertEquals(200, c.getResponseCode());
      c.disconnect();
    }
    GameSurface surface = StartGame.launch(port);
    // close the two quest dialogs, the tutorial's image and the advisor's line, then pan east until
    // the gate to territory 2 is in view
    StartGame.play(surface, 420, new String[] { "756,266@120", "756,266@180", "740,440@260", "511,60@340" }, null);
    StartGame.drag(surface, 780, 240, 20, 240);
    StartGame.drag(surface, 600, 240, 300, 240);
    assertFalse(GameMap.findThemeSlotById(2).isAvailable());
    // tap the gate, go on from its quest to the early offer, accept it
    StartGame.play(surface, 240, new String[] { "580,250@10", "656,262@100", "656,262@180" }, null);
    assertTrue(GameMap.findThemeSlotById(2).isAvailable());
    assertFalse(GameMap.findThemeSlotById(1).isAvailable());
    assertEquals(5, LevelManager.getTickets(true));
    try (InputStream in = new URL("http://127.0.0.1:" + port + "/fullpark/").openStream()) {
      assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"isThemeSlot\":\"1\",\"isTaken\":\"0\",\"localSlotId\":\"2\""));
    }
    try (InputStream in = new URL("http://127.0.0.1:" + port + "/themeuser/").openStream()) {
      assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"superTickets\":\"5\""));
    }
  }
}
