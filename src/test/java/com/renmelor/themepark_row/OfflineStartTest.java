package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.timing.StateMachine;
import gameserver.GameServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The device is offline at start, then the network returns; on the way in the session validation
 * fails once and is retried by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OfflineStartTest {
  private HttpServer relay;
  /** The session validations answered so far. */
  private volatile int validations;

  @After
  public void stopServers() {
    GameServer.stop();
    relay.stop(0);
  }

  /** Passes every request on to the server's port, but answers the first session validation (GET themeuser/) with 503. */
  private int relayFailingFirstValidation(int serverPort) throws IOException {
    relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    boolean[] failed = { false };
    relay.createContext("/", exchange -> {
      byte[] body = exchange.getRequestBody().readAllBytes();
      int status = 503;
      byte[] reply = new byte[0];
      if (failed[0] || !exchange.getRequestURI().toString().equals("/themeuser/")) {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + serverPort + exchange.getRequestURI()).openConnection();
        c.setRequestMethod(exchange.getRequestMethod());
        if (body.length > 0) {
          c.setDoOutput(true);
          c.getOutputStream().write(body);
        }
        status = c.getResponseCode();
        reply = c.getInputStream().readAllBytes();
      } else {
        failed[0] = true;
      }
      exchange.sendResponseHeaders(status, reply.length > 0 ? reply.length : -1);
      try (OutputStream os = exchange.getResponseBody()) {
        os.write(reply);
      }
      if (exchange.getRequestURI().toString().equals("/themeuser/")) {
        validations++;
      }
    });
    relay.start();
    return relay.getAddress().getPort();
  }

  @Test
  public void oneNoticeWhileOfflineAndTheFailedValidationIsRetried() throws Exception {
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    shadowOf(connectivity).setActiveNetworkInfo(null);
    GameSurface surface = StartGame.launch(relayFailingFirstValidation(GameServer.start(0)));
    // offline for some seconds: the no-connection notice shows once
    StartGame.play(surface, 400, new String[0], null);
    assertEquals(2, StateMachine.currentState);
    assertTrue(DialogManager.hasActiveDialog());
    assertFalse(DialogManager.hasPendingDialogs());
    // the network returns; the game signs in again by itself, and the validation fails
    shadowOf(connectivity).setActiveNetworkInfo(network);
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    assertTrue(StartGame.playUntil(surface, 300, () -> validations >= 1));
    StartGame.play(surface, 200, new String[] { "655,263@10" }, null);
    assertEquals(2, StateMachine.currentState);
    // 5 s later it validates again and returns to where it was going; its notice's retry starts the park
    assertTrue(StartGame.playUntil(surface, 2000, () -> validations >= 2));
    StartGame.play(surface, 300, new String[] { "655,263@60" }, null);
    assertEquals(0, StateMachine.currentState);
    assertTrue(StateInGame.gameRunning);
  }
}
