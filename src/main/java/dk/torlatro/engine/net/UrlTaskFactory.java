/*
 * Builds unstarted tasks that GET a URL through HttpClient.send and keep the raw reply bytes in
 * UrlTask.data.
 */
package dk.torlatro.engine.net;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;

public final class UrlTaskFactory {

    /** A GET of an absolute url into UrlTask.data; not started. */
    public static UrlTask create(final String url) {
        UrlTask task = new UrlTask();
        task.setJob(new AsyncJob() {
            public void run(EventHandler handler) {
                byte[] reply = HttpClient.send(url, "", HttpMethod.GET, null, handler);
                // A null reply means send already failed the handler, so only a body completes it.
                if (reply != null) {
                    ((UrlTask) handler).data = reply;
                    handler.complete();
                }
            }
        });
        return task;
    }
}
