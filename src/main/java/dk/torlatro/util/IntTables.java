/*
 * Holds two shared static int arrays, which start as null.
 */
package dk.torlatro.util;

public final class IntTables {
  public static int[] sine;
  public static int[] negCosine;
}
