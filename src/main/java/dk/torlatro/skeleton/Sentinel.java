/*
 * Declares an empty final class with no fields or methods.
 */
package dk.torlatro.skeleton;

public final class Sentinel {
}
