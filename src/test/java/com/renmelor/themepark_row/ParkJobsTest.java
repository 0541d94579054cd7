package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.LevelManager;
import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Jobs on a new player's park: empty a full trash can, skip the first ride's construction, sell the ride. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ParkJobsTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  /**
   * One session (the game keeps static state, so a class runs one launch): a trash can filled,
   * the ride's construction skipped for a ticket, then the ride sold.
   */
  @Test
  public void trashSkipAndSellOnTheFirstRide() throws Exception {
    GameSurface surface = StartGame.launch();
    // close the first quest, the tutorial's image and the advisor's line, tap the plot, build the
    // Merry-Go-Round (5 s)
    StartGame.play(surface, 410, new String[] { "756,266@120", "740,440@200", "511,60@280", "626,196@320", "780,308@370" }, null);
    // micro actions are on (the tutorial's "Setting Microactions" step) and the trash timer, at
    // most 180 s, has run out: one can fills; tap its popup at the top of the screen
    LevelManager.canRefill = true;
    LevelManager.subtractTime(180000);
    StartGame.play(surface, 10, new String[0], null);
    assertEquals(1, LevelManager.typeZeroCount);
    long cash = LevelManager.getCash(true);
    StartGame.play(surface, 20, new String[] { "680,10@0" }, null);
    assertEquals(0, LevelManager.typeZeroCount);
    assertEquals(cash - 10, LevelManager.getCash(true));

    // tap the crew's countdown, confirm "Finish building now for 1 tickets?"
    StartGame.play(surface, 100, new String[] { "416,193@0", "640,247@60" }, null);
    assertEquals(4, LevelManager.getTickets(true));
    assertTrue(StartGame.document("themeuser/").contains("\"superTickets\":\"4\""));
    // built, its crew waiting for the done tap
    assertTrue(StartGame.document("fullpark/").contains("\"objectState\":\"2\""));

    // sell is offered from level 3 or the tutorial's "Setting Sell" step; the done icon, the
    // quest-complete dialog, the level-up dialog (the quest's XP), the next quest's dialog; the
    // payout that comes due 10 s after the done tap is collected (a tap on the ride would), then
    // the ride, its sell button, confirm
    LevelManager.thirdLevelUnlocked = true;
    StartGame.play(surface, 400, new String[] { "416,193@10", "756,276@110", "655,263@270", "756,266@330" }, null);
    assertTrue(StartGame.playUntil(surface, 3000, () -> StateInGame.getRide(0).getState() == 18));
    StartGame.play(surface, 100, new String[] { "416,193@20" }, null);
    StartGame.play(surface, 330, new String[] { "400,300@0", "784,458@240", "640,247@300" }, null);
    assertEquals(0, StateInGame.getRideCount());
    assertFalse(StartGame.document("fullpark/").contains("\"WorldInstance\""));
    // once the coins have landed (the sale's come last), the server holds the cash and tickets
    // the game shows
    String held;
    int waited = 0;
    do {
      StartGame.play(surface, 100, new String[0], null);
      held = "\"cash\":\"" + LevelManager.getCash(true) + "\",\"superTickets\":\"" + LevelManager.getTickets(true) + "\"";
    } while (!StartGame.document("themeuser/").contains(held) && ++waited < 15);
    assertTrue(StartGame.document("themeuser/").contains(held));
  }
}
