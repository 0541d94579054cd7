/*
 * A Guest of type 6 carrying only a count; isKind matches 6 and nothing else.
 */
package dk.torlatro.skeleton.attractions;

public final class Vendor extends Guest {
    public int count = 0;

    @Override
    public final int getType() {
        return 6;
    }

    @Override
    public final boolean isKind(int kindId) {
        if (kindId == 6) {
            return true;
        }
        return super.isKind(kindId);
    }
}
