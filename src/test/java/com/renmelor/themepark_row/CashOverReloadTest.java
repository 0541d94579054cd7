package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.building.Building;
import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The player collects and leaves while the cash still counts up; back after more than a minute, the park reloads with the cash the server holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CashOverReloadTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  @Test
  public void cashCountingUpIsCountedOnceOverAReload() throws Exception {
    GameSurface surface = ParkViewTest.launchLevel5Park();
    Building ride = StateInGame.getRide(0);
    // collect the ride's waiting payout; leave once its first coins have landed and the cash
    // counts up: the server holds the whole payout
    StartGame.drag(surface, 400, 150, 400, 330);
    StartGame.play(surface, 4, new String[] { BuildingsTest.tapIcon(ride, 0) }, null);
    assertTrue(StartGame.playUntil(surface, 2000, () -> LevelManager.getCash(true) > LevelManager.getCash(false)));
    StartGame.controller.pause().stop();
    String held = StartGame.document("themeuser/");
    // back 70 s later, the park reloads from the server and its cash is counted once
    Main.backgroundTime -= 70000;
    StartGame.controller.restart().start().resume();
    assertTrue(StartGame.playUntil(surface, 1500, () -> StateInGame.getRideCount() > 0 && StateInGame.getRide(0) != ride
      && LevelManager.getCash(false) == LevelManager.getCash(true)));
    assertTrue(held.contains("\"cash\":\"" + LevelManager.getCash(true) + "\""));
  }
}
