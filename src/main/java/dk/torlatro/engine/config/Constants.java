/*
 * Holds one global, mutable mode value that starts at 2.
 */
package dk.torlatro.engine.config;

public final class Constants {
    public static int mode = 2;
}
