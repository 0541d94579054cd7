/*
 * Runs HttpClient requests against a local HttpServer and checks what arrives: the method, path,
 * headers and body. It also checks the result, success and error code each AsyncTask2 ends with.
 * Each test gets a fresh server on a free loopback port, whose handler logs one line per request
 * and replies with the status and reply the test last set. A request either runs on the caller's
 * thread with execute, or runs its job on another thread with start while join waits for it.
 */
package dk.torlatro.engine.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpClientTest {
  /**
   * These are the headers each request must carry, in the order the handler writes them into its
   * log line.
   */
  private static final String[] NAMES = {"mh_uid", "mh_session_key", "deviceID", "mh_client_version", "accounttype", "themeuserid"};
  private final RequestParam[] params = new RequestParam[6];
  /**
   * Guarded by its own monitor, since the handler appends from the server's threads.
   */
  private final List<String> seen = new ArrayList<String>();
  /**
   * Volatile because the handler reads it on server threads while a test changes it between
   * requests.
   */
  private volatile int status = 200;
  private volatile String reply = "{\"ok\":\"1\"}";
  private HttpServer server;
  private String base;

  @Before
  public void startServer() throws IOException {
    String[] values = {"7", "key", "dev", "android_themepark_1.0.0", "udid", "42"};
    for (int i = 0; i < 6; i++) {
      params[i] = new RequestParam(NAMES[i], values[i]);
    }
    // Port 0 lets the system pick a free port, which is read back into base once the server has
    // started.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
      for (String name : NAMES) {
        line += " " + exchange.getRequestHeaders().getFirst(name);
      }
      // The body is logged in brackets, so a GET shows "[]" and an empty POST body is still
      // visible.
      line += " [" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "]";
      synchronized (seen) {
        seen.add(line);
      }
      byte[] out = reply.getBytes(StandardCharsets.UTF_8);
      // The length is sent before the body, and it matches the bytes written next.
      exchange.sendResponseHeaders(status, out.length);
      OutputStream body = exchange.getResponseBody();
      body.write(out);
      body.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void getAndPostCarryTheParamsAndTheReplyComesBackToTheJob() {
    final Thread[] ranOn = new Thread[1];
    // the server jobs' pattern: a queued task whose job runs a blocking request and keeps its body
    AsyncTask2 task = new AsyncTask2();
    task.setJob(new AsyncJob() {
      public void run(EventHandler handler) {
        ranOn[0] = Thread.currentThread();
        // Inside the job the request runs with execute, blocking that worker thread. Its body is
        // then copied to the outer task's result before complete marks the task done.
        AsyncTask2 request = HttpClient.create(base + "build/start/worldinstance/5", "slotID=1&instanceType=3", HttpMethod.POST, params);
        request.execute();
        ((AsyncTask2) handler).result = request.result;
        handler.complete();
      }
    });
    task.start();
    task.join();
    assertTrue(task.isSuccessful());
    assertEquals(reply, task.result);
    // The job ran on a thread other than the test's, so start did not run it inline.
    assertNotSame(Thread.currentThread(), ranOn[0]);

    AsyncTask2 get = HttpClient.create(base + "themeuser/", params);
    get.execute();
    assertTrue(get.isSuccessful());
    assertEquals(reply, get.result);

    // Each header value arrives unchanged, in the order of NAMES, and the POST body is the form
    // string as given.
    assertEquals("POST /build/start/worldinstance/5 7 key dev android_themepark_1.0.0 udid 42 [slotID=1&instanceType=3]", seen.get(0));
    assertEquals("GET /themeuser/ 7 key dev android_themepark_1.0.0 udid 42 []", seen.get(1));
  }

  @Test
  public void anHttpFailureOrAThrowingJobFailsTheTaskAndARestartRunsItAgain() {
    // A non-2xx status still finishes the task, but as a failure that holds the status as its
    // error code.
    status = 503;
    AsyncTask2 request = HttpClient.create(base + "serverload/x/themeuser/", params);
    request.start();
    request.join();
    assertTrue(request.isFinished());
    assertFalse(request.isSuccessful());
    assertEquals(503, request.getErrorCode());

    // NetworkMessageManager starts the same task again to retry it
    status = 200;
    // Starting the finished task again sends a new request, which now succeeds.
    request.start();
    request.join();
    assertTrue(request.isSuccessful());
    assertEquals(reply, request.result);

    AsyncTask2 task = new AsyncTask2();
    task.setJob(new AsyncJob() {
      public void run(EventHandler handler) {
        // The job throws NumberFormatException, and the task records it as a failure rather than
        // letting it escape from join.
        Integer.parseInt("null");
      }
    });
    task.start();
    task.join();
    assertFalse(task.isSuccessful());
  }

  @Test
  public void anErrorReplyIsFoundWhereThemeParkSoapLooksForIt() {
    reply = "{\"error\":{\"code\":\"9\",\"field\":\"\",\"type\":\"Conflict\"}}";
    AsyncTask2 request = HttpClient.create(base + "redeem/tutorialST/themeuser/", "", HttpMethod.POST, params);
    request.execute();
    // A 200 reply that carries an error object still counts as successful; only parsing the body
    // finds the error.
    assertTrue(request.isSuccessful());
    JsonParser error = JsonParser.find(new JsonParser(request.result), "error");
    assertEquals("9", error.getString("code"));
    // An empty string field reads back as "", not as null.
    assertEquals("", error.getString("field"));
    assertEquals("Conflict", error.getString("type"));

    assertEquals(null, JsonParser.find(new JsonParser("{\"ok\":\"1\"}"), "error"));
  }
}
