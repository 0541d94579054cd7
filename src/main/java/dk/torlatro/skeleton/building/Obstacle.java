/*
 * Manages one placed map object that covers a rectangle of grid cells. It switches the object
 * between an active state, which has a looping animation sprite, and an idle state, which has a
 * static idle sprite, and it can also show a fade overlay. readFrom loads the cells, size and type
 * from a packed int buffer and sets the starting state, and updateState then builds the matching
 * sprite. attach and detach change the shared static activeCount and the parent Territory's
 * loadedChildren in opposite directions. Sprite positions are footprint centres in world units of
 * 32 per cell, with y negated.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.movement.Building;
import dk.torlatro.skeleton.movement.Entity;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.script.ScriptManager;

public class Obstacle extends Entity {

    protected int stage;

    protected int gridX;

    protected int gridY;

    protected int sizeX;

    protected int sizeY;

    protected int rotation;

    protected int hitPoints;

    public int typeId;

    public int variant;

    /**
     * True in the active state; showIdle clears it, while attach, activate and readFrom can set
     * it.
     */
    protected boolean alive;

    protected Actor fadeSprite;

    protected Actor animSprite;

    protected Actor idleSprite;

    /**
     * Shared by every obstacle: activate adds one and attach takes one away, so its value depends
     * on how those calls pair up.
     */
    public static int activeCount = 0;

    protected Building owner;

    /**
     * When set, attach adds one to its loadedChildren and detach removes one.
     */
    public Territory parentCounter = null;

    /**
     * Frees the anim and idle sprites; fadeSprite is freed by clearFadeSprite or when showFade replaces it.
     */
    public void dispose() {
        if (animSprite != null) {
            animSprite.detach();
            animSprite.dispose();
            animSprite = null;
        }
        if (idleSprite != null) {
            idleSprite.detach();
            idleSprite.dispose();
            idleSprite = null;
        }
    }

    private void releaseIdle() {
        if (idleSprite != null) {
            idleSprite.detach();
            idleSprite.dispose();
            idleSprite = null;
        }
    }

    /**
     * Rebuilds the fade overlay unless the obstacle is idle (active with no anim sprite) and pZ is
     * zero. Any previous overlay is freed first, so only one exists at a time. Example: gridX 3
     * with sizeX 4 gives x = 96 + (128 >> 1) = 160.
     */
    public final void showFade(float pZ) {
        if (!isIdle() || pZ != 0) {
            if (fadeSprite != null) {
                fadeSprite.detach();
                fadeSprite.dispose();
            }
            fadeSprite = new Actor();
            fadeSprite.playAnim(742, false);
            fadeSprite.attachTo(StateInGame.renderer);
            fadeSprite.playFrame(195);
            float nX = (float)(gridX * 32 + (sizeX * 32 >> 1));
            float nY = (float)(-(gridY * 32 + (sizeY * 32 >> 1)));
            fadeSprite.setPosition(nX, nY, pZ);
        }
    }

    /**
     * The counters change first and then all three sprites are freed, so the obstacle is marked
     * alive but has no sprite until activate or updateState builds one.
     */
    public final void attach(Building pNode) {
        alive = true;
        activeCount--;
        if (parentCounter != null) {
            parentCounter.loadedChildren++;
        }
        owner = pNode;
        clearFadeSprite();
        clearAnimSprite();
        releaseIdle();
    }

    /**
     * Does nothing unless an anim sprite already exists or pForce is set. The row is
     * getAnimLength() + 1, so a length of -1 selects row 0; animFrames has 13 rows, covering
     * lengths -1 to 11. The column follows sizeX, with 4, 5, 6 and 16 giving columns 0 to 3. Any
     * other size leaves nAnim at -1, and no sprite is made.
     */
    public final void updateAnimation(boolean pForce) {
        if (animSprite != null || pForce) {
            clearAnimSprite();
            int nKind = getAnimLength();
            if (nKind == -1)
                nKind = -1;
            int nAnim = -1;
            switch (sizeX) {
                case 4:
                    nAnim = animFrames[nKind + 1][0];
                    break;
                case 5:
                    nAnim = animFrames[nKind + 1][1];
                    break;
                case 6:
                    nAnim = animFrames[nKind + 1][2];
                    break;
                case 16:
                    nAnim = animFrames[nKind + 1][3];
                    break;
            }
            if (nAnim != -1) {
                animSprite = new Actor();
                animSprite.playAnim(nAnim, true);
                int nVar = GameUtils.randomInt(0, 3);
                // A random multiple of 90 goes in setRotation's third argument.
                int nSpin = nVar * 90;
                animSprite.setRotation(0, 0, (float)nSpin);
                animSprite.attachTo(StateInGame.renderer);
                // Centre of the footprint: gridX 3 with sizeX 5 gives 96 + 160 / 2 = 176, and y
                // grows downward as negative values.
                float nPx = (float)(gridX * 32) + (float)(sizeX * 32) / 2;
                float nPy = (float)(-(gridY * 32)) - (float)(sizeY * 32) / 2;
                animSprite.setPosition(nPx, nPy, 0.0f);
            }
        }
    }

    /**
     * Looks up the theme slot by typeId; the result chooses the animFrames row in updateAnimation.
     */
    public int getAnimLength() {
        return GameMap.findThemeSlotById(typeId).getAnimLength();
    }

    @Override
    public boolean acceptsType(int pType) {
        // getType also reports 28, so an obstacle always accepts its own type.
        return pType == 28 || super.acceptsType(pType);
    }

    @Override
    public int getType() {
        return 28;
    }

    /**
     * Rows are chosen by getAnimLength() + 1 and columns by footprint width; each entry is an
     * animation id passed to playAnim.
     */
    public static int[][] animFrames = {
            { 684, 685, 686, 687 }, { 700, 685, 701, 702 }, { 712, 685, 713, 714 }, { 694, 685, 695, 696 },
            { 688, 685, 689, 690 }, { 718, 685, 719, 720 }, { 706, 685, 707, 708 }, { 684, 685, 686, 687 },
            { 724, 685, 725, 726 }, { 730, 685, 731, 732 }, { 736, 685, 737, 738 }, { 746, 685, 747, 748 },
            { 746, 685, 747, 748 }    };

    public final void setOwner(Building pNode) {
        owner = pNode;
    }

    public final boolean isOccupied() {
        return this.owner != null;
    }

    public final Building getOwner() {
        return owner;
    }

    public final int getStage() {
        return stage;
    }

    /**
     * Builds the sprite that matches the alive flag, for example after readFrom has set it.
     */
    public final void updateState() {
        if (alive) {
            activate();
        } else {
            showIdle();
        }
    }

    public final void clearAnimSprite() {
        if (animSprite != null) {
            animSprite.detach();
            animSprite.dispose();
            animSprite = null;
        }
    }

    /**
     * paintAll runs only when an overlay was actually removed, so a second call does nothing.
     */
    public final void clearFadeSprite() {
        if (fadeSprite != null) {
            fadeSprite.detach();
            fadeSprite.dispose();
            fadeSprite = null;
            ScriptManager.paintAll();
        }
    }

    /**
     * Reverses attach: loadedChildren drops by one, and activate adds back to activeCount and
     * rebuilds the animation. The owner is left as it is.
     */
    public final void detach() {
        if (parentCounter != null) {
            parentCounter.loadedChildren--;
        }
        activate();
    }

    /**
     * The forced updateAnimation replaces any anim sprite, and activeCount rises on every call,
     * including when the obstacle is already active.
     */
    public void activate() {
        alive = true;
        releaseIdle();
        updateAnimation(true);
        activeCount++;
    }

    /**
     * The fade overlay and any old idle sprite are freed first. The idle animation id comes from
     * sizeX, with 4 and 5 sharing one. The anim sprite is freed last, and because alive is now
     * false, isIdle reports false afterwards.
     */
    public final void showIdle() {
        alive = false;
        clearFadeSprite();
        releaseIdle();
        int nIdle = -1;
        switch (sizeX) {
            case 4:
            case 5:
                nIdle = 681;
                break;
            case 6:
                nIdle = 682;
                break;
            case 16:
                nIdle = 683;
                break;
        }
        idleSprite = new Actor();
        idleSprite.playAnim(nIdle, true);
        idleSprite.attachTo(StateInGame.renderer);
        int nVar = GameUtils.randomInt(0, 3);
        int nSpin = nVar * 90;
        idleSprite.setRotation(0, 0, (float)nSpin);
        idleSprite.attachTo(StateInGame.renderer);
        float nPx = (float)(gridX * 32) + (float)(sizeX * 32) / 2;
        float nPy = (float)(-(gridY * 32)) - (float)(sizeY * 32) / 2;
        idleSprite.setPosition(nPx, nPy, 0.0f);
        clearAnimSprite();
    }

    /**
     * Tests whether the gesture tracker's secondary point lies inside a circle around the current
     * sprite, with a radius of half the smaller side. Example: 4 by 6 cells gives min(128, 192) >>
     * 1 = 64, so a squared distance under 4096 is a hit. A hit also clears the fade overlay; with
     * no sprite the result is false.
     */
    public final boolean checkProximity() {
        boolean pResult = false;
        Vector3 nVec = GestureTracker.getSecondaryPoint();
        if (animSprite != null) {
            nVec.subtract(animSprite.getPosition());
        } else if (idleSprite != null) {
            nVec.subtract(idleSprite.getPosition());
        } else {
            return pResult;
        }
        int nDom = Math.min(sizeX * 32, sizeY * 32);
        nDom = nDom >> 1;
        if (Math.abs(nVec.lengthSquared()) < nDom * nDom) {
            clearFadeSprite();
            pResult = true;
        }
        return pResult;
    }

    public final boolean isActive() {
        return alive;
    }

    public final boolean isIdle() {
        // Active but without an animation sprite; in this state showFade skips rebuilding when pZ
        // is 0.
        return alive && animSprite == null;
    }

    public final Vector2 getCenterCell() {
        // Halves round down: gridX 3 with sizeX 5 gives cell 5.
        return new Vector2(gridX + (sizeX >> 1), gridY + (sizeY >> 1));
    }

    public final Vector3 getCenterPoint() {
        // Uses the corner of the centre cell, not the footprint centre: gridX 3 with sizeX 5 gives
        // 160, while the sprites sit at 176.
        return new Vector3((gridX + (sizeX >> 1)) * 32, -(gridY + (sizeY >> 1)) * 32, 0);
    }

    public final int getSizeX() {
        return sizeX;
    }

    public final int getSizeY() {
        return sizeY;
    }

    public final int getGridX() {
        return gridX;
    }

    public final int getGridY() {
        return gridY;
    }

    public final int getTypeId() {
        return typeId;
    }

    /**
     * Reads ten ints in a fixed order and returns the index just past them, so pStart 0 returns 10
     * and the next record starts there. The tenth value makes the obstacle alive only when it is 1
     * and the theme slot for typeId is open.
     */
    public int readFrom(int[] pBuffer, int pStart) {
        int nP = pStart;
        stage = pBuffer[nP++];
        gridX = pBuffer[nP++];
        gridY = pBuffer[nP++];
        sizeX = pBuffer[nP++];
        sizeY = pBuffer[nP++];
        rotation = pBuffer[nP++];
        hitPoints = pBuffer[nP++];
        typeId = pBuffer[nP++];
        variant = pBuffer[nP++];
        if (pBuffer[nP++] == 1 && GameMap.hasOpenThemeSlot(typeId))
            alive = true;
        else
            alive = false;
        // Registers the obstacle with its ride slot after every field has been set.
        GameMap.bindRideSlot(this, typeId);
        return nP;
    }

}
