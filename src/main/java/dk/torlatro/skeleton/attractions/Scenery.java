/*
 * Scenery is a Guest of type 8 tied to a Territory owner, spanning start to end coordinates with a
 * flipped flag; isKind matches only 8.
 */
package dk.torlatro.skeleton.attractions;

import dk.torlatro.skeleton.building.Territory;

public final class Scenery extends Guest {
    public Territory owner;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public boolean flipped;

    @Override
    public final int getType() {
        return 8;
    }

    @Override
    public final boolean isKind(int kindId) {
        if (kindId == 8) {
            return true;
        }
        return super.isKind(kindId);
    }
}
