/*
 * Turns raw touch callbacks into per-frame gesture state for up to five slots, indexed by touch
 * id. touchDown, touchMove and touchUp only record positions, times and a down flag. update,
 * called once per frame, moves each slot through states 0 (idle), 1 (pressed this frame), 2 (held)
 * and 3 (released this frame), and publishes the recorded data in the public arrays. While
 * touchCount is 1, that touch's slot becomes the active slot and its state becomes gestureType,
 * which the point, duration and hit-test queries read. init must run first, because it allocates
 * every array.
 */
package dk.torlatro.skeleton;

import dk.torlatro.engine.scene.RenderTarget;
import dk.torlatro.engine.scene.Segment;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.camera.Projection;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.input.TouchDispatcher;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.timing.FrameClock;

/**
 * Every member is static, so one tracker serves the whole process, and calling init again replaces
 * all arrays and drops any tracked touch.
 */
public final class GestureTracker {

    /**
     * Per-slot state from 0 to 3, changed only by update through updateSlotState.
     */
    public static int[] slotState;
    public static int STATE_NONE = 0;
    public static int STATE_SINGLE = 1;
    /**
     * Press position in canvas pixels, written by touchDown and copied into the start, origin and
     * current points when the slot enters state 1.
     */
    private static Vector2[] prevPoints;
    /**
     * Latest position from touchMove or touchUp, which update moves into currentPoints while the
     * slot is held and on its release frame.
     */
    private static Vector2[] endPoints;
    /**
     * Set by touchDown and cleared by touchUp; update reads only this flag to choose each
     * transition.
     */
    private static boolean[] slotDown;
    /**
     * Raw press and release times from FrameClock.getElapsed, published into downTimes and upTimes
     * when the slot enters states 1 and 3.
     */
    private static long[] downTime;
    private static long[] upTime;
    /**
     * Changes between frames as callbacks arrive; update snapshots it into touchCount.
     */
    private static int activeTouches = 0;

    /**
     * The press position, so current minus start is the total drag. currentPoints holds the
     * position at the latest update and originPoints the one an update earlier, so current minus
     * origin is the last frame's movement.
     */
    public static Vector2[] startPoints;
    public static Vector2[] currentPoints;
    public static Vector2[] originPoints;
    public static long[] downTimes;
    public static long[] upTimes;

    public static int touchCount = 0;
    /**
     * -1 when no slot is active, otherwise a slot index from 0 to 4 whose state is mirrored in
     * gestureType.
     */
    public static int activeSlot = -1;
    public static int gestureType = 0;
    /**
     * Release time and position of the latest short press, which the next short press is compared
     * against.
     */
    public static long lastTapTime = 0L;
    public static Vector2 lastPoint;
    /**
     * Set by update and cleared at the start of the next update, so it is true for one frame.
     */
    public static boolean doubleTapFlag;
    /**
     * Points on the plane under the current touch while pressed or held, and under the release
     * position in state 3; otherwise null.
     */
    public static Vector3 primaryPoint = null;
    public static Vector3 secondaryPoint = null;
    public static int[][] defaultInputConfig = {
        {2, 0, 0, 65535, 65535, 1, 0}
    };
    /**
     * Double-tap radius in pixels, set by init from the canvas size: an 800 by 480 canvas gives
     * 1280 * 256 / 740 = 442.
     */
    private static int maxTapDistance;

    /**
     * Returns the signed angle in radians between the vectors p1a to p1b and p2a to p2b: the acos
     * of their normalized dot product, negated unless the second slope is larger. Example: (1,1)
     * and (1,2) have slopes 1 and 2 and cosine 3 / (1.414 * 2.236) = 0.949, so the result is
     * +0.32.
     */
    private static float angleBetween(Vector2 p1a, Vector2 p1b, Vector2 p2a, Vector2 p2b) {
        float dx1 = p1b.x - p1a.x;
        float dy1 = p1b.y - p1a.y;
        float dx2 = p2b.x - p2a.x;
        float dy2 = p2b.y - p2a.y;

        // A zero x or y in either vector gives 0, so horizontal or vertical lines never yield an
        // angle; the zero-x test also keeps the slope divisions from dividing by zero.
        if (p1b.x - p1a.x == 0.0f || p2b.x - p2a.x == 0.0f
                || dx1 == 0.0f || dy1 == 0.0f
                || dx2 == 0.0f || dy2 == 0.0f) {
            return 0.0f;
        }

        float slope1 = (p1b.y - p1a.y) / (p1b.x - p1a.x);
        float slope2 = (p2b.y - p2a.y) / (p2b.x - p2a.x);
        float cosAngle = (float) ((dx1 * dx2 + dy1 * dy2)
                / (Math.sqrt(dx1 * dx1 + dy1 * dy1)
                * Math.sqrt(dx2 * dx2 + dy2 * dy2)));
        // Rounding can push the ratio just past ±1, where acos would return NaN.
        cosAngle = GameUtils.clampFloat(cosAngle, -1.0f, 1.0f);
        float angle = (float) Math.acos(cosAngle);

        if (!(slope2 > slope1)) {
            angle = -angle;
        }
        return angle;
    }

    /**
     * Casts a ray from the scene origin through the screen position and returns where it meets the
     * plane held in the Segment. Returns null when there is no position, engine, scene or scene
     * origin.
     */
    public static Vector3 projectToPlane(Vector2 screenPos) {
        if (screenPos == null || StateInGame.engine == null || StateInGame.engine == null) {
            return null;
        }
        RenderTarget rt = StateInGame.engine.getScene();
        if (rt == null || rt.origin == null) {
            return null;
        }

        // Dividing by the canvas size hands the unprojection fractions of the screen at depth 1.
        Vector3 screenDir = Projection.unproject(
                screenPos.x / Canvas2.width,
                screenPos.y / Canvas2.height,
                1.0f,
                rt.getTransform());

        Vector3 ray = screenDir;
        ray.subtract(rt.origin);
        ray.normalize();

        Segment plane = new Segment(new Vector3(0.0f, 0.0f, 1.0f), new Vector3(0.0f, 0.0f, 0.0f));
        Vector3 rayOrigin = rt.origin;
        Vector3 intersection = new Vector3();

        float denom = ray.dot(plane.direction);
        float d = plane.length;
        // t solves dot(direction, rayOrigin + t * ray) + length = 0, the distance along the
        // normalized ray to the plane.
        float t = -(plane.direction.dot(rayOrigin) + d) / denom;

        intersection.set(
                rayOrigin.x + ray.x * t,
                rayOrigin.y + ray.y * t,
                rayOrigin.z + ray.z * t);

        return intersection;
    }

    /**
     * Must run before any touch callback or update. All points start at (-1, -1) and all states at
     * 0.
     */
    public static void init() {
        maxTapDistance = (Canvas2.width + Canvas2.height) * 256 / 740;

        touchCount = 0;
        activeTouches = 0;
        prevPoints = new Vector2[5];
        endPoints = new Vector2[5];
        slotDown = new boolean[5];
        downTime = new long[5];
        upTime = new long[5];
        slotState = new int[5];
        startPoints = new Vector2[5];
        currentPoints = new Vector2[5];
        originPoints = new Vector2[5];
        downTimes = new long[5];
        upTimes = new long[5];
        lastPoint = new Vector2(-1.0f, -1.0f);

        for (int i = 0; i < 5; i++) {
            prevPoints[i] = new Vector2(-1.0f, -1.0f);
            endPoints[i] = new Vector2(-1.0f, -1.0f);
            slotDown[i] = false;
            downTime[i] = 0L;
            upTime[i] = 0L;
            slotState[i] = 0;
            startPoints[i] = new Vector2(-1.0f, -1.0f);
            currentPoints[i] = new Vector2(-1.0f, -1.0f);
            originPoints[i] = new Vector2(-1.0f, -1.0f);
            downTimes[i] = 0L;
            upTimes[i] = 0L;
        }
        activeTouches = 0;
    }

    public static void sendInputConfig(int config) {
        TouchDispatcher.setRegions(0, defaultInputConfig[0]);
    }

    /**
     * Runs the entry action for newState on one slot, then stores the state. State 2 has no entry
     * action.
     */
    private static void updateSlotState(int slot, int newState) {
        switch (newState) {
            case 0:
                if (activeSlot == slot) {
                    activeSlot = -1;
                }
                break;
            case 1:
                // On press, start, origin and current all take the press position, so the first
                // frame shows no movement.
                startPoints[slot].set(prevPoints[slot]);
                originPoints[slot].set(prevPoints[slot]);
                currentPoints[slot].set(prevPoints[slot]);
                downTimes[slot] = downTime[slot];
                // A press becomes active at once only if it is the only touch down.
                if (activeTouches == 1) {
                    activeSlot = slot;
                } else {
                    activeSlot = -1;
                }
                break;
            case 2:
                break;
            case 3:
                originPoints[slot].set(currentPoints[slot]);
                currentPoints[slot].set(endPoints[slot]);
                upTimes[slot] = upTime[slot];
                break;
        }

        slotState[slot] = newState;
    }

    /**
     * Records a press for slot id, which must be 0 to 4. Coordinates are 16-bit fractions of the
     * canvas: on an 800-pixel-wide canvas, screenX 32768 gives (800 * 32768) >> 16 = 400.
     */
    public static void touchDown(int screenX, int screenY, int id) {
        prevPoints[id].x = (Canvas2.width * screenX) >> 16;
        prevPoints[id].y = (Canvas2.height * screenY) >> 16;
        endPoints[id].set(prevPoints[id]);
        slotDown[id] = true;
        downTime[id] = FrameClock.getElapsed();
        activeTouches++;
    }

    /**
     * True only on the press frame, and only when the press position lies in the inclusive
     * rectangle.
     */
    public static boolean isActiveTouchInside(int x1, int y1, int x2, int y2) {
        if (gestureType == 1) {
            Vector2 pt = getStartPoint();
            if (pt != null && pt.x >= x1 && pt.x <= x2 && pt.y >= y1 && pt.y <= y2) {
                return true;
            }
        }
        return false;
    }

    /**
     * In states 1 or 2, returns in degrees the signed angle between the vectors from slot 0's
     * previous and current positions to the screen centre; otherwise 0. It reads slot 0 whatever
     * the active slot is.
     */
    public static float getGestureAngle(Vector2 point) {
        float angle = 0.0f;
        if (isTouching()) {
            Vector2 center = new Vector2(Canvas2.width >> 1, Canvas2.height >> 1);
            Vector2 startVec = new Vector2();
            Vector2 currentVec = new Vector2();
            angle = angleBetween(originPoints[0], center, currentPoints[0], center);
            angle = (float) Math.toDegrees(angle);
        }
        return angle;
    }

    /**
     * Call once per frame after the touch callbacks. The steps run in order: slot transitions,
     * position shifts, active-slot choice, gestureType, double-tap test and projection, each
     * reading what the one before produced.
     */
    public static void update() {
        // Idle goes to pressed when down; pressed goes to held or released; held goes to released
        // on lift; released goes to pressed or idle. A press and lift that both land between two
        // updates leave an idle slot idle.
        for (int slot = 0; slot < 5; slot++) {
            switch (slotState[slot]) {
                case 0:
                    if (slotDown[slot]) {
                        updateSlotState(slot, 1);
                    }
                    break;
                case 1:
                    if (slotDown[slot]) {
                        updateSlotState(slot, 2);
                    } else {
                        updateSlotState(slot, 3);
                    }
                    break;
                case 2:
                    if (!slotDown[slot]) {
                        updateSlotState(slot, 3);
                    }
                    break;
                case 3:
                    if (slotDown[slot]) {
                        updateSlotState(slot, 1);
                    } else {
                        updateSlotState(slot, 0);
                    }
                    break;
            }
        }

        // Only held slots shift here, because the press and release transitions already set their
        // points during this update.
        for (int slot = 0; slot < 5; slot++) {
            switch (slotState[slot]) {
                case 2:
                    originPoints[slot].set(currentPoints[slot]);
                    currentPoints[slot].set(endPoints[slot]);
                    break;
            }
        }

        touchCount = activeTouches;

        // The active slot is dropped once a second touch appears or the slot goes idle. It
        // survives state 3, so the release frame reaches gestureType. With none active and exactly
        // one touch, the lowest slot in state 1 or 2 is taken.
        if (activeSlot != -1) {
            if (touchCount > 1) {
                activeSlot = -1;
            } else if (slotState[activeSlot] == 0) {
                activeSlot = -1;
            }
        } else if (touchCount == 1) {
            for (int slot = 0; slot < 5; slot++) {
                if (slotState[slot] == 1 || slotState[slot] == 2) {
                    activeSlot = slot;
                    break;
                }
            }
        }

        if (activeSlot != -1) {
            gestureType = slotState[activeSlot];
        } else {
            gestureType = 0;
        }

        if (doubleTapFlag) {
            doubleTapFlag = false;
        }

        // A short press that ends close in time and place to the previous one counts as a double tap.
        if (gestureType == 3 && upTimes[activeSlot] - downTimes[activeSlot] < 250L) {
            // Example: a 100-unit press released at 1000, after a short tap released at 850 within
            // maxTapDistance, sets the flag. Every short press, matched or not, becomes the new
            // reference.
            Vector2 diff = new Vector2(lastPoint);
            diff.subtract(currentPoints[activeSlot]);
            if (upTimes[activeSlot] - lastTapTime < 250L && diff.length() < maxTapDistance) {
                doubleTapFlag = true;
            }
            lastPoint.set(currentPoints[activeSlot]);
            lastTapTime = upTimes[activeSlot];
        }

        if (isTouching()) {
            primaryPoint = projectToPlane(getCurrentPoint());
        } else {
            primaryPoint = null;
        }

        if (isPinching()) {
            secondaryPoint = projectToPlane(getPinchPoint());
        } else {
            secondaryPoint = null;
        }
    }

    public static void touchMove(int screenX, int screenY, int id) {
        endPoints[id].x = (Canvas2.width * screenX) >> 16;
        endPoints[id].y = (Canvas2.height * screenY) >> 16;
    }

    /**
     * True in states 1 or 2 when the current position lies in the inclusive rectangle.
     */
    public static boolean isTouchInside(int x1, int y1, int x2, int y2) {
        if (gestureType == 2 || gestureType == 1) {
            Vector2 pt = getCurrentPoint();
            if (pt != null && pt.x >= x1 && pt.x <= x2 && pt.y >= y1 && pt.y <= y2) {
                return true;
            }
        }
        return false;
    }

    /**
     * In state 3 this is the press length, in states 1 or 2 the time since the press, and with no
     * active slot 0.
     */
    public static long getGestureDuration() {
        if (gestureType == 3) {
            return upTimes[activeSlot] - downTimes[activeSlot];
        }
        if (gestureType != 0) {
            return FrameClock.getElapsed() - downTimes[activeSlot];
        }
        return 0L;
    }

    /**
     * The cleared down flag is what makes the next update start the release transition.
     */
    public static void touchUp(int screenX, int screenY, int id) {
        endPoints[id].x = (Canvas2.width * screenX) >> 16;
        endPoints[id].y = (Canvas2.height * screenY) >> 16;
        slotDown[id] = false;
        slotDown[id] = false;
        upTime[id] = FrameClock.getElapsed();
        activeTouches--;
    }

    /**
     * True on the release frame only if both the press position and the release position lie in
     * the inclusive rectangle.
     */
    public static boolean isTwoFingerInside(int x1, int y1, int x2, int y2) {
        if (gestureType == 3) {
            Vector2 pinch = getPinchPoint();
            Vector2 start = getStartPoint();
            if (pinch != null && start != null
                    && pinch.x >= x1 && pinch.x <= x2
                    && pinch.y >= y1 && pinch.y <= y2
                    && start.x >= x1 && start.x <= x2
                    && start.y >= y1 && start.y <= y2) {
                return true;
            }
        }
        return false;
    }

    /**
     * With an active slot, returns displacement since the press. Otherwise, with two or more
     * touches, x holds how much closer the first two non-idle slots came this frame (negative
     * while they spread) and y is 0.
     */
    public static Vector2 getPinchVector() {
        Vector2 result = new Vector2(0.0f, 0.0f);
        if (gestureType != 0) {
            result = Vector2.subtract(currentPoints[activeSlot], startPoints[activeSlot]);
        } else if (touchCount > 1) {
            Vector2[] origins = new Vector2[2];
            Vector2 originDiff = new Vector2();
            Vector2[] currents = new Vector2[2];
            Vector2 currentDiff = new Vector2();
            int found = 0;
            for (int slot = 0; slot < 5; slot++) {
                // The two lowest-index non-idle slots are paired. Example: origins 100 apart and
                // currents 80 apart give x = 20.
                if (slotState[slot] != 0) {
                    origins[found] = originPoints[slot];
                    currents[found] = currentPoints[slot];
                    found++;
                    if (found == 2) {
                        break;
                    }
                }
            }
            if (found == 2) {
                originDiff = Vector2.subtract(origins[1], origins[0]);
                currentDiff = Vector2.subtract(currents[1], currents[0]);
                result.set(originDiff.length() - currentDiff.length(), 0.0f);
            }
        }
        return result;
    }

    public static boolean isDragging() {
        return gestureType == 1;
    }

    public static boolean isTouching() {
        return gestureType == 1 || gestureType == 2;
    }

    public static boolean isPinching() {
        return gestureType == 3;
    }

    /**
     * The point getters return the tracker's own array elements, not new vectors.
     */
    public static Vector2 getCurrentPoint() {
        return gestureType != 0 ? currentPoints[activeSlot] : null;
    }

    public static Vector2 getStartPoint() {
        return gestureType != 0 ? startPoints[activeSlot] : null;
    }

    public static Vector2 getPinchPoint() {
        return gestureType == 3 ? currentPoints[activeSlot] : null;
    }

    public static Vector2 getOriginPoint() {
        return gestureType != 0 ? originPoints[activeSlot] : null;
    }

    public static boolean isDoubleTap() {
        return doubleTapFlag;
    }

    public static int getTouchCount() {
        return touchCount;
    }

    public static Vector3 getPrimaryPoint() {
        return primaryPoint != null ? new Vector3(primaryPoint) : null;
    }

    public static Vector3 getSecondaryPoint() {
        return secondaryPoint != null ? new Vector3(secondaryPoint) : null;
    }

    /**
     * With exactly two touches, returns in degrees the signed angle between the line joining the
     * two lowest non-idle slots one update ago and that line now. It is 0 otherwise, and also 0
     * when either line is horizontal or vertical.
     */
    public static float getRotationAngle() {
        if (touchCount == 2) {
            Vector2[] origins = new Vector2[2];
            Vector2[] currents = new Vector2[2];
            int found = 0;
            for (int slot = 0; slot < 5; slot++) {
                if (slotState[slot] != 0) {
                    origins[found] = originPoints[slot];
                    currents[found] = currentPoints[slot];
                    found++;
                    if (found == 2) {
                        break;
                    }
                }
            }
            if (found == 2) {
                float radians = angleBetween(origins[0], origins[1], currents[0], currents[1]);
                return (float) Math.toDegrees(radians);
            }
        }
        return 0.0f;
    }

    /**
     * True on the release frame when the press lasted under 500 and the release lies within the
     * threshold of the press on both axes. The threshold is 50 pixels on a 960-wide canvas and 25
     * otherwise, so on a 480-wide canvas a 30-pixel drift fails.
     */
    public static boolean isTap() {
        if (isPinching()) {
            Vector2 pinch = getStartPoint();
            Vector2 current = getPinchPoint();
            int threshold = Canvas2.width == 960 ? 50 : 25;
            if (pinch != null && current != null
                    && Math.abs(pinch.x - current.x) < threshold
                    && Math.abs(pinch.y - current.y) < threshold
                    && getGestureDuration() < 500L) {
                return true;
            }
        }
        return false;
    }
}
