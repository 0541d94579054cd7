package com.renmelor.themepark_row;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
