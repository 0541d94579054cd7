/*
 * Carousel is a Ride that reports type 2 and level 8, with public position, tick, phase and
 * per-section fields.
 */
package dk.torlatro.skeleton.attractions;

public final class Carousel extends Ride {
    public int pos = 0;
    public int tick = 0;
    public int phase = 0;
    public int[] sections;
    public float[] sectionSpeeds;

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public final boolean isKind(int kindId) {
        // Matches 2 and, through Ride, 7.
        boolean result;
        if (kindId == 2) {
            result = true;
        } else {
            result = super.isKind(kindId);
        }
        return result;
    }

    @Override
    public final int getLevel() {
        return 8;
    }
}
