/*
 * A value held as an array of longs, compared element by element from index 0, so earlier elements
 * outweigh later ones; it evaluates to itself.
 */
package com.ralnonor.prebop;

public class Number implements Term {
    public long[] value;

    public Number(long[] arr) {
        this.value = arr;
    }

    // comp selects the relation: 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=
    public static boolean compare(int res, int comp) {
        switch (comp) {
            case 0:
                return res == 0;
            case 1:
                return res != 0;
            case 2:
                return res < 0;
            case 3:
                return res <= 0;
            case 4:
                return res > 0;
            case 5:
                return res >= 0;
            default:
                return false;
        }
    }

    /**
     * Returns -1 or 1 at the first differing element, else 0; e.g. {1,5} against {1,7} gives -1.
     * other.value needs at least as many elements as this.value, or indexing throws.
     */
    public int compare(Number other) {
        for (int i=0;i<this.value.length;i++)
            if (this.value[i] != other.value[i])
                return (this.value[i] < other.value[i]) ? -1 : 1;
        return 0;
    }

    /**
     * For example, {2,0} against {1,9} with comp 4 yields res 1, so the result is true.
     */
    public boolean compare(Number other, int comp) {
        return compare(compare(other), comp);
    }

    public Term eval() {
        return this;
    }

    public int getKind() {
        return 4;
    }
}
