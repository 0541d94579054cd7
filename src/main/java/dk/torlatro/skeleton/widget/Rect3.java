package dk.torlatro.skeleton.widget;

public final class Rect3 {

    public int top;
    public int left;
    public int width, height;

    /**
     * Defaults to a 1 by 1 rectangle at the origin.
     */
    public Rect3() {

        width = height = 1;

    }

    public Rect3(int _left, int _top, int _width, int _height) {

        left = _left;
        top = _top;
        width = _width;
        height = _height;

    }

    public final void setPosition(int x, int y) {
        left = x;
        top = y;
    }

    public final int getBottom() {
        return top + height;
    }

    /**
     * One past the last column: left 10 and width 5 give 15.
     */
    public final int getRight() {
        return left + width;
    }
}
