package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ea.nimble.mtx.NimbleMTX;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.quest.LevelManager;
import gameserver.GameServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The store, helpers, early territory unlocks and the daily bonus, each as a player reaches it from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StoreAndHelpersTest {
  @After
  public void stopServer() {
    NimbleMTX.setPaidForTest(false);
    GameServer.stop();
  }

  /** The theme user document the stand-in server holds. */
  private static String serverThemeUser() throws Exception {
    try (InputStream in = new URL(System.getProperty("themepark.server") + "themeuser/").openStream()) {
      return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
  }

  @Test
  public void storePurchaseFailsUnpaidAndGrantsThePackOnceBillingAnswersPaid() throws Exception {
    GameSurface surface = StartGame.launch();
    // close the first quest, the tutorial's image and the advisor's line, open the store from the
    // HUD's money bar, pick the cash pack
    StartGame.play(surface, 490, new String[] { "756,266@120", "740,440@200", "511,60@280", "400,450@320", "90,200@400" }, null);
    assertTrue(DialogManager.hasActiveDialog());
    assertEquals(500, LevelManager.getCash(true));
    assertEquals(5, LevelManager.getTickets(true));
    assertTrue(serverThemeUser().contains("\"cash\":\"500\""));
    // billing answers paid: close the failure, pick the pack again; the game redeems it with the server
    NimbleMTX.setPaidForTest(true);
    StartGame.play(surface, 150, new String[] { "656,262@10", "90,200@40" }, null);
    assertEquals(5500, LevelManager.getCash(true));
    assertTrue(serverThemeUser().contains("\"cash\":\"5500\""));
  }
}
