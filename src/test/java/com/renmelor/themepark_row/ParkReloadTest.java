package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.engine.math.Vector3;
import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.LevelManager;
import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** A new player builds and collects, then buys an office part; each reload brings back the same park and money. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ParkReloadTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  /**
   * Plays until the game's cash counter has caught up and the server holds the cash and tickets
   * the game shows.
   */
  private static void settle(GameSurface surface) throws Exception {
    String held;
    int waited = 0;
    do {
      StartGame.play(surface, 60, new String[0], null);
      held = "\"cash\":\"" + LevelManager.getCash(true) + "\",\"superTickets\":\"" + LevelManager.getTickets(true) + "\"";
    } while ((LevelManager.getCash(false) != LevelManager.getCash(true) || !StartGame.document("themeuser/").contains(held)) && ++waited < 15);
    assertTrue(StartGame.document("themeuser/").contains(held));
  }

  @Test
  public void reloadBringsBackWhatWasPlayed() throws Exception {
    int port = GameServer.start(0);
    GameSurface surface = StartGame.launch(port);
    // the start command's script: the tutorial's first steps, build the Merry-Go-Round, tap it
    // done, close the quest dialogs, collect its payout
    // (each once the ride is built and its payout due: the game's timers run on the wall clock)
    StartGame.play(surface, 710, new String[] { "756,266@120", "740,440@200", "511,60@280", "626,196@320", "780,308@370" }, null);
    assertTrue(StartGame.playUntil(surface, 2000, () -> StartGame.built(StateInGame.getRide(0))));
    StartGame.play(surface, 440, new String[] { "416,193@0", "756,276@100", "655,263@240", "756,266@340" }, null);
    assertTrue(StartGame.playUntil(surface, 3000, () -> StateInGame.getRide(0).getState() == 18));
    StartGame.play(surface, 140, new String[] { "416,193@0" }, null);

    // once the coins have landed the server holds what the game shows, and a reload brings it back
    settle(surface);
    long cash = LevelManager.getCash(true);
    int tickets = LevelManager.getTickets(true);
    surface = StartGame.launch(port);
    StartGame.play(surface, 300, new String[0], null);
    assertEquals(cash, LevelManager.getCash(true));
    assertEquals(tickets, LevelManager.getTickets(true));
    assertEquals(1, StateInGame.getRideCount());

    // close "A new park office part is ready" and the advisor's word on the floors; bring the
    // office into view, tap it, pick the office, its ground floor, close "Unlocked!" and buy the
    // Doll House, 200
    StartGame.play(surface, 120, new String[] { "740,260@10", "511,60@70" }, null);
    Vector3 at = GameMap.activeBuild.getModel().getPosition();
    Vector2 office = GameUtils.projectPoint(at.x, at.y, at.z);
    for (int i = 0; i < 2; i++) {
      // the camera moves a little further than the finger
      StartGame.drag(surface, 400, 240, 400 + (400 - office.x) * 0.8f, 240 + (300 - office.y) * 0.8f);
      office = GameUtils.projectPoint(at.x, at.y, at.z);
    }
    StartGame.play(surface, 500, new String[] { (int) office.x + "," + (int) office.y + "@10", "416,455@120", "416,328@200",
      "756,276@320", "780,308@400" }, null);
    assertEquals(cash - 200, LevelManager.getCash(true));
    // the server holds the price paid, and a reload brings the part back bought, on the ground floor
    settle(surface);
    StartGame.play(StartGame.launch(port), 300, new String[0], null);
    assertEquals(cash - 200, LevelManager.getCash(true));
    assertTrue(PartManager.findPart("office_dollhouse").purchased);
    assertEquals(1, GameMap.activeBuild.getSlotValue(2));

    // the Tea Cups' construction skipped on another device: loaded, its builders are done and its
    // done icon's tap finishes it
    ParkViewTest.call(port, "build/start/worldinstance/9", "slotID=1&instanceType=3&entityID=ride_teacups&usingvoucher=true");
    ParkViewTest.call(port, "build/finish/worldinstance/9", null);
    surface = StartGame.launch(port);
    StartGame.play(surface, 300, new String[0], null);
    dk.torlatro.skeleton.quest.building.Building teacups = StateInGame.getRide(1);
    assertTrue(StartGame.playUntil(surface, 600, () -> StartGame.built(teacups)));
    ParkViewTest.bringIntoView(surface, teacups.getModel().getPosition());
    StartGame.play(surface, 20, new String[] { BuildingsTest.tapIcon(teacups, 5) }, null);
    assertTrue(StartGame.playUntil(surface, 600, () -> teacups.getState() == 4));
  }
}
