/*
 * Holds a direction and a scalar length. set normalizes the given vector and divides l by the
 * vector's original length; for example, (3, 4, 0) with l 10 gives direction (0.6, 0.8, 0) and
 * length 2.
 */
package dk.torlatro.engine.scene;

import dk.torlatro.engine.math.Vector3;

public final class Segment {

    public Vector3 direction;
    public float length;
	
	public Segment() {
        direction = new Vector3();
        direction.set(0.0F, 0.0F, 0.0F);
        length = 0.0F;
	}

    /**
     * Copies a unchanged and stores the dot product of a and b as length.
     */
    public Segment(Vector3 a, Vector3 b) {
        direction = new Vector3();
        direction.set(a);
        length = a.dot(b);
    }

    public final void set(float x, float y, float z, float l) {
        direction.set(x, y, z);
        float i = 1.0F / direction.length();
        direction.scale(i);
        length = l * i;
    }
}
