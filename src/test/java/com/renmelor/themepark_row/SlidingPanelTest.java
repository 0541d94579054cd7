package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.quest.LevelManager;
import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Options, then sound: the sound panel slides up with its buttons on the screen, where they answer taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SlidingPanelTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  @Test
  public void soundPanelButtonsAnswerOnScreen() throws Exception {
    GameSurface surface = StartGame.launch();
    // close the first quest, the tutorial's image and the advisor's line, then the HUD's options
    // button and the options bar's sound button
    StartGame.play(surface, 560, new String[] { "756,266@120", "740,440@200", "511,60@280", "37,440@360", "343,396@460" }, null);
    assertEquals(2, ScreenManager.getView(15).getState());
    int sound = LevelManager.soundVolume;
    // a new player's sound lies on one of the panel's steps of 51, so its icon shows the level it plays at
    assertEquals(0, sound % 51);
    // the sound button, in the panel's row 50 px above the screen's bottom, steps the sound
    StartGame.play(surface, 60, new String[] { "204,430@10" }, null);
    assertEquals(sound + 51 > 255 ? 0 : sound + 51, LevelManager.soundVolume);
    // the close button at the panel's top right goes back to the options bar
    StartGame.play(surface, 100, new String[] { "772,422@10" }, null);
    assertEquals(0, ScreenManager.getView(15).getState());
    assertEquals(2, ScreenManager.getView(3).getState());
  }
}
