/*
 * Exposes one permission name constant for receiving cloud-to-device messages.
 */
package com.renmelor.themepark_row;

public final class Manifest$permission {
        public static final String C2D_MESSAGE="com.renmelor.themepark_row.permission.C2D_MESSAGE";
    }
