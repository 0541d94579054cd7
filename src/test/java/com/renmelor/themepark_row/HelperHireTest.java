package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.quest.HandymanManager;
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

/** A level-10 player hires the cash collector from the helpers menu and her shift starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HelperHireTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  @Test
  public void hiredHelperStartsHerShift() throws Exception {
    int port = GameServer.start(0);
    // an earlier session's park at level 10, where the server's helper feature switches on
    for (String path : new String[] { "startgame/", "setparkoffice/-1,-1,-1,-1,-1,/themeuser/", "xpprogress/15750/themeuser/" }) {
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
      assertEquals(200, c.getResponseCode());
      c.disconnect();
    }
    GameSurface surface = StartGame.launch(port);
    // close the quest dialogs and the territory level 10 opened, then the tutorial's image and the
    // advisor's line
    StartGame.play(surface, 480, new String[] { "756,266@120", "656,262@180", "756,266@240", "740,440@320", "511,60@400" }, null);
    assertTrue(HandymanManager.isFeatureActive());
    assertFalse(HandymanManager.isSessionActive());
    // the helpers' time box under the HUD opens their menu; hire the first, the cash collector
    StartGame.play(surface, 180, new String[] { "258,114@10", "780,308@100" }, null);
    assertTrue(HandymanManager.isSessionActive());
    assertEquals(0, HandymanManager.getActiveHandyman().type);
    assertTrue(HandymanManager.getActiveHandyman().getRemaining() > 3500000);
    assertEquals(0, LevelManager.getCash(true));
    try (InputStream in = new URL("http://127.0.0.1:" + port + "/alluserhiredhandymans/1/userhiredhandyman/").openStream()) {
      assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"status\":\"1\",\"entityLocalId\":\"1\""));
    }
    try (InputStream in = new URL("http://127.0.0.1:" + port + "/themeuser/").openStream()) {
      assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"cash\":\"0\""));
    }
  }
}
