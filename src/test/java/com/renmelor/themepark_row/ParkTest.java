package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.movement.TiledEntity;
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

/** Guests walk a level-5 park, ride, get sick on the Tea Cups, and the mess is cleaned up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ParkTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  /** A sick guest's mess (a type-11 tile) on the map, or null. */
  private static TiledEntity mess() {
    for (int x = 0; x < GameMap.mapWidth; x++) {
      for (int y = 0; y < GameMap.mapHeight; y++) {
        TiledEntity mess = GameMap.findSlot(x, y, 11, true);
        if (mess != null) {
          return mess;
        }
      }
    }
    return null;
  }

  @Test
  public void guestsWalkRideGetSickAndTheMessIsCleaned() throws Exception {
    // the Tea Cups, whose guests get sick, on plot 2 beside the Merry-Go-Round, upgraded twice
    // (a guest more a level)
    GameSurface surface = ParkViewTest.launchLevel5Park(
        "build/start/worldinstance/3 slotID=2&instanceType=3&entityID=ride_teacups", "build/complete/worldinstance/3",
        "upgrade/start/worldinstance/3", "upgrade/complete/worldinstance/3", "upgrade/start/worldinstance/3", "upgrade/complete/worldinstance/3");
    // the guests the rides serve walk the paths: one for the Merry-Go-Round, three for the Tea Cups
    int guests = 0;
    for (int i = 0; i < StateInGame.guests.length; i++) {
      guests += StateInGame.guests[i] != null ? 1 : 0;
    }
    assertEquals(4, guests);
    // the grade weighs the rides' categories (1.25 and 2.5) against the one shop's (1.25): B+
    assertEquals(3, LevelManager.levelBracket);
    Vector2 at = new Vector2(StateInGame.guests[0].getAnchor());
    StartGame.play(surface, 60, new String[0], null);
    assertTrue(at.x != StateInGame.guests[0].getAnchor().x || at.y != StateInGame.guests[0].getAnchor().y);

    // the park's clock runs eight times as fast from here (Main.timeScale)
    Main.timeScale = 8;
    // the player takes each payout as it comes and repairs a ride that breaks down, so the rides
    // keep taking guests, until a guest who rode the Tea Cups is sick on the path
    for (int i = 0; i < 9000 && mess() == null; i++) {
      for (int r = 0; r < StateInGame.getRideCount(); r++) {
        if (StateInGame.getRide(r).isReady()) {
          StateInGame.getRide(r).trigger();
        }
        StateInGame.getRide(r).activateSpin();
      }
      StartGame.play(surface, 1, new String[0], null);
    }
    TiledEntity mess = mess();
    assertTrue(mess != null);
    // the payouts' coins land, then the mess is cleaned up within a minute and pays its reward
    // (other guests who rode may be sick meanwhile)
    StartGame.play(surface, 300, new String[0], null);
    long cash = LevelManager.getCash(true);
    BuildingsTest.playUntil(surface, () -> GameMap.findSlot(mess.tileX, mess.tileY, 11, true) != mess, 6000);
    assertTrue(GameMap.findSlot(mess.tileX, mess.tileY, 11, true) != mess);
    StartGame.play(surface, 300, new String[0], null);
    assertTrue(LevelManager.getCash(true) >= cash + 5);
  }
}
