package dk.torlatro.engine.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import dk.torlatro.engine.io.FileStore;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;

/**
 * Builds request tasks, not yet started. Running one (execute() or start()) makes the HTTP call
 * with the params as request headers, keeps the reply body in result and completes; a transport
 * failure fails the task with code -1, a reply status other than 2xx with that status.
 */
public final class HttpClient {

    /** A GET request. */
    public static AsyncTask2 create(String url, RequestParam[] params) {
        return create(url, "", HttpMethod.GET, params);
    }

    /** A request with method; a POST sends body, a GET sends none. */
    public static AsyncTask2 create(final String url, final String body, final HttpMethod method, final RequestParam[] params) {
        AsyncTask2 task = new AsyncTask2();
        task.setJob(new AsyncJob() {
            public void run(EventHandler handler) {
                byte[] reply = send(url, body, method, params, handler);
                if (reply != null) {
                    ((AsyncTask2) handler).result = new String(reply, StandardCharsets.UTF_8);
                    handler.complete();
                }
            }
        });
        return task;
    }

    /** Makes the call; returns the reply body, or null once handler has been failed. */
    static byte[] send(String url, String body, HttpMethod method, RequestParam[] params, EventHandler handler) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            if (params != null) {
                for (RequestParam param : params) {
                    connection.setRequestProperty(param.name, param.value);
                }
            }
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                handler.fail(status, connection.getResponseMessage());
                connection.disconnect();
                return null;
            }
            return FileStore.readAll(connection.getInputStream());
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            handler.fail(-1, String.valueOf(e));
            return null;
        }
    }
}
