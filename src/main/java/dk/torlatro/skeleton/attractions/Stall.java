/*
 * A Guest of type 5 that starts open, with a count and with minX and minY starting at -1; isKind
 * matches only 5.
 */
package dk.torlatro.skeleton.attractions;

public final class Stall extends Guest {
    public int count = 0;
    public boolean open = true;
    public int minX = -1;
    public int minY = -1;

    @Override
    public final int getType() {
        return 5;
    }

    @Override
    public final boolean isKind(int kindId) {
        if (kindId == 5) {
            return true;
        }
        return super.isKind(kindId);
    }
}
