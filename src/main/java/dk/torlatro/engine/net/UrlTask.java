package dk.torlatro.engine.net;

import dk.torlatro.engine.task.EventHandler;

/**
 * A download whose result is the raw bytes of the reply.
 */
public final class UrlTask extends EventHandler {
    public byte[] data;
}
