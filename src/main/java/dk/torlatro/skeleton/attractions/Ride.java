/*
 * Ride is the Guest subtype of type 7 that Carousel and Coaster extend, adding animation counters,
 * per-level collect arrays, and a 3D position, velocity and distance limit.
 */
package dk.torlatro.skeleton.attractions;

import dk.torlatro.engine.math.Vector3;
import dk.torlatro.skeleton.dynamicimages.Vector2;

public class Ride extends Guest {
    public int stage = 0;
    public int frame = 0;
    public int lastFrame = 0;
    public int count = 0;
    public int index = 0;
    public int target = -1;
    /**
     * One entry per upgrade level. The sound and speed arrays stay null until assigned.
     */
    public int[] earningsPerCollect = new int[4];
    public int[] parkRankPerCollect = new int[4];
    public int[] ticketsPerCollect = new int[4];
    public int[] idleSounds = null;
    public int[] ambientSounds = null;
    public float[] speedX = null;
    public float[] speedY = null;
    public Vector3 position = new Vector3(0.0f, 0.0f, 0.0f);
    public Vector3 velocity = new Vector3(0.2f, -1.0f, 1.0f);
    public float maxDistance = 300.0f;
    public Vector2 model = new Vector2();
    public int counter = 0;
    public int upgradeCost = 0;

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public boolean isKind(int kindId) {
        // Subclasses that defer here also match 7; Guest's fallback only matches type 0, which a
        // Ride never reports, so every other id is false.
        if (kindId == 7) {
            return true;
        }
        return super.isKind(kindId);
    }
}
