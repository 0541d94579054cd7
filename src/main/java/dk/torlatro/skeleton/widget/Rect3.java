/*
 * Holds a mutable rectangle as a top-left corner plus a size. The default rectangle is 1 by 1 at
 * the origin, and getBottom and getRight add the size to the corner to give the far edges.
 */
package dk.torlatro.skeleton.widget;

public final class Rect3 {

    public int y;
    public int x;
    public int width, height;

    public Rect3() {

        width = height = 1;

    }

    public Rect3(int _left, int _top, int _width, int _height) {

        x = _left;
        y = _top;
        width = _width;
        height = _height;

    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getBottom() {
        return y + height;
    }

    /**
     * One past the last column: x 10 and width 5 give 15.
     */
    public final int getRight() {
        return x + width;
    }
}
