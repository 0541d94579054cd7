package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.frontend.FrontendState;
import dk.torlatro.skeleton.gameplay.SaveData;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.timing.StateMachine;
import gameserver.GameServer;

import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The device signed in with Origin in an earlier session; the Origin sign-in the frontend asks for is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OldOriginAccountTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  @Test
  public void refusedOriginSignInDoesNotHoldTheFrontend() throws Exception {
    // the account file an Origin session left: last account Origin, with its Mayhem id and a park
    SaveData account = new SaveData();
    account.version = 4;
    account.setValue(4, "7");
    account.setState(4, 2);
    try (OutputStream os = RuntimeEnvironment.getApplication().openFileOutput("AccountInfo.txt", 0)) {
      os.write(account.save());
    }
    StartGame.play(StartGame.launch(), 600, new String[0], null);
    // signed in with the device, asked for Origin, refused, and on through the frontend again
    assertEquals(3, PMiPSP.getAccountState());
    assertEquals(2, StateMachine.currentState);
    assertFalse(FrontendState.isOriginDialogOpen());
    assertFalse(DialogManager.hasDialogs());
  }
}
