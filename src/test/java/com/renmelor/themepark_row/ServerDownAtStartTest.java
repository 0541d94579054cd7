package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.timing.StateMachine;
import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The game starts while its server is down: it boots to the sign-in notice, and once the server is up one tap reaches the park. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ServerDownAtStartTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  @Test
  public void serverComesUpAndOneTapReachesThePark() throws Exception {
    int port = GameServer.start(0);
    GameServer.stop();
    GameSurface surface = StartGame.launch(port);
    // the failed sign-in keeps the frontend retrying behind one notice
    StartGame.play(surface, 300, new String[0], null);
    assertEquals(2, StateMachine.currentState);
    assertTrue(DialogManager.hasActiveDialog());
    assertFalse(DialogManager.hasPendingDialogs());
    // the server comes up: the next retry signs in, and the notice's button lets the park start
    GameServer.start(port);
    assertTrue(StartGame.playUntil(surface, 2000, () -> PMiPSP.getAccountState() == 3));
    StartGame.play(surface, 200, new String[] { "655,263@60" }, null);
    assertEquals(0, StateMachine.currentState);
    assertTrue(StateInGame.gameRunning);
  }
}
