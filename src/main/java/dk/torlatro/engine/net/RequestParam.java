package dk.torlatro.engine.net;

/**
 * One name/value pair sent with every game request, as an HTTP request header.
 */
public final class RequestParam {
    final String name;
    final String value;

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
