/*
 * Milliseconds since class load, measured from a public start time that can be reset.
 */
package dk.torlatro.timing;

public final class ElapsedClock {
  public static long startTime = System.currentTimeMillis();

  public static long elapsed() {
    return System.currentTimeMillis() - startTime;
  }
}
