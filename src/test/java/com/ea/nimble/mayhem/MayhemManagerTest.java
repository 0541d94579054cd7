package com.ea.nimble.mayhem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.SynergyEnvironment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Mayhem sign-in through Base against a loopback server answering the Mayhem XML paths. */
@RunWith(RobolectricTestRunner.class)
public class MayhemManagerTest {
  private HttpServer server;
  private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  private volatile boolean userExists;
  private volatile boolean createRefused;
  private Activity activity;

  @Before
  public void startServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/mh/users", this::answer);
    server.start();
    System.setProperty("themepark.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  @After
  public void stop() {
    ApplicationLifecycle.onActivityDestroy(activity);
    server.stop(0);
    System.clearProperty("themepark.server");
  }

  private void answer(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String path = exchange.getRequestURI().getPath();
    requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
    int status = 200;
    String xml;
    if (path.endsWith("/token")) {
      String id = path.substring("/mh/users/".length(), path.length() - "/token".length());
      xml = "<token><sessionKey>key-" + id + "</sessionKey><expirationDate>0:1:00:00</expirationDate></token>";
    } else if (exchange.getRequestMethod().equals("POST") && !createRefused) {
      xml = "<user><URI>/users/5678</URI></user>";
    } else if (exchange.getRequestMethod().equals("GET") && userExists) {
      xml = "<user><URI>/users/1234</URI></user>";
    } else {
      status = 404;
      xml = "<error code=\"404\">no such user</error>";
    }
    byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private IMayhemManager start() throws InterruptedException {
    activity = Robolectric.buildActivity(Activity.class).create().get();
    ApplicationLifecycle.onActivityCreate(null, activity);
    IMayhemManager mayhem = MayhemManager.getComponent();
    for (int i = 0; i < 1000 && mayhem.getState() != MayhemManager.State.Active
        && mayhem.getState() != MayhemManager.State.Error; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return mayhem;
  }

  @Test
  public void obtainsUserIdAndSessionKeyAndKeepsThemForTheNextStart() throws Exception {
    userExists = true;
    IMayhemManager mayhem = start();
    SynergyEnvironment synergy = SynergyEnvironment.getComponent();
    assertEquals(MayhemManager.State.Active, mayhem.getState());
    assertEquals("1234", mayhem.getMayhemId());
    assertEquals("key-1234", mayhem.getSessionKey());
    assertEquals(3600, mayhem.getSessionExpiryTime());
    assertEquals("http://127.0.0.1:" + server.getAddress().getPort(), mayhem.getMayhemServerUrl());
    assertEquals(2, requests.size());
    assertTrue(requests.get(0), requests.get(0).startsWith(
        "GET /mh/users?application=synergy&applicationUserId=" + synergy.getSynergyId() + "&appVer=1.0&appLang="));
    assertEquals("GET /mh/users/1234/token?mh_auth_method=synergy_device&mh_auth_params="
        + synergy.getEADeviceId() + "&sellId=com.renmelor.themepark_row", requests.get(1));

    // the session is saved, so the next start reuses it without asking the server again
    ApplicationLifecycle.onActivityDestroy(activity);
    mayhem = start();
    assertEquals(MayhemManager.State.Active, mayhem.getState());
    assertEquals("key-1234", mayhem.getSessionKey());
    assertEquals(2, requests.size());
  }

  @Test
  public void failedUserLookUpCreatesTheUser() throws Exception {
    IMayhemManager mayhem = start();
    SynergyEnvironment synergy = SynergyEnvironment.getComponent();
    assertEquals(MayhemManager.State.Active, mayhem.getState());
    assertEquals("5678", mayhem.getMayhemId());
    assertEquals("key-5678", mayhem.getSessionKey());
    assertEquals(3, requests.size());
    assertTrue(requests.get(0).startsWith("GET /mh/users?application=synergy"));
    assertEquals("POST /mh/users?mh_auth_method=synergy_device&mh_auth_params=" + synergy.getEADeviceId()
        + " sellId=com.renmelor.themepark_row\napplication=synergy\napplicationUserId="
        + synergy.getSynergyId() + "\ngame=themepark\n", requests.get(1));
    assertTrue(requests.get(2).startsWith("GET /mh/users/5678/token?"));
  }

  @Test
  public void refusedCreateEndsInErrorWithoutLooping() throws Exception {
    createRefused = true;
    IMayhemManager mayhem = start();
    assertEquals(MayhemManager.State.Error, mayhem.getState());
    assertNull(mayhem.getSessionKey());
    assertEquals(2, requests.size());
  }
}
