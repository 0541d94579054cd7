/*
 * Moves a unit's sprite over a grid of 32-unit tiles in two modes, both driven by update each
 * tick. update advances progress from 0 to 1 and places the sprite by interpolating from
 * currentPos to targetPos through moveToForced, which records anchor and attaches, detaches or
 * hides the sprite by camera distance and a visibility test. With flag bit 1 set, the unit follows
 * a PathManager search node by node and calls stop at the last node. Otherwise each finished
 * segment calls reset, which runs findPath to choose the next tile from the tile's direction bits,
 * the checkTile hook and random retries. setFrameSet swaps in a mesh node built by FrameLoader and
 * keeps the old node's transform and animation.
 */
package dk.torlatro.skeleton.movement;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.scene.AnimController;
import dk.torlatro.engine.scene.ParentNode;
import dk.torlatro.engine.scene.Renderer;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.pathfinding.PathManager;
import dk.torlatro.skeleton.pathfinding.PathNode;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.quest.HandymanMeshNode;
import dk.torlatro.skeleton.building.Handyman;
import dk.torlatro.skeleton.building.PathTile;

public class MovingUnit extends Entity {
    protected HandymanMeshNode sprite;
    public float scale;
    /**
     * Reset to 0 by setupMove and setFrameSet and set to 1 by placeAt; setFrame wraps it into the
     * current frame set's range.
     */
    public int frame;
    /**
     * The last world position passed to moveToForced; it starts at (-1, -1) until the unit is
     * first placed.
     */
    protected Vector2 anchor = new Vector2(-1.0f, -1.0f);
    /**
     * targetPos and currentPos are the end points of the current segment in world units, and
     * update interpolates between them by progress.
     */
    public Vector2 targetPos = new Vector2(0.0f, 0.0f);
    public Vector2 currentPos = new Vector2(0.0f, 0.0f);
    /**
     * One of the bits 1, 2, 4 or 8 when it is set through setDirection; these are the only values
     * that rotate the sprite.
     */
    public int direction = 1;
    /**
     * The fraction of the current segment already covered, kept between 0 and 1 by update.
     */
    public float progress = 0.0f;
    /**
     * Bit 1 means path mode, bit 2 means a path result is being followed, and bit 4 marks a placed
     * unit and is read by isReady.
     */
    protected short flags = 0;
    /**
     * -1 means no PathManager search is held.
     */
    protected int pathId = -1;
    protected PathNode path = null;
    /**
     * The node the sprite is reattached to when it becomes visible again; moveToForced and
     * setAnimation update it.
     */
    public ParentNode animation = StateInGame.renderer;
    /**
     * A random 16.16 fixed-point value between 3276 and 6553, divided by 65536, which gives a
     * speed of about 0.05 to 0.1 of a segment per time-scaled step.
     */
    public float moveSpeed = GameUtils.randomInt((int) (0.05f * 65536.0f), (int) (0.1f * 65536.0f)) / 65536.0f;
    /**
     * -1 means no frame set is loaded yet, so the first setFrameSet call always builds a sprite.
     */
    protected int frameSetId = -1;

    // Collects the tile's flag bits from the second to the fourth nibble, leaving out the current direction's bit in each.
    private int getDirectionBits(PathTile pathTile) {
        int shifted = GameMap.neighborBits[this.direction] << 4;
        // None of the three masks covers bit 31, so the tile's sign bit also survives each step.
        int first = pathTile.pathFlag & ~(0x7fffff0f | shifted);
        int shiftedTwice = shifted << 4;
        int second = first | pathTile.pathFlag & ~(0x7ffff0ff | shiftedTwice);
        return ~(shiftedTwice << 4 | 0x7ff0ffff) & pathTile.pathFlag | second;
    }

    public int checkTile(int directionBits, MovingUnit unit) {
        // A hook for subclasses. findPath reads -1 as abandoning this step, 0 as no preference,
        // and any other value as direction bits to take.
        return 0;
    }

    public void dispose() {
        // After this the unit's vectors and animation parent are null, so no other method may be
        // called on it. The pathId is released whether or not it is -1.
        if (this.sprite != null) {
            this.sprite.detach();
            this.sprite.dispose();
            this.sprite = null;
        }
        this.anchor = null;
        this.targetPos = null;
        this.currentPos = null;
        PathManager.release(this.pathId);
        if (this.path != null) {
            PathNode.recycle();
            this.path = null;
        }
        this.animation = null;
    }

    public final void moveTo(float x, float y) {
        moveToForced(x, y, false);
    }

    /**
     * World (x, y) maps to the sprite centre (x + 16, -(y + 16)), half a 32-unit tile in with y
     * flipped. The sprite is only touched when force is set or it moved at least 1 unit.
     */
    public final void moveToForced(float x, float y, boolean force) {
        // Stays 1 when the visibility test is skipped, so the low byte counts as visible and the
        // sprite is attached and moved.
        int visibility = 1;
        Actor sprite = getSprite();
        if (sprite != null) {
            ParentNode parentNode = sprite.getParentNode();
            // anchor is set only when a sprite exists, before any culling, so it follows the
            // logical position even while the sprite is detached.
            this.anchor.set(x, y);
            float spriteX = x + 16.0f;
            float spriteY = -(16.0f + y);
            Vector3 view = StateInGame.engine.getView();
            float dx = view.x - spriteX;
            float dy = view.y - spriteY;
            // Sprites farther than 512 units from the camera are detached.
            if (dy * dy + dx * dx > 262144.0f) {
                if (parentNode != null && parentNode == StateInGame.renderer) {
                    sprite.detach();
                }
            } else if (force || Math.abs(spriteX - sprite.getX()) >= 1.0f || Math.abs(spriteY - sprite.getY()) >= 1.0f) {
                if (!isWaiting() && !Main.isPaused()) {
                    // The result packs a frame value above bit 8 and a visible flag in the low
                    // byte; the frame part is stored back on the sprite.
                    visibility = Renderer.getInstance().testVisibility(spriteX, spriteY, sprite.scale, sprite.scale, sprite.frame);
                    sprite.frame = visibility >> 8;
                    sprite.visible = false;
                } else {
                    sprite.visible = true;
                }
                if ((visibility & 255) > 0) {
                    if (parentNode == null) {
                        sprite.attachTo(this.animation);
                    }
                    sprite.setPosition(spriteX, spriteY, sprite.getPosition().z);
                } else if (parentNode != null) {
                    // The parent is remembered before detaching, so a later visible pass
                    // reattaches the sprite to the same node.
                    this.animation = parentNode;
                    sprite.detach();
                }
            }
        }
    }

    public void placeAt(int x, int y) {
        // Snaps the unit to (x, y) with no segment to cover. reset then starts findPath from
        // anchor, which moveToForced updated only if a sprite exists.
        this.frame = 1;
        this.scale = 1.0f;
        moveToForced(x, y, false);
        this.currentPos.set(x, y);
        this.targetPos.set(x, y);
        reset();
        this.flags = (short) (this.flags | 4);
    }

    public final void requestPath(int x1, int y1, int x2, int y2) {
        // Bit 1 puts update into path mode. Both segment ends are pinned to anchor, so the unit
        // stands still until a result arrives. The coordinates are tile indices; update divides by
        // 32 before calling.
        this.flags = (short) (this.flags | 1);
        PathManager.clearSettings();
        PathManager.addTileType(PathTile.getWidth());
        PathManager.addTileType(23);
        PathManager.setMode(false);
        this.currentPos.set(this.anchor);
        this.targetPos.set(this.anchor);
        this.pathId = PathManager.startSearch(x1, y1, x2, y2, 0.0f, true);
    }

    public final void setupMove(int x1, int y1, int x2, int y2, int frameSetId) {
        // progress starts at 0, so the next update interpolates from (x1, y1) toward (x2, y2). The
        // facing comes from the vector between the two points.
        this.frame = 0;
        this.scale = 0.0f;
        this.progress = 0.0f;
        moveToForced(x1, y1, false);
        this.currentPos.set(x1, y1);
        this.targetPos.set(x2, y2);
        this.flags = (short) (this.flags | 4);
        setFrameSetIfDifferent(frameSetId);
        setDirection(GameConfig.direction(Vector2.subtract(this.targetPos, this.currentPos)));
    }

    public void setFrameSet(int frameSetId, boolean isLooping, boolean flag) {
        // Rebuilds the sprite only when the id changes. The old node's position, rotation, layer,
        // scale and parent are captured, the node is detached and disposed, and a new FrameLoader
        // node takes those values.
        AnimController layer = null;
        if (this.frameSetId != frameSetId) {
            this.frame = 0;
            Vector3 position;
            Vector3 rotationVec;
            Vector3 spriteScale;
            ParentNode parentNode;
            if (getSprite() != null) {
                position = getSprite().getPosition();
                rotationVec = getSprite().getRotationVec();
                layer = getSprite().getLayer();
                spriteScale = getSprite().getScale();
                parentNode = getSprite().getParentNode();
                getSprite().detach();
                getSprite().dispose();
                setSprite(null);
            } else {
                spriteScale = null;
                rotationVec = null;
                position = null;
                parentNode = null;
            }
            // With no old sprite, parentNode is null, so the new node starts unattached, and
            // because position is null the transform copy below is skipped.
            setSprite(FrameLoader.createSprite(frameSetId, parentNode, isLooping));
            HandymanMeshNode meshNode = (HandymanMeshNode) getSprite();
            meshNode.setVisible(false);
            // frame was reset to 0 above, so the new node starts on its first mesh.
            meshNode.setMeshIndex(this.frame);
            if (position != null) {
                meshNode.setPosition(position.x, position.y, position.z);
                meshNode.setRotation(rotationVec.x, rotationVec.y, rotationVec.z);
                // The scale is copied only when its x differs from 1.0.
                if (spriteScale.x != 1.0f) {
                    meshNode.setScale(spriteScale.x, spriteScale.y, spriteScale.z);
                }
                // Resumes the old layer's animation at the same frame and looping state on the new
                // node.
                if (layer != null && layer.getAnimId() != -1) {
                    meshNode.playFrameRange(layer.getAnimId(), layer.getFrame(), layer.isLooping());
                }
            }
            // Stored last, so getFrameCount and repeat calls see the new set.
            this.frameSetId = frameSetId;
        }
    }

    public void setSprite(Actor actor) { this.sprite = (HandymanMeshNode) actor; }

    public final void setAnimation(ParentNode parent) {
        // A sprite must already exist; null means detach, and the parent is kept in animation
        // either way.
        if (parent == null) {
            getSprite().detach();
        } else {
            getSprite().attachTo(parent);
        }
        this.animation = parent;
    }

    public void setFrameSetByName(String name) {
        setFrameSet(DataReader.idOf(name), false, true);
    }

    @Override
    public boolean acceptsType(int type) {
        return type == 13 || super.acceptsType(type);
    }

    @Override
    public int getType() { return 13; }

    public void setFrameSetIfDifferent(int frameSetId) {
        // Same guard as in setFrameSet; it always passes false as the looping flag.
        if (this.frameSetId != frameSetId) { setFrameSet(frameSetId, false, true); }
    }

    public void findPath(int x, int y) {
        // Tile layer 1 is tried first and layer 15 only if it is empty. The chosen step becomes
        // targetPos, one tile away, and the unit turns to face it.
        PathTile pathTile = (PathTile) GameMap.findSlotAtWorld(x, y, 1);
        if (pathTile == null) {
            pathTile = (PathTile) GameMap.findSlotAtWorld(x, y, 15);
        }
        boolean found = false;
        int fallbackDirection = 0;
        // Both ends are pinned to anchor, so if no direction is chosen the next segment has zero
        // length and the unit stays put.
        this.targetPos.set(this.anchor);
        this.currentPos.set(this.anchor);
        if (pathTile == null) {
            // 0.03125 is 1/32 and turns world units into a tile index; for example, an anchor x of
            // 100 gives tile 3.
            int tileX = (int) (this.anchor.x * 0.03125f);
            int tileY = (int) (this.anchor.y * 0.03125f);
            int radius = 1;
            // Not on a path: search outward in growing squares for the nearest walkable tile.
            while (true) {
                // The square of radius r covers (2r+1)² cells, and inner cells are checked again
                // on each round. The loop exits only when it finds an in-bounds layer-1 slot, and
                // then it starts a search toward that slot.
                for (int checkX = tileX - radius; checkX <= tileX + radius; checkX++) {
                    for (int checkY = tileY - radius; checkY <= tileY + radius; checkY++) {
                        if (checkX >= 0 && checkX < GameMap.mapWidth && checkY >= 0 && checkY < GameMap.mapHeight && GameMap.getSlot(checkX, checkY, 1) != null) {
                            this.flags = (short) (this.flags | 1);
                            PathManager.clearSettings();
                            // Unlike requestPath, no tile types are added and the mode is true.
                            PathManager.setMode(true);
                            this.currentPos.set(this.anchor);
                            this.targetPos.set(this.anchor);
                            this.pathId = PathManager.startSearch(tileX, tileY, checkX, checkY, 0.0f, true);
                            return;
                        }
                    }
                }
                radius++;
            }
        }
        // A pathFlag of 0 chooses nothing, so the unit keeps the pinned, zero-length segment.
        if (pathTile.pathFlag != 0) {
            int currentBit = GameMap.neighborBits[this.direction];
            // On a layer-25 slot, a unit that accepts the Handyman type, 5 or 0 keeps its current
            // direction bit through fallbackDirection.
            if (GameMap.findSlotAtWorld(x, y, 25) != null && (acceptsType(Handyman.staticTypeId()) || acceptsType(5) || acceptsType(0))) {
                found = true;
                fallbackDirection = currentBit;
            }
            int nextDirection;
            if (!found) {
                // True when the tile's low-nibble directions, together with the sign bit, are
                // exactly the current direction.
                if (currentBit == (pathTile.pathFlag & 0x8000000f)) {
                    int blockedBits = getDirectionBits(pathTile);
                    int tileResult = 0;
                    // checkTile is asked only when some bits remain. A 0 answer keeps the current
                    // direction and -1 abandons the step. Any other answer is taken unless it adds
                    // nothing beyond currentBit.
                    if (blockedBits != 0 && (tileResult = checkTile(blockedBits, this)) == 0) {
                        found = true;
                        nextDirection = currentBit;
                    } else {
                        if (tileResult == -1) {
                            return;
                        }
                        found = true;
                        nextDirection = tileResult == 0 || (~currentBit & tileResult) == 0 ? currentBit : tileResult;
                    }
                } else if (pathTile.pathType < 11) {
                    boolean keepDirection = false;
                    // ~directionMask keeps bits 0 to 3 and bit 31 except the current bit. For
                    // example, a pathFlag of 0b0101 with currentBit 1 leaves 4.
                    int directionMask = currentBit | 0x7ffffff0;
                    int blockedBits = getDirectionBits(pathTile);
                    nextDirection = 0;
                    if (blockedBits != 0) {
                        nextDirection = checkTile(blockedBits, this);
                    }
                    if (nextDirection == -1) {
                        return;
                    }
                    if (blockedBits != 0 && nextDirection == 0) {
                        if ((pathTile.pathFlag & currentBit) != 0) {
                            // Looks one tile along the other directions' offset. A layer-15 slot
                            // there keeps the current direction; otherwise fallbackDirection is
                            // used, which is 0 on this branch.
                            Vector2 offset = GameMap.directionOffset(GameMap.neighborBits[~directionMask & pathTile.pathFlag]);
                            if (GameMap.getSlot((int) ((x + offset.x * 32.0f) * 0.03125f), (int) ((offset.y * 32.0f + y) * 0.03125f), 15) != null) {
                                found = true;
                                nextDirection = currentBit;
                            } else {
                                found = false;
                                nextDirection = fallbackDirection;
                            }
                        } else {
                            found = false;
                            nextDirection = fallbackDirection;
                        }
                    } else {
                        // A checkTile answer that adds a new direction is kept as it is; otherwise
                        // the tile's other low-nibble directions are used.
                        if (nextDirection != 0 && (~currentBit & nextDirection) != 0) {
                            keepDirection = true;
                        } else {
                            nextDirection = pathTile.pathFlag & ~directionMask;
                        }
                        found = true;
                    }
                    // The guard keeps the index inside neighborBits. A Handyman stepping onto
                    // layer 25, or any step with no layer-1 slot when keepDirection is false, goes
                    // back to currentBit.
                    if (nextDirection <= 8 && GameMap.neighborBits[nextDirection] != 0) {
                        Vector2 offset = GameMap.directionOffset(nextDirection);
                        int nextX = (int) ((x + offset.x * 32.0f) * 0.03125f);
                        int nextY = (int) ((offset.y * 32.0f + y) * 0.03125f);
                        if (GameMap.getSlot(nextX, nextY, 25) != null && getType() == Handyman.staticTypeId()) {
                            found = true;
                            nextDirection = currentBit;
                        }
                        if (!keepDirection && GameMap.getSlot(nextX, nextY, 1) == null) {
                            found = true;
                            nextDirection = currentBit;
                        }
                    }
                } else {
                    nextDirection = fallbackDirection;
                }
            } else {
                nextDirection = fallbackDirection;
            }
            // A value above 8, or one with no neighborBits entry, is not a usable single
            // direction, so the fallback below runs.
            if (nextDirection > 8 || GameMap.neighborBits[nextDirection] == 0) {
                found = false;
            }
            // break pick leaves currentBit unchanged, so after 26 failed random tries the unit
            // keeps its old direction.
            pick: {
                if (!found) {
                    int blockedBits = getDirectionBits(pathTile);
                    int tileResult = 0;
                    if (blockedBits != 0) {
                        tileResult = checkTile(blockedBits, this);
                    }
                    if (tileResult == -1) {
                        return;
                    }
                    if (blockedBits == 0 || tileResult == 0) {
                        int attempts = 0;
                        // Try random directions until one leads onto a walkable tile.
                        while (!found) {
                            int nextAttempts = attempts + 1;
                            if (attempts > 25) {
                                break pick;
                            }
                            // Picks a random starting index. Each retry adds step to the previous
                            // index, not the start, and wraps the sum into 0..3.
                            nextDirection = GameUtils.randomInt(0, 3);
                            int step = 0;
                            while (true) {
                                if (step < 4) {
                                    int index = GameUtils.wrapToRangeInclusive(nextDirection + step, 0, 3);
                                    nextDirection = 1 << index;
                                    // Skips the current direction and any direction that the
                                    // tile's flag lacks.
                                    if (nextDirection == currentBit || (pathTile.pathFlag & nextDirection) == 0) {
                                        step++;
                                        nextDirection = index;
                                        continue;
                                    }
                                    // 1 << index is at most 8, so this ends the search only when
                                    // neighborBits has no entry for that bit.
                                    if (nextDirection > 8 || GameMap.neighborBits[nextDirection] == 0) {
                                        found = true;
                                        attempts = nextAttempts;
                                        break;
                                    }
                                    Vector2 offset = GameMap.directionOffset(nextDirection);
                                    int nextX = (int) ((x + offset.x * 32.0f) * 0.03125f);
                                    int nextY = (int) ((offset.y * 32.0f + y) * 0.03125f);
                                    if (GameMap.getSlot(nextX, nextY, 25) != null && getType() == Handyman.staticTypeId()) {
                                        found = true;
                                        nextDirection = currentBit;
                                    }
                                    if (GameMap.getSlot(nextX, nextY, 1) != null) {
                                        found = true;
                                        attempts = nextAttempts;
                                        break;
                                    }
                                }
                                attempts = nextAttempts;
                                break;
                            }
                        }
                        currentBit = nextDirection;
                    } else if (tileResult != 0) {
                        currentBit = tileResult;
                    } else {
                        currentBit = nextDirection;
                    }
                } else {
                    currentBit = nextDirection;
                }
            }
            if (currentBit <= 8) {
                Vector2 offset = GameMap.directionOffset(currentBit);
                // x is not snapped to the grid. For example, x = 70 with offset.x = 1 gives
                // (2.1875 + 1) × 32 = 102, which is x + 32.
                this.targetPos.set((x * 0.03125f + offset.x) * 32.0f, (offset.y + y * 0.03125f) * 32.0f);
                setDirection(currentBit);
            }
        }
    }

    public Actor getSprite() { return this.sprite; }

    /**
     * getFrameCount loads the current set's frames through FrameLoader if they are not cached yet.
     */
    public void setFrame(int frame) { this.frame = GameUtils.wrapToRangeInclusive(frame, 0, getFrameCount() - 1); }

    public void stop() {
        // -3 is ~2, so this clears bit 2 but leaves path mode (bit 1) to update. anchor moves to
        // targetPos so the next reset starts from the segment's end.
        this.flags = (short) (this.flags & (-3));
        PathManager.release(this.pathId);
        this.pathId = -1;
        if (this.path != null) {
            PathNode.recycle();
            this.path = null;
        }
        this.anchor.set(this.targetPos);
    }

    public final void setDirection(int direction) {
        if (this.direction != direction) {
            this.direction = direction;
            // The angles are z-axis degrees. Values other than the four single bits are stored but
            // leave the rotation unchanged.
            switch (this.direction) {
                case 1:
                    getSprite().setRotation(0.0f, 0.0f, -90.0f);
                    return;
                case 2:
                    getSprite().setRotation(0.0f, 0.0f, 180.0f);
                    return;
                case 4:
                    getSprite().setRotation(0.0f, 0.0f, 90.0f);
                    return;
                case 8:
                    getSprite().setRotation(0.0f, 0.0f, 0.0f);
                    return;
                default:
                    return;
            }
        }
    }

    public void update() {
        PathNode nextNode;
        if (!isBusy()) {
            // Linear interpolation; for example, currentPos.x = 0, targetPos.x = 32 and progress =
            // 0.25 place the unit at x = 8.
            this.progress += GameUtils.scaleByTimeStep(this.moveSpeed);
            this.progress = Math.min(this.progress, 1.0f);
            moveToForced(this.currentPos.x + ((this.targetPos.x - this.currentPos.x) * this.progress), this.currentPos.y + ((this.targetPos.y - this.currentPos.y) * this.progress), false);
            // Keeps the layer's animation running while the sprite has no parent.
            if (getSprite().getParentNode() == null && getSprite().getLayer() != null) {
                getSprite().getLayer().update();
            }
            if ((this.flags & 1) != 0) {
                // If bit 2 is set, a result is being followed. If pathId is -1, nothing here runs,
                // and the check below clears path mode.
                if ((this.flags & 2) != 0 || this.pathId == -1) {
                    if (this.pathId != -1) {
                        if (this.path != null) {
                            if (this.progress >= 1.0f) {
                                this.progress = 0.0f;
                                nextNode = this.path.next;
                                if (nextNode == null) {
                                    // At the last node the unit snaps to the target, the segment
                                    // collapses and stop releases the path.
                                    moveToForced((int) this.targetPos.x, (int) this.targetPos.y, false);
                                    this.currentPos.set(this.targetPos);
                                    stop();
                                    return;
                                }
                                this.path = nextNode;
                                // Node coordinates are tile indices, so they are multiplied by 32
                                // to get world units; the new segment starts from anchor, where
                                // the sprite was just placed.
                                this.targetPos.set(this.path.x * 32, this.path.y * 32);
                                this.currentPos.set(this.anchor);
                            }
                        } else {
                            this.path = PathManager.getResult(this.pathId);
                            if (this.path == null) {
                                PathManager.release(this.pathId);
                                this.pathId = -1;
                                this.flags = (short) (this.flags & (-3));
                                // When no result is available, the unit releases the search and
                                // asks for a new one, using the current segment's ends turned into
                                // tile indices.
                                requestPath((int) (this.currentPos.x * 0.03125f), (int) (this.currentPos.y * 0.03125f), (int) (this.targetPos.x * 0.03125f), (int) (this.targetPos.y * 0.03125f));
                            }
                        }
                    }
                } else if (!PathManager.isValid(this.pathId)) {
                    // Bit 2 is clear here, so the search is still pending; an invalid id ends path
                    // mode.
                    this.pathId = -1;
                    this.flags = (short) (this.flags & (-2));
                    stop();
                    return;
                } else {
                    this.path = PathManager.getResult(this.pathId);
                    if (this.path != null) {
                        // The first result starts the segment at its first node. A single-node
                        // path stops at once; otherwise bit 2 is set and the target becomes the
                        // second node.
                        this.currentPos.set(this.path.x * 32, this.path.y * 32);
                        PathNode pathNode = this.path.next;
                        if (pathNode == null) {
                            stop();
                        } else {
                            this.flags = (short) (this.flags | 2);
                            this.path = pathNode;
                            this.targetPos.set(this.path.x * 32, this.path.y * 32);
                        }
                        this.progress = 0.0f;
                    }
                }
                // Facing comes from the segment's signs; for example, i = -32 and i2 = 32 give 315
                // degrees, and i < 0 with i2 = 0 gives 270 degrees.
                int i = (int) (this.targetPos.x - this.currentPos.x);
                int i2 = (int) (this.targetPos.y - this.currentPos.y);
                if (i < 0 && i2 < 0) {
                    getSprite().setRotation(0.0f, 0.0f, 225.0f);
                } else if (i < 0 && i2 > 0) {
                    getSprite().setRotation(0.0f, 0.0f, 315.0f);
                } else if (i > 0 && i2 > 0) {
                    getSprite().setRotation(0.0f, 0.0f, 45.0f);
                } else if (i > 0 && i2 < 0) {
                    getSprite().setRotation(0.0f, 0.0f, 135.0f);
                } else if (i >= 0) {
                    if (i > 0) {
                        getSprite().setRotation(0.0f, 0.0f, 90.0f);
                    } else if (i2 > 0) {
                        getSprite().setRotation(0.0f, 0.0f, 0.0f);
                    } else if (i2 < 0) {
                        getSprite().setRotation(0.0f, 0.0f, 180.0f);
                    }
                } else {
                    getSprite().setRotation(0.0f, 0.0f, 270.0f);
                }
                // Both branches return, so the wandering step below never runs in path mode.
                if (this.pathId == -1) {
                    this.flags = (short) (this.flags & (-2));
                    return;
                }
                return;
            }
            // Outside path mode, each finished segment moves anchor to the target and reset picks
            // the next tile, unless the unit is waiting.
            if (this.progress >= 1.0f && !isWaiting()) {
                this.progress = 0.0f;
                this.anchor.set(this.targetPos);
                reset();
            }
        }
    }

    public final boolean isReady() { return (this.flags & 4) != 0; }

    /**
     * Returns the field itself, so changing the result moves the unit's anchor.
     */
    public final Vector2 getAnchor() { return this.anchor; }

    /**
     * isBusy and isWaiting are hooks for subclasses; while isBusy is true update does nothing, and
     * isWaiting pauses wandering and changes how moveToForced tests visibility.
     */
    public boolean isBusy() { return false; }

    public void reset() { findPath((int) this.anchor.x, (int) this.anchor.y); }

    public boolean isWaiting() { return false; }

    public final int getFrameCount() { return FrameLoader.getFrames(this.frameSetId).length; }
}
