package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.element.GameState;
import dk.torlatro.skeleton.element.MapView;
import dk.torlatro.skeleton.element.SpriteHolder;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.building.Building;
import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The HUD's map button: the park's map, scrolled by a drag, left by a double tap that moves the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ParkMapTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  /** The open map's overlays, one a building (the map keeps them to itself). */
  private static ObjectList overlays() throws Exception {
    Field f = MapView.class.getDeclaredField("overlays");
    f.setAccessible(true);
    return (ObjectList) f.get(GameState.activeScene);
  }

  /** The buildings that the open map shows with an overlay. */
  private static Set<Object> mapBuildings() throws Exception {
    ObjectList overlays = overlays();
    Set<Object> owners = new HashSet<Object>();
    for (int i = 0; i < overlays.size(); i++) {
      owners.add(((SpriteHolder) overlays.get(i)).owner);
    }
    assertEquals(overlays.size(), owners.size());
    return owners;
  }

  /** A tap on the overlay the map shows for a building (a payout's icon, drawn half size). */
  private static String tapOverlay(Object building, int frame) throws Exception {
    ObjectList overlays = overlays();
    for (int i = 0; i < overlays.size(); i++) {
      SpriteHolder overlay = (SpriteHolder) overlays.get(i);
      if (overlay.owner == building) {
        return (overlay.view.getAbsoluteX() + 8) + "," + (overlay.view.getAbsoluteY() + 8) + "@" + frame;
      }
    }
    throw new AssertionError("no overlay");
  }

  @Test
  public void mapShowsTheParkScrollsAndMovesTheCamera() throws Exception {
    // the Merry-Go-Round and the Burger Stand are built, their payouts due
    GameSurface surface = ParkViewTest.launchLevel5Park();
    Building ride = StateInGame.getRide(0);

    // the map button: the map shows the buildings over the park
    StartGame.play(surface, 30, new String[] { "36,356@0" }, null);
    assertEquals(3, StateInGame.getCurrentState());
    Set<Object> shown = mapBuildings();
    assertTrue(shown.contains(ride));
    assertTrue(shown.contains(StateInGame.getShop(0)));

    // a tap on the ride's payout icon on the map: the park comes back, the camera on the ride
    StartGame.play(surface, 30, new String[] { tapOverlay(ride, 0) }, null);
    assertEquals(1, StateInGame.getCurrentState());
    assertEquals(ride.getModel().getPosition().x, StateInGame.engine.getView().x, 1);
    assertEquals(ride.getModel().getPosition().y, StateInGame.engine.getView().y, 1);

    // taps on buildings work again: collect the payout, open the ride's panel
    StartGame.play(surface, 20, new String[] { BuildingsTest.tapIcon(ride, 5) }, null);
    StartGame.play(surface, 100, new String[] { ParkViewTest.tapAt(ride.getModel().getPosition(), 0) }, null);
    assertEquals(13, StateInGame.getCurrentState());
    StartGame.play(surface, 100, new String[] { "782,40@10" }, null);
    assertEquals(1, StateInGame.getCurrentState());

    // opened again, the map shows the park as it is now, each building once
    StartGame.play(surface, 30, new String[] { "36,356@0" }, null);
    assertEquals(3, StateInGame.getCurrentState());
    assertEquals(shown, mapBuildings());

    // a drag scrolls the map, the park's camera stays
    Vector3 camera = new Vector3(StateInGame.engine.getView());
    float scroll = GameState.activeScene.scrollX;
    StartGame.drag(surface, 600, 240, 300, 240);
    assertNotEquals(scroll, GameState.activeScene.scrollX, 50);
    assertEquals(3, StateInGame.getCurrentState());
    assertEquals(camera.x, StateInGame.engine.getView().x, 0.5f);

    // a double tap right of the middle, on the park east of the camera: the park comes back with
    // the camera moved there
    StartGame.play(surface, 30, new String[] { "600,240@0", "600,240@5" }, null);
    assertEquals(1, StateInGame.getCurrentState());
    assertTrue(StateInGame.engine.getView().x > camera.x + 500);
  }
}
