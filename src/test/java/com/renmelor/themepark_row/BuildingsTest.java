package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.building.Territory;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.building.Building;
import gameserver.GameServer;

import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** A level-5 player upgrades a ride and skips the upgrade, swaps the ride with a shop, and re-themes a statue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BuildingsTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  /** Runs frames until the condition holds, at most max. */
  static void playUntil(GameSurface surface, BooleanSupplier condition, int max) throws Exception {
    for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
      StartGame.play(surface, 1, new String[0], null);
    }
  }

  /** A tap on the icon a building shows over itself (payout, countdown, move confirmation). */
  static String tapIcon(Building b, int frame) {
    Vector2 icon = b.getScreenPosition();
    return ParkViewTest.tap(new Vector2(icon.x + 16, icon.y + 16), frame);
  }

  @Test
  public void upgradeSkipSwapAndStatueTheme() throws Exception {
    GameSurface surface = ParkViewTest.launchLevel5Park("themeslot/1/");
    Building ride = StateInGame.getRide(0);
    Building shop = StateInGame.getShop(0);
    StartGame.drag(surface, 400, 150, 400, 330);
    // the building timers are held (as the tutorial holds them) while the ride's panel is used,
    // so no payout comes due meanwhile on a slow machine (the panel opens in park play)
    StateInGame.setEnabled(true);
    // collect the waiting payout and open the ride; its upgrade button (cost 500), then confirm
    StartGame.play(surface, 40, new String[] { tapIcon(ride, 10) }, null);
    StartGame.play(surface, 180, new String[] { ParkViewTest.tapAt(ride.getModel().getPosition(), 10) }, null);
    long cash = LevelManager.getCash(true);
    int tickets = LevelManager.getTickets(true);
    StartGame.play(surface, 40, new String[] { "656,448@10", "656,262@30" }, null);
    assertEquals(3, ride.getState());
    assertEquals(cash - 500, LevelManager.getCash(true));
    // the running upgrade's countdown, then "finish now for 1 ticket?" (the upgrade is still
    // running on any machine)
    StartGame.play(surface, 40, new String[0], null);
    StartGame.play(surface, 40, new String[] { tapIcon(ride, 0), "656,262@20" }, null);
    StateInGame.setEnabled(false);
    assertEquals(tickets - 1, LevelManager.getTickets(true));
    assertEquals(1, ride.getLevel());
    playUntil(surface, () -> ride.getState() == 4, 1000);
    assertEquals(4, ride.getState());

    // open the ride and its move button; take the shop's payout, then drag the ride onto the
    // shop's plot and confirm the swap (the timers held again)
    StateInGame.setEnabled(true);
    StartGame.play(surface, 180, new String[] { ParkViewTest.tapAt(ride.getModel().getPosition(), 10) }, null);
    StartGame.play(surface, 120, new String[] { "782,84@10" }, null);
    assertEquals(20, StateInGame.getCurrentState());
    StartGame.play(surface, 20, new String[] { tapIcon(shop, 5) }, null);
    Vector2 from = ParkViewTest.project(ride.getModel().getPosition());
    Vector2 to = ParkViewTest.project(shop.getModel().getPosition());
    StartGame.drag(surface, from.x, from.y, to.x, to.y);
    StartGame.play(surface, 60, new String[] { tapIcon(ride, 10) }, null);
    assertEquals(1, StateInGame.getCurrentState());
    assertEquals(1, ride.queuePos);
    assertEquals(0, shop.queuePos);
    assertEquals(4, ride.getState());
    assertNull(Building.movingBuilding);
    StateInGame.setEnabled(false);
    // the server swapped them too
    StartGame.play(surface, 30, new String[0], null);
    try (InputStream in = new URL(System.getProperty("themepark.server") + "fullpark/").openStream()) {
      String park = new String(in.readAllBytes(), "UTF-8");
      assertTrue(park.contains("\"localId\":\"" + ride.getId() + "\",\"slotId\":\"1\""));
      assertTrue(park.contains("\"localId\":\"" + shop.getId() + "\",\"slotId\":\"0\""));
    }

    // buy the statue on territory 1's plot, open it, change its theme to the other statue
    Territory territory = GameMap.findThemeSlotById(1);
    ParkViewTest.bringIntoView(surface, territory.getCenterPoint());
    StartGame.play(surface, 100, new String[] { ParkViewTest.tapAt(territory.getCenterPoint(), 10) }, null);
    StartGame.play(surface, 200, new String[] { "780,308@10" }, null);
    assertTrue(territory.isOccupied());
    assertEquals(377, territory.getOwner().config.id);
    StartGame.play(surface, 200, new String[] { ParkViewTest.tapAt(territory.getOwner().getModel().getPosition(), 10) }, null);
    StartGame.play(surface, 100, new String[] { "654,456@10" }, null);
    assertEquals(17, StateInGame.getCurrentState());
    StartGame.play(surface, 200, new String[] { "780,308@10" }, null);
    assertEquals(382, territory.getOwner().config.id);
    assertEquals(1, StateInGame.getCurrentState());
  }
}
