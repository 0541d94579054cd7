package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.dailybonus.DailyBonusManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.script.ScriptManager;
import dk.torlatro.util.StringTable;
import gameserver.GameServer;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The first quest's tutorial: its image, the advisor, the park office it unlocks and its arrows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TutorialTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  @Test
  public void tutorialShowsItsImageUnlocksTheOfficeAndPointsTheWayIn() throws Exception {
    GameSurface surface = StartGame.launch();
    // close the first quest's dialog: the tutorial's image (sub-state 19); the office is locked,
    // and the new park's office started its floor quests
    StartGame.play(surface, 200, new String[] { "756,266@120" }, null);
    assertEquals(19, StateInGame.getCurrentState());
    assertFalse(LevelManager.secondaryFlag);
    assertEquals(1, QuestManager.findQuestById(127).getState());

    // close the image: the office is unlocked (the server too) and the advisor says to tap it
    StartGame.play(surface, 80, new String[] { "740,440@0" }, null);
    assertEquals(1, StateInGame.getCurrentState());
    assertTrue(LevelManager.secondaryFlag);
    assertEquals(StringTable.lookup(655360), DailyBonusManager.currentBonus.getText());
    try (InputStream in = new URL(System.getProperty("themepark.server") + "themeuser/").openStream()) {
      assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"unlockStates\":\"4\""));
    }

    // let the advisor go, pan east to the office and tap it: the arrow over it is taken away, its
    // menu opens and the advisor goes on to the floors
    StartGame.play(surface, 60, new String[] { "511,60@0" }, null);
    StartGame.drag(surface, 700, 300, 300, 300);
    StartGame.play(surface, 100, new String[] { "620,300@10" }, null);
    assertEquals(16, StateInGame.getCurrentState());
    assertEquals(StringTable.lookup(655361), DailyBonusManager.currentBonus.getText());

    // the arrowed floors button opens the floors, and the tutorial is done
    StartGame.play(surface, 60, new String[] { "416,455@10" }, null);
    assertFalse(ScriptManager.isRunning("tutorial".hashCode()));
  }
}
