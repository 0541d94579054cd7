/*
 * 16.16 fixed-point multiply and divide using 64-bit intermediates; dividing by zero returns
 * Integer.MAX_VALUE.
 */
package dk.torlatro.util;

public final class FixedPoint {
  public static final int fixedMul(int a, int b) {
    long product = (long) a * (long) b;
    return (int)(product >> 16);
  }

  public static final int fixedDiv(int a, int b) {
    return b == 0 ? Integer.MAX_VALUE : (int)(((long) a << 16) / (long) b);
  }
}
