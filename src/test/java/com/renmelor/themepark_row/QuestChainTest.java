package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.QuestManager;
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

/** The first quests from the start: build the Merry-Go-Round, reach level 2, open a Burger Stand. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class QuestChainTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  /** The state of a quest in the stand-in server's park document. */
  private static boolean serverHas(int quest, int state) throws Exception {
    try (InputStream in = new URL(System.getProperty("themepark.server") + "fullpark/").openStream()) {
      return new String(in.readAllBytes(), "UTF-8").contains("\"localQuestID\":\"" + quest + "\",\"questState\":\"" + state + "\"");
    }
  }

  @Test
  public void firstQuestsRunTheirCourse() throws Exception {
    GameSurface surface = StartGame.launch();
    // close the first quest, the tutorial's image and the advisor's line, tap the plot, build the
    // Merry-Go-Round (5 s)
    StartGame.play(surface, 710, new String[] { "756,266@120", "740,440@200", "511,60@280", "626,196@320", "780,308@370" }, null);
    assertEquals(1, QuestManager.findQuestById(1).getState());
    assertEquals(0, QuestManager.findQuestById(2).getState());
    assertTrue(serverHas(1, 1));

    // once built, tap the done icon and close the quest-complete dialog: its XP reaches level 2
    assertTrue(StartGame.playUntil(surface, 2000, () -> StartGame.built(StateInGame.getRide(0))));
    StartGame.play(surface, 540, new String[] { "416,193@0", "756,276@100" }, null);
    assertEquals(3, QuestManager.findQuestById(1).getState());
    assertTrue(serverHas(1, 3));
    assertEquals(2, LevelManager.getLevel());

    // close the level-up dialog: the Burger Stand quest starts
    StartGame.play(surface, 300, new String[] { "655,263@100" }, null);
    assertEquals(1, QuestManager.findQuestById(2).getState());
    assertTrue(serverHas(2, 1));

    // close its dialog, tap a free plot, close "Unlocked!", pick the shops tab, build (5 s); then
    // the done icon and the quest-complete dialog
    StartGame.play(surface, 260, new String[] { "756,266@10", "212,188@70", "756,276@120", "103,398@160", "780,308@200" }, null);
    assertTrue(StartGame.playUntil(surface, 2000, () -> StartGame.built(StateInGame.getShop(0))));
    StartGame.play(surface, 300, new String[] { "416,193@10", "756,276@120" }, null);
    assertEquals(3, QuestManager.findQuestById(2).getState());
    assertTrue(serverHas(2, 3));
  }
}
