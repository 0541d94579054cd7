/*
 * 48-bit linear congruential generator. nextByte returns the top 8 state bits (0 to 255) and
 * nextShort the top 16 (0 to 65535).
 */
package dk.torlatro.util;

public final class LcgRandom {
  public static long seed;

  public static final int nextByte() {
    seed = (seed * 0x5DEECE66DL + 0xBL) & 0xFFFFFFFFFFFFL;
    return (int)(seed >>> 40);
  }

  public static final int nextShort() {
    seed = (seed * 0x5DEECE66DL + 0xBL) & 0xFFFFFFFFFFFFL;
    return (int)(seed >>> 32);
  }
}
