/*
 * Tests Mayhem sign-in against a game server on loopback. Each test starts the server on the port
 * it returns and points the client at it through the themepark.server property. start() creates an
 * activity, reports it to ApplicationLifecycle, and waits for the component to become Active or
 * Error. Teardown destroys the last activity, stops the server and clears the property.
 */
package com.ea.nimble.mayhem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.Persistence;
import com.ea.nimble.PersistenceService;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Mayhem sign-in through Base against the stand-in game server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MayhemManagerTest {
  private int port;
  private Activity activity;

  @Before
  public void startServer() throws Exception {
    port = GameServer.start(0);
    // The trailing slash set here is gone from getMayhemServerUrl, as the first test asserts.
    System.setProperty("themepark.server", "http://127.0.0.1:" + port + "/");
  }

  @After
  public void stop() {
    // Ends the activity the last start created, so its lifecycle is closed before the server
    // stops.
    ApplicationLifecycle.onActivityDestroy(activity);
    GameServer.stop();
    System.clearProperty("themepark.server");
  }

  private IMayhemManager start() throws InterruptedException {
    activity = Robolectric.buildActivity(Activity.class).create().get();
    ApplicationLifecycle.onActivityCreate(null, activity);
    IMayhemManager mayhem = MayhemManager.getComponent();
    // Polls at most 1000 times with 10 ms sleeps, about 10 s. Each pass idles the main looper so
    // posted callbacks run. It returns whatever state was reached, so callers must assert it.
    for (int i = 0; i < 1000 && mayhem.getState() != MayhemManager.State.Active
        && mayhem.getState() != MayhemManager.State.Error; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return mayhem;
  }

  @Test
  public void failedUserLookUpCreatesTheUserAndObtainsASessionKey() throws Exception {
    // the stand-in server starts with no users, so the look-up fails and the create path runs
    IMayhemManager mayhem = start();
    assertEquals(MayhemManager.State.Active, mayhem.getState());
    assertEquals("1", mayhem.getMayhemId());
    assertNotNull(mayhem.getSessionKey());
    // 24 * 3600 = 86400, a session expiry of one day in seconds.
    assertEquals(24 * 3600, mayhem.getSessionExpiryTime());
    assertEquals("http://127.0.0.1:" + port, mayhem.getMayhemServerUrl());
  }

  @Test
  public void expiredSessionWithTheServerDownIsAnError() throws Exception {
    start();
    ApplicationLifecycle.onActivityDestroy(activity);
    // the saved session ran out long ago, and the server cannot be reached at the next start
    Persistence saved = PersistenceService.getPersistenceForNimbleComponent(MayhemManager.COMPONENT_ID, Persistence.Storage.CACHE);
    // A start time of 0 marks the saved session as long expired, so the next start needs the
    // server, which is stopped.
    saved.setValue(MayhemManagerImpl.MAYHEM_SESSION_START_TIME, 0L);
    saved.synchronize();
    GameServer.stop();
    assertEquals(MayhemManager.State.Error, start().getState());
  }

  @Test
  public void savedSessionIsKeptForTheNextStart() throws Exception {
    String key = start().getSessionKey();
    ApplicationLifecycle.onActivityDestroy(activity);
    // With the server down, an Active state and the same key can only come from the saved session.
    GameServer.stop();
    IMayhemManager mayhem = start();
    assertEquals(MayhemManager.State.Active, mayhem.getState());
    assertEquals(key, mayhem.getSessionKey());
  }
}
