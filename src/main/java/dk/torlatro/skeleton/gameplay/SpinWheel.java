package dk.torlatro.skeleton.gameplay;

import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.building.Ride;

public final class SpinWheel extends Wheel {

    public SpinWheel(Ride r) {
        super(r);
    }

    @Override
    public final void reset() {
        super.reset();
    }

	@Override
	public final void onUpdate(boolean isFinite) {

        super.onUpdate(isFinite);

		// While touching, speed eases 2% per frame toward 1.8 times the gesture angle and is
		// capped at 20 either way. The angle is not wrapped in this branch.
		if (!GameConfig.paused && isFinite && GestureTracker.isTouching()) {
			float deltaAngle = GestureTracker.getGestureAngle(null);

			this.speed = GameUtils.lerp(this.speed, deltaAngle * 1.8f, 0.02f);

			this.speed = GameUtils.clampFloat(this.speed, -20, 20);

			this.angle += this.speed;
		} else {

            float frameDelta = (Main.effectiveDelta / 1000.0f);

			float deceleration = 4.0f * frameDelta;

			// Snapping to 0 when speed is at most one step or within 0.1 of one step stops it
			// from flipping sign around zero. For example, a 16 ms frame gives a step of 0.064.
			if (Math.abs(this.speed) <= deceleration || GameUtils.nearlyEqual(Math.abs(this.speed), deceleration, 0.1f)) {
				this.speed = 0;
			} else if (this.speed > 0) {
				this.speed -= deceleration;
			} else {
				this.speed += deceleration;
			}

			this.angle += this.speed;

			// Keeps the angle in [0, 360 * spinFactor), with at most one wrap per frame.
			if (this.angle >= 360.0f * this.host.getSpinFactor()) {
				this.angle -= 360.0f * this.host.getSpinFactor();
			} else if (this.angle < 0.0f) {
				this.angle += 360.0f * this.host.getSpinFactor();
			}
		}
	}

	@Override
	public final int getSteps() {
		// The fraction of a full turn times the frames of the ride's animation, e.g. angle 180,
		// spinFactor 1 and 8 frames gives 4. Needs the animation.
		int idx = (int) (this.angle / (360.0f * this.host.getSpinFactor()) * this.host.getModel().getLayer().getLength());
		return idx;
	}

    @Override
    public final float getTilt() {
        // Zero while |speed| is 1 or less, and rises to 1.0 at |speed| 20.
        return Math.max((1.0f - Math.abs(this.speed)) / -19.0f, 0.0f);
    }

	@Override
	public final boolean isActive() {
		return !GestureTracker.isTouching() && this.speed <= 1 && this.speed >= -1;
	}
}
