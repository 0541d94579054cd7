/*
 * Runs a timed course: each tick counts down timeLeft, spawns one Waypoint about every second from
 * a pair list, and moves the nodes along as a chain where each follows the one ahead. It also
 * points the owned CameraRig at the chosen node and reports taps on node tiles. tick is called
 * once per frame and returns a status code; addTime extends the clock. After dispose the node list
 * is null, so tick must not run again.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.scene.ParentNode;
import dk.torlatro.engine.scene.Renderer;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.Logger;

public final class Course {
    public static double tiltLimit = 8.0;
    public static float zoomStep = 1.0F;
    public static float damping = 0.85F;
    public static double yawRate = Dimens.textScale * 30.0F / 180.0F * Math.PI;
    public static double pitchRate = Dimens.textScale * 15.0F / 180.0F * Math.PI;
    /**
     * Eight (frameId, variant) pairs, one per node, in spawn order.
     */
    private int[] pathA;
    /**
     * Five pairs. This list is chosen when Logger.getCount() is above 0.
     */
    private int[] pathB;
    private int[] currentPath;
    private ObjectList nodes;
    /**
     * Index of the node the camera follows. It starts at 3 and becomes the tapped node's index.
     */
    private int maxIndex;
    private int spawned;
    /**
     * Starts at 1000 so the first tick with a positive delta already passes the > 1000 test and
     * spawns at once.
     */
    private int spawnTimer;
    /**
     * Milliseconds remaining; 120000 is two minutes.
     */
    public int timeLeft;
    private double yawAngle;
    private double pitchAngle;
    private int col;
    private int row;
    public CameraRig cameraRig;

    public Course(int col, int row) {
        this.pathA = new int[]{752, 196, 753, 197, 753, 197, 756, 200, 753, 197, 754, 198, 755, 199, 757, 201};
        this.pathB = new int[]{752, 196, 753, 197, 756, 200, 754, 198, 757, 201};
        this.currentPath = null;
        this.nodes = new ObjectList();
        this.maxIndex = 3;
        this.spawned = 0;
        this.spawnTimer = 1000;
        this.timeLeft = 120000;
        this.yawAngle = 0.0;
        this.pitchAngle = 0.0;
        this.col = col;
        this.row = row;
        if (Logger.getCount() > 0) {
            this.currentPath = this.pathB;
        } else {
            this.currentPath = this.pathA;
        }
        this.cameraRig = new CameraRig();
        this.cameraRig.init();
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    private int currentIndex() {
        // Gives -1 until more nodes have spawned than maxIndex. With the default 3, the camera has
        // no node until the fourth spawn.
        return this.spawned > this.maxIndex ? this.maxIndex : -1;
    }

    // Returns 1 when a node was tapped, 0 once the time has run out, -1 otherwise.
    public final int tick(boolean accepting) {
        int result = -1;
        // The int cast drops fractional milliseconds on each tick.
        this.timeLeft = (int)(this.timeLeft - Main.effectiveDelta);
        // The rig reads the same drag as the block below, so both react to one gesture.
        this.cameraRig.update(accepting);
        if (accepting && GestureTracker.isTouching()) {
            Vector2 drag = new Vector2(GestureTracker.getCurrentPoint());
            drag.subtract(GestureTracker.getOriginPoint());
            float dt = Main.effectiveDelta / 1000.0F;
            this.yawAngle -= drag.x * dt * yawRate;
            this.pitchAngle -= drag.y * dt * pitchRate;
            // Yaw is held to ±90° and pitch to ±30°, in radians.
            this.yawAngle = GameUtils.clampFloat((float)this.yawAngle, (float)Math.toRadians(-90.0), (float)Math.toRadians(90.0));
            this.pitchAngle = GameUtils.clampFloat((float)this.pitchAngle, (float)Math.toRadians(-30.0), (float)Math.toRadians(30.0));
        }
        if (currentIndex() < this.spawned) {
            int index = currentIndex();
            Waypoint wp = (index >= 0 && index < this.nodes.size()) ? (Waypoint)this.nodes.get(index) : null;
            // A null target makes CameraRig.update skip placing the camera.
            this.cameraRig.target = wp;
        }
        // Taps count only while drags are not accepted and nothing else has taken the touch. The
        // first node whose anchor tile matches wins and takes the touch.
        if (!accepting && !GameConfig.paused && GestureTracker.isPinching()) {
            Vector2 tapTile = GameMap.toTileCoord(GestureTracker.getPinchPoint());
            for (int i = 0; i < this.nodes.size(); i++) {
                Waypoint node = (Waypoint)this.nodes.get(i);
                // Anchors are in pixels, 32 per tile. For example, anchor (96, 64) gives tile (3,
                // 2).
                int nodeTileX = (int)node.getAnchor().x / 32;
                int nodeTileY = (int)node.getAnchor().y / 32;
                if ((int)tapTile.x == nodeTileX && (int)tapTile.y == nodeTileY) {
                    // The tapped node already exists, so spawned > i and currentIndex returns i at
                    // once. The camera follows it from the next tick. Setting paused blocks
                    // further taps here while it stays set.
                    this.maxIndex = i;
                    GameConfig.paused = true;
                    result = 1;
                    break;
                }
            }
        }
        if (this.timeLeft <= 0) {
            // Time-out overrides a tap reported in the same tick.
            result = 0;
        }
        if (Logger.getLevel() <= 1 && StateInGame.getCurrentState() == 18 && !SoundPlayer.isPlaying(61)) {
            SoundPlayer.play(61);
        }
        // length >> 1 is the number of pairs, so spawning stops after the last pair. For pathB
        // that is 5 nodes.
        if (this.spawned < this.currentPath.length >> 1) {
            this.spawnTimer = (int)(this.spawnTimer + Main.effectiveDelta);
            if (this.spawnTimer > 1000) {
                // Pair number `spawned` sits at indices spawned*2 and spawned*2+1.
                Waypoint wp = new Waypoint(this.col, this.row, this.currentPath[this.spawned * 2], this.currentPath[this.spawned * 2 + 1]);
                this.nodes.add(wp);
                this.spawnTimer = 0;
                this.spawned++;
            }
        }
        // Order matters: node j-1 has already advanced this tick when node j reads its finished
        // segment. Node 0 has no upstream and restarts on its own.
        for (int j = 0; j < this.nodes.size(); j++) {
            ((Waypoint)this.nodes.get(j)).advance(j == 0 ? null : (Waypoint)this.nodes.get(j - 1));
        }
        return result;
    }

    public final void dispose() {
        this.cameraRig.dispose();
        for (int i = 0; i < this.nodes.size(); i++) {
            ((Waypoint)this.nodes.get(i)).dispose();
        }
        this.nodes.clear();
        this.nodes = null;
    }

    public final void addTime(int duration) {
        this.timeLeft += duration;
    }

    public final boolean isFocused() {
        return Renderer.getRenderTarget() == this.cameraRig.camera;
    }

    public final ParentNode getCurrentSprite() {
        return currentIndex() >= 0 ? ((Waypoint)this.nodes.get(currentIndex())).getSprite().group : null;
    }

    public final Vector3 getCurrentPosition() {
        // Without a followed node this falls back to the course cell, in pixels with y negated to
        // match world space.
        return currentIndex() >= 0 ? ((Waypoint)this.nodes.get(currentIndex())).getSprite().transform.getPosition()
                : new Vector3(this.col * 32.0F, -this.row * 32.0F, 0.0F);
    }
}
