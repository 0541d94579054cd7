/*
 * A Guest of type 3 and level 12 whose isKind matches only 3; minX and minY start at -1 while
 * count and capacity start at 0.
 */
package dk.torlatro.skeleton.attractions;

public final class Shop extends Guest {
    public int count = 0;
    public int capacity = 0;
    public int minX = -1;
    public int minY = -1;

    @Override
    public final int getType() {
        return 3;
    }

    @Override
    public final boolean isKind(int kindId) {
        boolean result;
        if (kindId == 3) {
            result = true;
        } else {
            result = super.isKind(kindId);
        }
        return result;
    }

    @Override
    public final int getLevel() {
        return 12;
    }
}
