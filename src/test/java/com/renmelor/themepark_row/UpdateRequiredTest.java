/*
 * Checks that a server requiring a newer client stops start-up at a dialog, and that the dialog's
 * button opens the store page while the game stays where it is. The minimum version goes in as a
 * system property set before launch, and the teardown clears it again.
 */
package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import dk.torlatro.android.PMActivity;
import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.timing.StateMachine;
import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** A server that wants a newer client: the update dialog, and its button opens the store at the game's own page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UpdateRequiredTest {
  @After
  public void stopServer() {
    GameServer.stop();
    // Clearing the property keeps later tests in the same JVM from inheriting the version
    // requirement.
    System.clearProperty("themepark.minclientversion");
  }

  @Test
  public void olderClientIsSentToTheStore() throws Exception {
    // the client is 1.0.0
    System.setProperty("themepark.minclientversion", "1.0.1");
    GameSurface surface = StartGame.launch();
    StartGame.play(surface, 300, new String[0], null);
    assertEquals(2, StateMachine.currentState);
    assertTrue(DialogManager.hasActiveDialog());
    // Nothing has been started yet, so the intent read after the tap can only come from the
    // dialog's button.
    assertNull(shadowOf(PMActivity.instance).getNextStartedActivity());
    // The button is pressed at frame 10 and released at frame 13.
    StartGame.play(surface, 60, new String[] { "655,263@10" }, null);
    Intent store = shadowOf(PMActivity.instance).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.renmelor.themepark_row", store.getDataString());
    // The state machine stays in state 2 after the button sends the player to the store.
    assertEquals(2, StateMachine.currentState);
  }
}
