package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.LevelManager;
import gameserver.GameServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** A player who already has a park: the game loads it from the server instead of starting a new one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ReturningPlayerTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  @Test
  public void savedParkLoadsFromTheServer() throws Exception {
    int port = GameServer.start(0);
    // what an earlier session left on the server: a started park, its office and some earnings
    for (String path : new String[] { "startgame/", "setparkoffice/-1,-1,-1,-1,-1,/themeuser/", "cash/1000/themeuser/" }) {
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
      assertEquals(200, c.getResponseCode());
      c.disconnect();
    }
    StartGame.play(StartGame.launch(port), 300, new String[0], null);
    assertFalse(StateInGame.newGame);
    assertEquals(1500, LevelManager.getCash(true));
  }
}
