/*
 * Orders strings with null first: a null s1 gives -1 even when s2 is also null.
 */
package dk.torlatro.skeleton;

public final class StringCompare {

    public static int compareNullSafe(String s1, String s2) {
        if (s1 == null) {
            return -1;
        }
        if (s2 == null) {
            return 1;
        }
        return s1.compareTo(s2);
    }
}
