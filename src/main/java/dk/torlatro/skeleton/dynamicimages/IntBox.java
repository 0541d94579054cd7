/*
 * Mutable int holder. The long constructor clamps values below Integer.MIN_VALUE and narrows all
 * other values with a plain int cast.
 */
package dk.torlatro.skeleton.dynamicimages;

public final class IntBox {

    public int value;

    public IntBox() {
        this.value = 0;
    }

    public IntBox(int i) {
        this.value = i;
    }

    public IntBox(long l) {
        if (l < Integer.MIN_VALUE) {
            this.value = Integer.MIN_VALUE;
        } else {
            this.value = (int) l;
        }
    }
}
