package dk.torlatro.skeleton.attractions;

/**
 * Type 1: the definition of a ride. It also matches 7 in isKind through Ride. attributes bit 0
 * makes guests sick; gestureReward is paid for a good gesture on the ride.
 */
public final class Group extends Ride {
    public int strength = 0;
    public int iconType = 0;
    public int animationId = 0;
    public int bonusF = 0;
    public int bonusH = 0;
    public int gestureReward = 0;
    public int attributes = 0;
    public int capacity = 0;
    public int queueLimit = 0;
    public int extraValue = 0;

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final int getShift() {
        return 4;
    }

    @Override
    public final boolean isKind(int kindId) {
        if (kindId == 1) {
            return true;
        }
        return super.isKind(kindId);
    }
}
