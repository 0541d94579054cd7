/*
 * Request methods for HttpClient.send; only POST sends a body.
 */
package dk.torlatro.engine.net;

public enum HttpMethod {
    GET,
    POST
}
