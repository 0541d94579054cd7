/*
 * Checked throwable holding a message plus a numeric code and a detail string, kept private.
 */
package dk.torlatro.callbacks;

public final class ResponseException extends Throwable {
  private int code;
  private String detail;

  public ResponseException(String message, int code, String detail) {
    super(message);
    this.code   = code;
    this.detail = detail;
  }
}
