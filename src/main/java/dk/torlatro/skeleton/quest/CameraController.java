/*
 * Drives the scene camera: a look-at target plus a unit offset scaled by zoom gives the eye, and
 * clampCamera keeps the eye inside soft map bounds. tick is the per-frame entry. While endPos is
 * set, tick only advances the interpolated move in update; otherwise it runs a static state
 * machine. State 0 handles drag, coasting, pinch zoom and rotation; 1–3 step through a level's
 * tiles, activating them one by one; 4–6 fly to an actor's animated camera locators, follow them
 * and return to the saved view; 7 holds a focused view that requestMove retargets. State, level
 * and tile data are static, so the constructor resets them.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.graphics.anim.AnimTable;
import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.scene.BaseNode;
import dk.torlatro.engine.scene.GroupNode;
import dk.torlatro.engine.scene.RenderTarget;
import dk.torlatro.engine.scene.Renderer;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.RollingAverage;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.building.Obstacle;
import dk.torlatro.skeleton.building.Territory;
import dk.torlatro.skeleton.sound.SoundPlayer;

public final class CameraController {
    // --- Static state ---
    private static int state = 0;
    /**
     * -1 means no level sequence is running; resetTiles and startMove check for it before touching
     * tiles.
     */
    private static int levelId = -1;
    private static int tileIndex = 0;
    /**
     * Countdown before the next tile fires in state 2, reduced by Main.effectiveDelta each tick
     * and reset to 100 after each camera hop.
     */
    private static int stepTimer = 100;
    private static Obstacle[] tiles;

    /**
     * Unit direction from target to eye (0.577 on each axis has length 1); at zoom 500 the eye
     * sits at target + (288.5, -288.5, 288.5).
     */
    public static Vector3 offset = new Vector3(0.577f, -0.577f, 0.577f);
    public static float zoom;
    public static float zoomTarget;
    public static float minX = 0f;
    /**
     * Map bounds in world units at 32 per grid cell; y runs negative, matching the -gridY * 32
     * used for tile positions.
     */
    public static float maxX = GameMap.mapWidth * 32;
    public static float minY = -GameMap.mapHeight * 32;
    public static float maxY = 0f;
    /**
     * Last target that was not over an unavailable territory; clampCamera pulls the view back
     * toward it.
     */
    private static Vector3 focus = null;

    // --- Instance state ---
    private float rotationSpeed;
    private float zoomSpeed;
    public Vector3 rightAxis;
    public Vector3 upAxis;
    private Vector3 target;
    /**
     * Coasting velocity per second, taken from averaged drag samples and damped each frame after
     * release.
     */
    private Vector3 velocity;
    private Vector3 shakeVector;
    private Vector3 startPos;
    private Vector3 endPos;
    private Vector3 startLook;
    private Vector3 endLook;
    private Vector3 pivotStart;
    private Vector3 pivotEnd;
    /**
     * lerpT drives position and eye interpolation, lerpR the zoom; both run from 0 to 1, and a
     * move ends only when both reach 1.
     */
    protected float lerpT;
    protected float lerpR;
    private float startZoom;
    private float endZoom;
    protected RenderTarget scene;

    public boolean moving;
    private boolean returning;
    /**
     * When set, startMove sends the eye to 1000 below the target on y at height endZoom, and in
     * state 0 a pinch starts the first move.
     */
    public boolean introPending;
    public float spin;

    private Vector3 anchor;
    private RollingAverage xFilter;
    private RollingAverage yFilter;
    /**
     * AnimTable slot used for locator lookups during a level intro; -1 when none is running.
     */
    private int levelSlot;
    /**
     * View captured by beginLevelIntro and flown back to on entering state 6.
     */
    private float savedZoom;
    private Vector3 savedOffset;
    private Vector3 savedTarget;
    /**
     * Actor playing the intro animation; created in beginLevelIntro and detached and disposed on
     * entering state 6 or in dispose.
     */
    private Actor session;

    /**
     * Statics are reset here because they outlive any instance, so a new controller starts in
     * state 0 with no level loaded.
     */
    public CameraController() {
        state = 0;
        levelId = -1;
        tileIndex = 0;
        stepTimer = 100;
        tiles = null;
        rightAxis = new Vector3(-1f, 0f, 0f);
        upAxis    = new Vector3(0f, 1f, 0f);

        zoom = 500f;
        zoomTarget = 500f;
        offset = new Vector3(0.577f, -0.577f, 0.577f);
        // Starts centred horizontally and five cells in from the minY edge, at y = -(mapHeight -
        // 5) * 32.
        target = new Vector3(GameMap.mapWidth * 32 / 2f, -((GameMap.mapHeight - 5) * 32), 0f);
        velocity = new Vector3(0f, 0f, 0f);
        shakeVector = new Vector3();
        focus = new Vector3();

        startPos = null;
        endPos = null;
        startLook = null;
        endLook = null;
        pivotStart = null;
        pivotEnd = null;
        lerpT = 0f;
        lerpR = 0f;
        startZoom = 0f;
        endZoom = 0f;

        scene = new RenderTarget(Renderer.getDefault());
        session = null;
        moving = false;
        // State 6 restores the saved view only while this is set.
        returning = true;
        introPending = false;
        spin = 0f;
        rotationSpeed = 0f;
        zoomSpeed = 0f;
        anchor = new Vector3();
        xFilter = new RollingAverage(10);
        yFilter = new RollingAverage(10);

        Vector3 camPos = new Vector3(offset);
        camPos.scale(zoom);
        camPos.add(target);
        // Eye at target + offset * 500, looking at target, with +z as up.
        scene.lookAt(camPos, target, new Vector3(0f, 0f, 1f));
        levelSlot = -1;
        Renderer.addTarget(scene);
    }

    /**
     * Sets up a move that update then plays: the target goes from its current value to the given
     * point, zoom goes from its current value to endZoomVal, and the eye goes from where it is to
     * the new target plus the normalised offset times endZoomVal. Unless scatter is set, a running
     * level sequence is first completed by resetTiles.
     */
    private void startMove(float targetX, float targetY, float targetZ,
                             float offX, float offY, float offZ,
                             float endZoomVal, boolean scatter) {
        zoomTarget = zoom;
        if (levelId != -1 && !scatter) {
            resetTiles();
        }
        endPos = new Vector3(targetX, targetY, targetZ);
        startPos = new Vector3(target);
        startZoom = zoom;
        endZoom = endZoomVal;
        lerpT = 0f;
        lerpR = 0f;
        spin = 0f;
        offset = new Vector3(offX, offY, offZ);
        offset.normalize();
        Vector3 scaledOffset = new Vector3(offset);
        scaledOffset.scale(endZoomVal);
        // The eye's end z is offset.z * endZoomVal alone; targetZ does not enter it.
        endLook = new Vector3(targetX + scaledOffset.x, targetY + scaledOffset.y, scaledOffset.z);
        startLook = new Vector3(scene.eye);
        if (introPending) {
            // Intro moves replace the eye end with a point 1000 below the target on y at height
            // endZoomVal.
            endLook = new Vector3(targetX, targetY - 1000f, endZoomVal);
            startLook = new Vector3(scene.eye);
        }
        moving = true;
    }

    /**
     * Picks the offset from the end zoom: up to 505 it is (30,-30,30), an even diagonal; above
     * that it is (30,-30,50), which is steeper. With offsetCamera the target shifts by (-40, +40),
     * so (320,-640) becomes (280,-600).
     */
    private void startMoveTo(float targetX, float targetY, float targetZ,
                               float endZoomVal, boolean offsetCamera, boolean scatter) {
        zoomTarget = zoom;
        if (endZoomVal <= 505f) {
            offset = new Vector3(30f, -30f, 30f);
        } else {
            offset = new Vector3(30f, -30f, 50f);
        }
        if (offsetCamera) {
            targetX += -40f;
            targetY += 40f;
        }
        startMove(targetX, targetY, targetZ, offset.x, offset.y, offset.z, endZoomVal, scatter);
    }

    /**
     * Runs the exit action of the old state, then the entry action of the new one. Leaving state 7
     * always sends StateInGame.engine back to the current target at zoom 500.
     */
    private void setState(int nextState) {
        switch (state) {
            case 7:
                StateInGame.engine.moveTo(target.x, target.y, target.z, 500f, false);
                break;
            default:
                break;
        }
        state = nextState;
        switch (nextState) {
            case 1:
                // Skips idle tiles but stops at the last index, so there is a tile to fly to; the
                // move uses scatter so it does not activate the tiles itself.
                tiles = GameMap.findRideSlotsByType(levelId);
                tileIndex = 0;
                while (tileIndex < tiles.length - 1 && tiles[tileIndex].isIdle()) {
                    tileIndex++;
                }
                Obstacle firstTile = tiles[tileIndex];
                startMoveTo(firstTile.getGridX() * 32, -firstTile.getGridY() * 32, 0f, 900f, true, true);
                break;
            case 3:
                // Entering 3 flies to the last tile at zoom 500 to close the sequence view.
                Obstacle lastTile = tiles[tiles.length - 1];
                startMoveTo(lastTile.getGridX() * 32, -lastTile.getGridY() * 32, 0f, 500f, true, true);
                break;
            case 6:
                // Releases the intro actor; the saved view is flown back to only if returning is
                // set, as a scatter move so level tiles are left alone.
                levelSlot = -1;
                session.detach();
                session.dispose();
                session = null;
                if (returning) {
                    startMove(savedTarget.x, savedTarget.y, savedTarget.z,
                            savedOffset.x, savedOffset.y, savedOffset.z, savedZoom, true);
                }
                break;
            case 5:
                // Starts frame range levelSlot on the intro actor; updateLevelView then follows it
                // each tick.
                session.playFrameRange(levelSlot, 0, false);
                break;
            default:
                break;
        }
    }

    public static boolean isActive() {
        return state != 0;
    }

    /**
     * First hard-clamps target to the bounds widened by 400. Then, if target is over an
     * unavailable territory, it eases target toward the last focus. Any part still outside the
     * bounds is eased toward the edge with factor 0.5, so overshoot up to 400 units is allowed but
     * drawn back over successive calls. The view centre becomes the result and the eye becomes the
     * result plus offsetVec.
     */
    private void clampCamera(Vector3 offsetVec) {
        float clampedX = GameUtils.clampFloat(target.x, minX - 400f, maxX + 400f);
        float clampedY = GameUtils.clampFloat(target.y, minY - 400f, maxY + 400f);
        Territory behaviour = GameMap.findThemeSlotAt(target);
        if (behaviour != null && !behaviour.isAvailable()) {
            clampedX = GameUtils.smoothStep(clampedX, focus.x, 0.5f);
            clampedY = GameUtils.smoothStep(clampedY, focus.y, 0.5f);
        } else {
            // Only positions over an available territory, or over none, are remembered as the
            // fallback focus.
            focus.set(target);
        }
        if (clampedX < minX) {
            clampedX = GameUtils.smoothStep(clampedX, minX, 0.5f);
        }
        if (clampedX > maxX) {
            clampedX = GameUtils.smoothStep(clampedX, maxX, 0.5f);
        }
        if (clampedY < minY) {
            clampedY = GameUtils.smoothStep(clampedY, minY, 0.5f);
        }
        if (clampedY > maxY) {
            clampedY = GameUtils.smoothStep(clampedY, maxY, 0.5f);
        }
        target.x = clampedX;
        target.y = clampedY;
        scene.center.set(target);
        scene.eye.set(target.x + offsetVec.x, target.y + offsetVec.y, target.z + offsetVec.z);
    }

    /**
     * Activates every tile of the current level that is neither idle nor already active, so an
     * interrupted sequence completes at once; does nothing with no level loaded.
     */
    public static void resetTiles() {
        if (levelId != -1 && tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                if (!tiles[i].isIdle() && !tiles[i].isActive()) {
                    tiles[i].activate();
                }
            }
        }
    }

    /**
     * Ends state 4: once the fly-in set up by beginLevelIntro has stopped, the animation starts in
     * state 5.
     */
    private void finishReturn() {
        if (!moving) {
            setState(5);
        }
    }

    /**
     * A locator's world point is the actor position plus the translation of AnimTable's transform
     * for this slot and frame (negative frames read as 0) times the node's local transform. target
     * becomes the first locator point, and clampCamera gets the vector to the second, so the eye
     * ends that vector away from the clamped centre. If either node is missing, nothing changes
     * this tick.
     */
    private void updateLevelView() {
        GroupNode group = session.group;
        BaseNode camNode = (BaseNode) group.findChild(Actor.visLocIds[1]);
        BaseNode lookNode = (BaseNode) group.findChild(Actor.visLocIds[2]);
        if (camNode == null || lookNode == null) {
            return;
        }
        int frame = session.getLayer().getFrame();
        Matrix camWorld = new Matrix();
        camWorld.set(AnimTable.getLocatorTransform(levelSlot, 1, Math.max(0, frame)));
        camWorld.multiply(camNode.getLocalTransform());
        Matrix lookWorld = new Matrix();
        lookWorld.set(AnimTable.getLocatorTransform(levelSlot, 2, Math.max(0, frame)));
        lookWorld.multiply(lookNode.getLocalTransform());
        Vector3 camPos = new Vector3(session.getPosition());
        camPos.add(camWorld.getTranslation());
        Vector3 lookPos = new Vector3(session.getPosition());
        lookPos.add(lookWorld.getTranslation());
        lookPos.subtract(camPos);
        target.set(camPos);
        clampCamera(lookPos);
        // Once session.getFrame() is above 0, the camera starts back via state 6.
        if (session.getFrame() > 0) {
            setState(6);
        }
    }

    /**
     * After the return move of state 6 stops, control goes back to free camera state 0.
     */
    private void finishIntro() {
        if (!moving) {
            setState(0);
        }
    }

    /**
     * Eye offset for the current zoom; offset (0.577,-0.577,0.577) at zoom 300 gives
     * (173.1,-173.1,173.1).
     */
    private static Vector3 scaledOffset() {
        Vector3 out = new Vector3(offset);
        out.scale(zoom);
        return out;
    }

    /**
     * Unregisters the render target from its parent before disposing it; scene is null afterwards,
     * so no other method may be called. Also clears the static tile list.
     */
    public void dispose() {
        xFilter.samples = null;
        yFilter.samples = null;
        xFilter = null;
        yFilter = null;
        if (session != null) {
            session.detach();
            session.dispose();
            session = null;
        }
        scene.getParent().removeTarget(scene);
        scene.dispose();
        scene = null;
        tiles = null;
    }

    /**
     * Moves the target by dx along rightAxis (initially -x) and dy along upAxis (+y), then
     * reclamps; pan(10, 5) shifts it by (-10, 5, 0).
     */
    public void pan(float dx, float dy) {
        Vector3 right = new Vector3(rightAxis);
        Vector3 up    = new Vector3(upAxis);
        right.scale(dx);
        up.scale(dy);
        right.add(up);
        target.add(right);
        clampCamera(scaledOffset());
    }

    public void moveTo(float targetX, float targetY, float targetZ,
                       float offX, float offY, float offZ, float endZoomVal) {
        startMove(targetX, targetY, targetZ, offX, offY, offZ, endZoomVal, false);
    }

    public void moveTo(float targetX, float targetY, float targetZ,
                       float endZoomVal, boolean offsetCamera) {
        startMoveTo(targetX, targetY, targetZ, endZoomVal, offsetCamera, false);
    }

    /**
     * Starts the tile sequence for level id; entering state 1 fetches its tiles and flies to the
     * first one.
     */
    public void loadLevel(int id) {
        levelId = id;
        setState(1);
    }

    /**
     * Always moves the view centre, but recomputes the eye from offset and zoom only when no eye
     * interpolation is running, so update's interpolated eye is not overwritten mid-move.
     */
    public void jumpTo(Vector3 newTarget) {
        target.set(newTarget);
        scene.center.set(newTarget);
        if (endLook == null) {
            Vector3 camPos = scaledOffset();
            camPos.add(newTarget);
            scene.eye.set(camPos);
        }
    }

    /**
     * Starts a position-only move from the current view centre to end: eye start and end are both
     * the current eye, zoom stays put, and lerpT starts at 0.2 so the blend begins a fifth of the
     * way along.
     */
    public void blendTo(Vector3 end, float duration) {
        if (startPos == null) {
            startPos = new Vector3();
        }
        startPos.set(scene.center);
        if (endPos == null) {
            endPos = new Vector3();
        }
        endPos.set(end);
        if (startLook == null) {
            startLook = new Vector3();
        }
        startLook.set(scene.eye);
        if (endLook == null) {
            endLook = new Vector3();
        }
        endLook.set(scene.eye);
        startZoom = zoom;
        endZoom = zoom;
        lerpR = 0f;
        lerpT = 0.2f;
    }

    /**
     * Saves the current view and spawns an actor playing animId at position. When both locator
     * nodes exist, the camera flies to the first locator, with offset pointing toward the second
     * and zoom equal to their distance; locators 300 apart give zoom 300. The state becomes 4
     * either way.
     */
    public void beginLevelIntro(Vector3 position, int animId, int slot, boolean flag) {
        levelSlot = slot;
        savedZoom = zoom;
        savedOffset = new Vector3(offset);
        savedTarget = new Vector3(target);
        session = new Actor();
        session.play(animId);
        session.attachTo(StateInGame.renderer);
        session.setPositionVec(position);
        GroupNode group = session.group;
        BaseNode startNode = (BaseNode) group.findChild(Actor.visLocIds[1]);
        BaseNode endNode   = (BaseNode) group.findChild(Actor.visLocIds[2]);
        if (startNode != null && endNode != null) {
            Matrix startWorld = new Matrix();
            startWorld.set(AnimTable.getLocatorTransform(levelSlot, 1, 0));
            startWorld.multiply(startNode.getLocalTransform());
            Matrix endWorld = new Matrix();
            endWorld.set(AnimTable.getLocatorTransform(levelSlot, 2, 0));
            endWorld.multiply(endNode.getLocalTransform());
            Vector3 startPoint = new Vector3(position);
            startPoint.add(startWorld.getTranslation());
            Vector3 endPoint = new Vector3(position);
            endPoint.add(endWorld.getTranslation());
            Vector3 direction = new Vector3(endPoint);
            direction.subtract(startPoint);
            float length = direction.length();
            endPos = new Vector3(startPoint);
            startPos = new Vector3(target);
            startZoom = zoom;
            endZoom = length;
            lerpT = 0f;
            lerpR = 0f;
            spin = 0f;
            offset = new Vector3(direction);
            offset.normalize();
            // The eye ends on the second locator point.
            endLook = new Vector3(endPoint);
            startLook = new Vector3(scene.eye);
        }
        returning = true;
        moving = true;
        setState(4);
    }

    public RenderTarget getScene() {
        return scene;
    }

    /**
     * Stores the reference itself; update reads endPos every frame, so changes the caller makes to
     * dest during a move are followed.
     */
    public void setDestination(Vector3 dest) {
        endPos = dest;
    }

    /**
     * Completes any running tile sequence, flies to point at zoom 300 and enters state 7, where
     * requestMove keeps retargeting the view.
     */
    public void focusOn(Vector3 point) {
        if (levelId != -1) {
            resetTiles();
        }
        moveTo(point.x, point.y, point.z, 0.2f, -1f, 1f, 300f);
        setState(7);
    }

    /**
     * lerpT grows by 0.1 and lerpR by 0.5, each scaled by GameUtils.scaleByFrameStep2, so zoom
     * finishes about five times sooner than position. With no move running, only the completion
     * checks of states 4–6 run.
     */
    public void update() {
        if (endPos != null) {
            lerpT += GameUtils.scaleByFrameStep2(0.1f);
            lerpT = Math.min(lerpT, 1f);
            lerpR += GameUtils.scaleByFrameStep2(0.5f);
            lerpR = Math.min(lerpR, 1f);
            target = Vector3.lerp(startPos, endPos, lerpT);
            zoom = GameUtils.smoothStep(startZoom, endZoom, lerpR);
            moving = true;
            if (endLook != null) {
                scene.eye.set(Vector3.lerp(startLook, endLook, lerpT));
            }
            // On completion, focus takes the last interpolated target before everything snaps to
            // the end values.
            if (lerpT >= 1f && lerpR >= 1f) {
                focus.set(target);
                target.set(endPos);
                zoom = endZoom;
                endPos = null;
                startPos = null;
                moving = false;
                if (GestureTracker.isTouching()) {
                    shakeVector.set(0f, 0f, 0f);
                }
            }
            // jumpTo runs before endLook is cleared, so on the final frame the eye stays at its
            // interpolated end rather than being recomputed.
            jumpTo(target);
            if (lerpT >= 1f && lerpR >= 1f) {
                lerpT = 0f;
                lerpR = 0f;
                endLook = null;
                startLook = null;
            }
        } else {
            switch (state) {
                case 4:
                    finishReturn();
                    break;
                case 5:
                    updateLevelView();
                    break;
                case 6:
                    finishIntro();
                    break;
                default:
                    moving = false;
                    break;
            }
        }
    }

    /**
     * Acts only in focus state 7: with no move running the view jumps to pos, otherwise the
     * running move is retargeted.
     */
    public void requestMove(Vector3 pos) {
        if (state == 7) {
            if (endPos == null) {
                jumpTo(pos);
            } else {
                endPos = pos;
            }
        }
    }

    /**
     * While a move runs, only update is called, except that a pinch in state 2 completes the tile
     * sequence at once.
     */
    public void tick() {
        if (endPos != null) {
            update();
            if (state == 2 && GestureTracker.isPinching()) {
                for (int i = 0; i < tiles.length; i++) {
                    if (!tiles[i].isIdle() && !tiles[i].isActive()) {
                        tiles[i].activate();
                    }
                }
                setState(3);
            }
            return;
        }
        // Cleared here, so states 1, 2 and 3 treat any tick without an active move as arrival.
        moving = false;
        switch (state) {
            case 0:
                if (introPending) {
                    if (GestureTracker.isPinching()) {
                        Vector3 spot = GestureTracker.getSecondaryPoint();
                        introPending = false;
                        moveTo(spot.x, spot.y, spot.z, 500f, true);
                        // Recomputes the eye end from the full endPos, which includes spot.z,
                        // unlike startMove, which uses only the offset's z.
                        Vector3 look = new Vector3(offset);
                        look.scale(500f);
                        look.add(endPos);
                        endLook = new Vector3(look);
                        startLook = new Vector3(scene.eye);
                    }
                } else if (GestureTracker.getTouchCount() > 1) {
                    if (!introPending) {
                        Vector2 twist = GestureTracker.getPinchVector();
                        GestureTracker.getRotationAngle();
                        float pinch = twist.x * 2f;
                        // Dead zone between -5 and 5. Pinching in goes out to zoom 900, and
                        // spreading comes back in to 500.
                        if (pinch > 5f) {
                            // Skipped when zoom is already within 0.1 of 900, so repeated pinch
                            // frames do not restart the move; spreading has no such check.
                            if (!GameUtils.nearlyEqual(zoom, 900f, 0.1f)) {
                                moveTo(target.x, target.y, target.z, 900f, false);
                            }
                        } else if (pinch < -5f) {
                            moveTo(target.x, target.y, target.z, 500f, false);
                        }
                    }
                } else if (!GestureTracker.isTouching() && !GestureTracker.isPinching()) {
                    if (velocity.x == 0f && velocity.y == 0f) {
                        moving = false;
                        shakeVector.set(0f, 0f, 0f);
                        clampCamera(scaledOffset());
                    } else {
                        // Coast with the remaining drag velocity, damping it each frame
                        moving = true;
                        // Frame time in seconds.
                        float dt = Main.effectiveDelta / 1000f;
                        float vx = velocity.x;
                        float vy = velocity.y;
                        if (vx != 0f) {
                            // The sign taken before damping decides the stop test, so a dt over
                            // 0.1 s that flips vx past zero also stops it; vx 200 at dt 0.016
                            // becomes 200 - 32 = 168.
                            int sign = (vx < 0f) ? 1 : 0;
                            vx -= 10f * vx * dt;
                            if (sign != 0) {
                                if (vx > -0.05f) vx = 0f;
                            } else {
                                if (vx < 0.05f) vx = 0f;
                            }
                        }
                        if (vy != 0f) {
                            int sign = (vy < 0f) ? 1 : 0;
                            vy -= 10f * vy * dt;
                            if (sign != 0) {
                                if (vy > -0.05f) vy = 0f;
                            } else {
                                if (vy < 0.05f) vy = 0f;
                            }
                        }
                        velocity.set(vx, vy, velocity.z);
                        Vector3 step = new Vector3(velocity.x * dt, velocity.y * dt, dt * velocity.z);
                        target.add(step);
                        clampCamera(scaledOffset());
                        shakeVector.set(0f, 0f, 0f);
                    }
                } else {
                    moving = true;
                    Vector3 start = GestureTracker.getPrimaryPoint();
                    // Without a primary touch point, the drag starts from the pinch point
                    // projected onto the plane.
                    if (start == null) {
                        start = GestureTracker.projectToPlane(GestureTracker.getPinchPoint());
                    }
                    Vector3 end = GestureTracker.projectToPlane(GestureTracker.getOriginPoint());
                    Vector3 direction = new Vector3(end);
                    direction.subtract(start);
                    target.add(direction);
                    clampCamera(scaledOffset());
                    // While isDragging holds, the filters are reset; otherwise each frame's
                    // displacement over dt feeds 10-sample rolling averages, clamped to ±100000,
                    // which become the coasting velocity.
                    if (GestureTracker.isDragging()) {
                        xFilter.reset();
                        yFilter.reset();
                    } else {
                        float dt = Main.effectiveDelta / 1000f;
                        // Floor keeps the division finite when a frame takes no time.
                        if (dt < 0.0001f) dt = 0.0001f;
                        xFilter.add(direction.x / dt);
                        yFilter.add(direction.y / dt);
                        velocity.x = GameUtils.clampFloat(xFilter.average(), -100000f, 100000f);
                        velocity.y = GameUtils.clampFloat(yFilter.average(), -100000f, 100000f);
                    }
                }
                // Once set, zoomSpeed and rotationSpeed halve each tick until within 0.01 of zero;
                // zoom stays within 300..900.
                if (!GameUtils.isWithin(zoomSpeed, 0.01f)) {
                    zoom = GameUtils.clampFloat(zoomSpeed + zoom, 300f, 900f);
                    clampCamera(scaledOffset());
                    zoomSpeed *= 0.5f;
                }
                if (!GameUtils.isWithin(rotationSpeed, 0.01f)) {
                    // Multiplies offset by the upper 3x3 of the rotation matrix; spin accumulates
                    // the angle, truncated to int and wrapped into 0..360.
                    Matrix rot = Matrix.rotation(rotationSpeed);
                    float ox = offset.x * rot.values[0] + offset.y * rot.values[4] + offset.z * rot.values[8];
                    float oy = offset.x * rot.values[1] + offset.y * rot.values[5] + offset.z * rot.values[9];
                    float oz = offset.x * rot.values[2] + offset.y * rot.values[6] + offset.z * rot.values[10];
                    offset.x = ox;
                    offset.y = oy;
                    offset.z = oz;
                    spin = GameUtils.wrapToRange((int) (rotationSpeed + spin), 0, 360);
                    clampCamera(offset);
                    rotationSpeed *= 0.5f;
                }
                break;
            case 1:
                if (!moving) {
                    setState(2);
                }
                break;
            case 2:
                // Activates the level's tiles one after another, moving the camera to each
                if (GestureTracker.isPinching()) {
                    resetTiles();
                    setState(3);
                } else if (!moving) {
                    Obstacle active = tiles[tileIndex];
                    // With a delta of 16 per tick, 100 falls to -12 on the seventh tick, when the
                    // tile fires.
                    stepTimer = (int) (stepTimer - Main.effectiveDelta);
                    if (stepTimer > 0) break;
                    SoundPlayer.play(94);
                    active.activate();
                    tileIndex++;
                    if (tileIndex == tiles.length) {
                        setState(3);
                        break;
                    }
                    boolean finished = false;
                    // Skips tiles that are idle or already active; running off the end completes
                    // the sequence.
                    while (tiles[tileIndex].isIdle() || tiles[tileIndex].isActive()) {
                        tileIndex++;
                        if (tileIndex == tiles.length) {
                            finished = true;
                            break;
                        }
                    }
                    if (finished) {
                        setState(3);
                    } else {
                        Vector2 center = tiles[tileIndex].getCenterCell();
                        // Hops at zoom 900 with scatter set, so the move does not activate the
                        // remaining tiles.
                        StateInGame.engine.startMoveTo(center.x * 32f, -center.y * 32f, 0f, 900f, false, true);
                        stepTimer = 100;
                    }
                }
                break;
            case 3:
                if (!moving) {
                    setState(0);
                    // Marks the level's theme slot complete and clears levelId, which turns
                    // resetTiles into a no-op.
                    GameMap.findThemeSlotById(levelId).markComplete();
                    levelId = -1;
                }
                break;
            case 4:
                finishReturn();
                break;
            case 5:
                updateLevelView();
                // Rechecks the state because updateLevelView may already have switched to 6; a
                // drag pauses the game and cuts the animation short.
                if (state == 5 && GestureTracker.isDragging()) {
                    GameConfig.paused = true;
                    setState(6);
                }
                break;
            case 6:
                finishIntro();
                break;
            default:
                break;
        }
    }

    public Vector3 getView() {
        return scene.center;
    }

    public boolean isIdle() {
        return state == 0;
    }

    public void cancelDrag() {
        // Only state 7 is left here, which makes setState fly back to the current target at zoom
        // 500.
        boolean isDragging = state == 7;
        if (isDragging) {
            setState(0);
        }
    }
}
