/*
 * Keeps an orbit camera aimed at a moving target unit. A drag turns a heading and a pitch, and the
 * heading is then limited relative to the target's facing so the final view angle stays within the
 * minAngle..maxAngle window. The angle, tilted by pitch, places the eye zoom*32 units out from the
 * target and raised by heightOffset*32, looking back at the raised target point. The tuning fields
 * are static, so all rigs share them. init must run before update can place the camera and before
 * dispose.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.RenderTarget;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.movement.MovingUnit;

public final class CameraRig {
    public static double pitchLimit = 8.0;
    public static float heightOffset = 0.5F;
    public static double yaw = 0.0;
    /**
     * Radians per second per unit of drag offset; with Dimens.textScale 1 this is 60°, π/3 ≈ 1.047.
     */
    public static double yawRate = Dimens.textScale * 60.0 / 180.0 * Math.PI;
    /**
     * With Dimens.textScale 1 this is 15°, π/12 ≈ 0.262 rad/s per unit of drag offset.
     */
    public static double pitchRate = Dimens.textScale * 15.0 / 180.0 * Math.PI;
    /**
     * In degrees. Wrapped to radians in update: 269.5° gives about -1.579 and 360.5° about 0.0087,
     * so the default window is an ordinary range with min <= max.
     */
    public static double minAngle = 269.5;
    public static double maxAngle = 360.5;
    public static double minTilt = -3.0;
    public static double maxTilt = 45.0;
    public static double zoom = 1.0;
    public RenderTarget camera = null;
    public MovingUnit target = null;
    private double heading = 0.0;
    private double pitch = 0.0;

    /**
     * Brings an angle into [-π, π) by whole turns. For example 4.0 becomes 4.0 - 2π ≈ -2.283.
     */
    private static double wrapAngle(double angle) {
        double result = angle;
        while (result >= Math.PI) {
            result -= 2.0 * Math.PI;
        }
        while (result < -Math.PI) {
            result += 2.0 * Math.PI;
        }
        return result;
    }

    // When min > max the allowed range wraps around; angles in the gap snap to the nearer bound.
    private static double clampAngle(double angle, double min, double max) {
        double normalized = wrapAngle(angle);
        if (min <= max) {
            return GameUtils.clampDouble(normalized, min, max);
        }
        boolean inGap = normalized < min && normalized > max;
        if (!inGap) {
            return normalized;
        }
        // Example with min 3.0 and max -3.0: the input 1.0 is in the gap, toMax = 2 and toMin = 1,
        // so it snaps to min 3.0. The shared halving does not change which bound is nearer.
        double toMax = (normalized - max) / 2.0;
        double toMin = (min - normalized) / 2.0;
        return toMax < toMin ? max : min;
    }

    public final void init() {
        this.camera = new RenderTarget(StateInGame.renderer);
        // Eye and target both start at the origin, with +z as up. The real pose is set only in
        // update, once a target exists.
        this.camera.lookAt(new Vector3(0.0F, 0.0F, 0.0F), new Vector3(0.0F, 0.0F, 0.0F), new Vector3(0.0F, 0.0F, 1.0F));
    }

    public final void update(boolean accepting) {
        if (accepting && GestureTracker.isTouching()) {
            Vector2 drag = new Vector2(GestureTracker.getCurrentPoint());
            drag.subtract(GestureTracker.getOriginPoint());
            // rawDelta is in milliseconds. The drag is the offset from the gesture origin, not the
            // motion this frame, so a held drag keeps turning at a steady rate.
            float dt = Main.rawDelta / 1000.0F;
            this.heading -= drag.x * dt * yawRate;
            this.pitch += drag.y * dt * pitchRate;
            this.heading = wrapAngle(this.heading);
            // Pitch stays between minTilt and maxTilt, about -0.052 to 0.785 rad.
            this.pitch = clampAngle(this.pitch, (float)Math.toRadians(minTilt), (float)Math.toRadians(maxTilt));
        }
        if (this.camera != null && this.target != null) {
            Vector3 lookTarget = new Vector3(this.target.getSprite().transform.getPosition());
            double facing = Math.toRadians(this.target.getSprite().transform.getRotation().z);
            double minRad = wrapAngle(minAngle / 180.0 * Math.PI);
            double maxRad = wrapAngle(maxAngle / 180.0 * Math.PI);
            double facingClamped = clampAngle(facing, minRad, maxRad);
            this.heading = clampAngle(this.heading, wrapAngle(minRad - facingClamped), wrapAngle(maxRad - facingClamped));
            double lookAngle = clampAngle(wrapAngle(facingClamped + this.heading), minRad, maxRad);
            Vector3 dir = new Vector3((float)Math.cos(lookAngle), (float)Math.sin(lookAngle), 0.0F);
            double pitchAngle = wrapAngle(Math.toRadians(-pitchLimit) + this.pitch);
            // dir has horizontal length 1 here, since cos² + sin² = 1, so z is just
            // tan(pitchAngle). With pitch 0 that is tan(-8°) ≈ -0.141.
            dir.z = (float)(Math.tan(pitchAngle) * dir.length());
            lookTarget.z += heightOffset * 32.0F;
            Vector3 viewDir = new Vector3(lookTarget);
            viewDir.add(dir);
            Vector3 eyePos = new Vector3(dir);
            // With zoom 1 and pitch 0, the eye sits 32 units out horizontally. Its height is about
            // -4.5 + 16 ≈ 11.5 above the target's base.
            eyePos.scale((float)zoom * 32.0F);
            eyePos.add(this.target.getSprite().transform.getPosition());
            eyePos.z += heightOffset * 32.0F;
            this.camera.setPosition(new Vector3(eyePos));
            // The aim point is the target position raised by heightOffset*32, which is 16 by
            // default.
            this.camera.setTarget(new Vector3(
                    this.target.getSprite().transform.getPosition().x,
                    this.target.getSprite().transform.getPosition().y,
                    this.target.getSprite().transform.getPosition().z + heightOffset * 32.0F));
        }
    }

    /**
     * Needs a prior init. Afterwards camera is null, so update stops placing it.
     */
    public final void dispose() {
        this.camera.unbind();
        this.camera.dispose();
        this.camera = null;
    }
}
