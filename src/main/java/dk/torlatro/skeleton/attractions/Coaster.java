/*
 * Coaster is a Ride of type 4 (also matching 7) whose stored cooldown and wait time are reported
 * only while some person's config shares its lastSeen; otherwise timeA and timeB are returned.
 */
package dk.torlatro.skeleton.attractions;

import dk.torlatro.skeleton.building.StaffBuilding;
import dk.torlatro.skeleton.frontend.StateInGame;

public final class Coaster extends Ride {
    public int timeA = 0;
    public int timeB = 0;
    public float moveSpeed = 0.08f;
    public int restFrameSet = 0;
    public int walkFrameSet = 0;
    public int reactFrameSet = 0;
    public int cars = 3;
    public int lastCar = -1;

    @Override
    public final int getType() {
        return 4;
    }

    @Override
    public final boolean isKind(int kindId) {
        boolean result;
        if (kindId == 4) {
            result = true;
        } else {
            result = super.isKind(kindId);
        }
        return result;
    }

    @Override
    public final int getCooldown() {
        // Stops at the first matching person; with no persons the fallback is returned.
        // Guest.isWaiting reads the stored fields, not these overrides.
        int result = timeA;
        for (int i = 0; i < StateInGame.getPersonCount(); i++) {
            StaffBuilding config = StateInGame.getPerson(i);
            if (lastSeen == config.config.lastSeen) {
                result = this.cooldown;
                break;
            }
        }
        return result;
    }

    @Override
    public final int getWaitTime() {
        // Same scan as getCooldown, for waitTime with timeB as the fallback.
        int result = timeB;
        for (int i = 0; i < StateInGame.getPersonCount(); i++) {
            StaffBuilding config = StateInGame.getPerson(i);
            if (lastSeen == config.config.lastSeen) {
                result = this.waitTime;
                break;
            }
        }
        return result;
    }
}
