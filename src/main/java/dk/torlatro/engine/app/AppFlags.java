/*
 * Holds a debug switch that starts from the generated BuildConfig.DEBUG value but stays
 * assignable.
 */
package dk.torlatro.engine.app;

import com.renmelor.themepark_row.BuildConfig;

/**
 * Build-wide switches.
 */
public class AppFlags {
    public static boolean debug = BuildConfig.DEBUG;
}
