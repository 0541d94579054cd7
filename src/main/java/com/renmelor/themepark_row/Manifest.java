/*
 * Empty holder class that declares no members and carries no behavior.
 */
package com.renmelor.themepark_row;

public final class Manifest {
}
