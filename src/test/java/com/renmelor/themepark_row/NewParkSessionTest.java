package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.building.Building;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.widget.Sprite;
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
    // the frontend's start read the server's version (the stand-in's 1.0.1) and keeps its last part
    assertEquals(1, GameConfig.score);
    assertEquals(800, Canvas2.getLastFrame().getWidth());
    assertEquals(1, StateInGame.getRideCount());
    // the build menu's capacity icon (sprite 310) is its whole frame at this screen size
    Sprite capacity = Sprite.forImage(310);
    assertEquals(Dimens.cellSizeD, capacity.getWidth());
    assertEquals(Dimens.keyHeightB, capacity.getHeight());
    assertEquals(300, LevelManager.getCash(true));
    // once built, tap the done icon, close the quest-complete, level-up and next-quest dialogs,
    // wait for the payout (state 18, 10 s after the tap) and collect it
    Building ride = StateInGame.getRide(0);
    assertTrue(StartGame.playUntil(surface, 2000, () -> StartGame.built(ride)));
    StartGame.play(surface, 440, new String[] { "416,193@0", "756,276@100", "655,263@240", "756,266@340" }, null);
    assertTrue(StartGame.playUntil(surface, 3000, () -> ride.getState() == 18));
    long cash = LevelManager.getCash(true);
    StartGame.play(surface, 100, new String[] { "416,193@20" }, null);
    assertTrue(ride.getState() != 18);
    // the collected 52 (50 at the 1.04 of a one-ride park, graded B-) land in the cash counter
    // (the coins rest 10 s first)
    assertTrue(StartGame.playUntil(surface, 3000, () -> LevelManager.getCash(true) >= cash + 52));
  }
}
