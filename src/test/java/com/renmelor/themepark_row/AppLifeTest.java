package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.building.Building;
import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The app goes away and comes back: time away counts once, and the notification returns to the park. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppLifeTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  /**
   * Checks that the ride's countdown loses a time away of ms once (the game's timers run on the
   * wall clock): at least ms, and less than the wall time that passed plus half of ms.
   */
  private static void awayFor(GameSurface surface, Building ride, long ms, boolean stopped) throws Exception {
    ActivityController<PMGameActivity> app = StartGame.controller;
    long start = System.currentTimeMillis();
    int countdown = ride.countdown;
    app.pause();
    if (stopped) {
      app.stop();
    }
    Thread.sleep(ms);
    if (stopped) {
      app.restart();
    }
    app.resume();
    // the surface comes back over three frames, and a frame's timers take the step that the
    // frame before measured
    StartGame.play(surface, 6, new String[0], null);
    long lost = countdown - ride.countdown, passed = System.currentTimeMillis() - start;
    assertTrue("lost " + lost + " in " + passed, lost >= ms && lost < passed + ms / 2);
  }

  @Test
  public void timeAwayCountsOnceAndTheNotificationClosesTheOptionsBar() throws Exception {
    GameSurface surface = StartGame.launch();
    // close the first quest, the tutorial's image and the advisor's line, build the Merry-Go-Round,
    // tap its done icon: its 10 s payout countdown runs
    StartGame.play(surface, 710, new String[] { "756,266@120", "740,440@200", "511,60@280", "626,196@320", "780,308@370" }, null);
    Building ride = StateInGame.getRide(0);
    assertTrue(StartGame.playUntil(surface, 2000, () -> StartGame.built(ride)));
    StartGame.play(surface, 40, new String[] { "416,193@0" }, null);
    awayFor(surface, ride, 2000, true);
    awayFor(surface, ride, 1000, false);

    // close the level-up and next-quest dialogs (the quest-complete dialog went with the time
    // away; a tap where it stood would open the unlocked park office), wait for the payout, open
    // the options bar from the HUD
    StartGame.play(surface, 420, new String[] { "655,263@200", "756,266@300" }, null);
    assertTrue(StartGame.playUntil(surface, 2000, () -> ride.getState() == 18));
    StartGame.play(surface, 60, new String[] { "37,455@0" }, null);
    assertEquals(18, ride.getState());
    assertEquals(16, StateInGame.getCurrentState());

    // away for 2 s: the alarm posts the notification; coming back without it leaves the bar open
    ActivityController<PMGameActivity> app = StartGame.controller;
    app.pause().stop();
    shadowOf((AlarmManager) app.get().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
    Thread.sleep(2000);
    app.restart();
    assertEquals(16, StateInGame.getCurrentState());
    assertEquals(2, ScreenManager.getView(3).getState());

    // its tap reaches the running game (a single-top launch), which closes the bar; a park tap
    // then collects the payout
    assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    app.newIntent(open).resume();
    StartGame.play(surface, 60, new String[0], null);
    assertEquals(1, StateInGame.getCurrentState());
    assertEquals(0, ScreenManager.getView(3).getState());
    StartGame.play(surface, 60, new String[] { "416,193@0" }, null);
    assertTrue(ride.getState() != 18);
  }
}
