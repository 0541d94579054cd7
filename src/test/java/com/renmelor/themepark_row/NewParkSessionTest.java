package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.LevelManager;
import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** A new player's session from the launcher: sign-in, a new park, a first ride built and collected from. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NewParkSessionTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  @Test
  public void newPlayerBuildsARideAndCollectsFromIt() throws Exception {
    GameSurface surface = StartGame.launch();
    // close the first quest, the tutorial's image and the advisor's line, tap the plot, build; the
    // ride takes 5 s to build
    StartGame.play(surface, 710, new String[] { "756,266@120", "740,440@200", "511,60@280", "626,196@320", "780,308@370" }, null);
    // signed in with the device account (3)
    assertEquals(3, PMiPSP.getAccountState());
    assertEquals(800, Canvas2.getLastFrame().getWidth());
    assertEquals(1, StateInGame.getRideCount());
    assertEquals(300, LevelManager.getSavedTime(true));
    // tap the done icon, close the quest-complete, level-up and next-quest dialogs, wait for the
    // payout (state 18) and collect it
    StartGame.play(surface, 780, new String[] { "416,193@60", "756,276@160", "655,263@300", "756,266@400" }, null);
    assertEquals(18, StateInGame.getRide(0).getState());
    long cash = LevelManager.getSavedTime(true);
    StartGame.play(surface, 100, new String[] { "416,193@20" }, null);
    assertTrue(StateInGame.getRide(0).getState() != 18);
    // the coins land in the cash counter
    StartGame.play(surface, 600, new String[0], null);
    assertTrue(LevelManager.getSavedTime(true) > cash);
  }
}
