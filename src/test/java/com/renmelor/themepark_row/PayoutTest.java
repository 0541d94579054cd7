package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.building.StaffBuilding;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.GameMap;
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

/** A level-6 player restocks the Burger Stand, then hires the Bear Mascot and pays its wages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PayoutTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  @Test
  public void shopRestockedAndStaffPaid() throws Exception {
    GameSurface surface = ParkViewTest.launchLevel5Park("xpprogress/1400/themeuser/");
    Building shop = StateInGame.getShop(0);
    // the shop waits for its restock (one before each payout): 10 to restock, 20 back for it
    assertEquals(17, shop.getState());
    StartGame.drag(surface, 400, 150, 400, 330);
    long cash = LevelManager.getCash(true);
    StartGame.play(surface, 20, new String[] { BuildingsTest.tapIcon(shop, 10) }, null);
    assertEquals(4, shop.getState());
    // the reward's coins land
    long restocked = cash;
    BuildingsTest.playUntil(surface, () -> LevelManager.getCash(true) == restocked + 10, 900);
    assertEquals(cash + 10, LevelManager.getCash(true));

    // the free plot's build menu, its staff tab, the Bear Mascot for 300; its crew's done icon
    ParkViewTest.bringIntoView(surface, GameMap.findRideSlotById(2).getCenterPoint());
    StartGame.play(surface, 100, new String[] { ParkViewTest.tapAt(GameMap.findRideSlotById(2).getCenterPoint(), 10) }, null);
    StartGame.play(surface, 200, new String[] { "103,433@10", "780,308@100" }, null);
    StaffBuilding mascot = StateInGame.getPerson(0);
    StartGame.play(surface, 400, new String[0], null);
    StartGame.play(surface, 60, new String[] { BuildingsTest.tapIcon(mascot, 10) }, null);
    BuildingsTest.playUntil(surface, () -> mascot.getState() == 4, 300);
    assertEquals(4, mascot.getState());

    // two minutes on (the park's clock at eight times), the mascot's wages are due; pay them
    Main.timeScale = 8;
    BuildingsTest.playUntil(surface, () -> mascot.getState() == 18, 6000);
    Main.timeScale = 1;
    cash = LevelManager.getCash(true);
    StartGame.play(surface, 60, new String[] { BuildingsTest.tapIcon(mascot, 10) }, null);
    assertEquals(4, mascot.getState());
    assertEquals(cash - 20, LevelManager.getCash(true));
  }
}
