package dk.torlatro.skeleton.gameplay;

import dk.torlatro.skeleton.attractions.Group;
import dk.torlatro.skeleton.building.Ride;

public class Wheel {
	protected Ride host;
	protected float angle;
	protected float speed;
    protected int index;


	public Wheel(Ride r) {
		this.host = r;
	}

    public final int getIndex() {
        return this.index;
    }

	public void onUpdate(boolean isFinite) {}

    /**
     * Needs host, so it must not run after detach(). The index is the frame the ride's animation
     * shows, 0 when it has none, and pending state 29 is set in every case.
     */
    public void reset() {
        this.angle = 0;
        this.index = 0;
        this.speed = 0;

        if (this.host.getModel().getLayer() != null)  {
            this.index = this.host.getModel().getLayer().getFrame();
        }

        Group attraction = ((Group) this.host.config);

        if (attraction.animationId != -1) {
            // An animationId of -1 means the group has no animation to show.
            this.host.showAnimation(attraction.animationId, this.index, true, true);
        }

        this.host.setPendingState(29);
    }

	public int getSteps() {
		return 0;
	}

    public float getTilt() {
        return 0.0f;
    }

	public boolean isActive() {
		return false;
	}

    public final void detach() {
        this.host = null;
    }
}
