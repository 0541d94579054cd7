/*
 * Checked throwable that carries a message; its code field stays zero.
 */
package dk.torlatro.callbacks;

public final class AbortException extends Throwable {
  private int code = 0;

  public AbortException(String message) { super(message); }
}
