package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.d.c.screens.SlidingPanel;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.widget.Carousel;
import gameserver.GameServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The park office of a level-3 player: the floor that opened, its part bought, the ready-quest list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ParkOfficeTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  @Test
  public void openedFloorTakesAPartInOneTapAndTheReadyListShowsItsQuests() throws Exception {
    int port = GameServer.start(0);
    // an earlier session's park at level 3 after the tutorial: the first quest done, the office
    // unlocked with its floors still shut and their quests started
    for (String path : new String[] { "startgame/", "xpprogress/350/themeuser/", "setstate/1/to/3/quest/", "unlock/parkoffice/themeuser/",
        "setparkoffice/-2,-2,-2,-2,-2,/themeuser/", "start/127,128,129,130,131/quest/" }) {
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
      assertEquals(200, c.getResponseCode());
      c.disconnect();
    }
    GameSurface surface = StartGame.launch(port);
    // the ground floor's quest (level 3) is done: close the next quest's dialog and "A new park
    // office part is ready"
    StartGame.play(surface, 240, new String[] { "756,266@120", "756,276@180" }, null);
    assertEquals("-2,-2,-1,-2,-2,", GameMap.activeBuild.stateString());

    // pan east to the office, tap it and open the ready-quest list
    StartGame.drag(surface, 700, 300, 300, 300);
    StartGame.play(surface, 120, new String[] { "620,300@10", "574,455@70" }, null);
    Field list = SlidingPanel.class.getDeclaredField("selectedItem");
    list.setAccessible(true);
    assertEquals(2, ((Carousel) list.get(ScreenManager.getView(10))).getItemCount());

    // back to the office menu, the floors, the ground floor; close "Unlocked!" and buy its part
    StartGame.play(surface, 300, new String[] { "786,133@10", "416,455@70", "416,328@130", "756,276@200" }, null);
    assertEquals(15, StateInGame.getCurrentState());
    StartGame.play(surface, 60, new String[] { "780,308@10" }, null);
    assertEquals(16, StateInGame.getCurrentState());
    assertEquals("-2,-2,1,-2,-2,", GameMap.activeBuild.stateString());
    assertEquals(300, LevelManager.getCash(true));
    try (InputStream in = new URL("http://127.0.0.1:" + port + "/themeuser/").openStream()) {
      assertTrue(new String(in.readAllBytes(), "UTF-8").contains("-2,-2,1,-2,-2,"));
    }
  }
}
