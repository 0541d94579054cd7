/*
 * Represents one path cell on the tile map and stores its links to the four neighbouring cells in
 * pathFlag. Bits 1, 2, 4 and 8 mark connections toward x-1, y-1, x+1 and y+1, and bits 16 to 128
 * mark link bits in the same directions. placePath builds a tile, collects connection bits from
 * its neighbours, picks a sprite and then links to neighbours. connect, canPlace and linkNeighbors
 * add bits, while spreadFlags trims tiles of tileType 1 that end up with three or more
 * connections. updateSprite maps the low four bits to pathType, which indexes 16 shared models
 * that render reuses for every tile.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.scene.MeshNode;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.data.DataReader;
import dk.torlatro.skeleton.movement.TiledEntity;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.dynamicimages.Vector2;

public final class PathTile extends TiledEntity {

    /**
     * 0 and 2 are endpoint kinds, and 1 is the kind that spreadFlags can trim; getType and
     * acceptsType both branch on this value.
     */
    public byte tileType;
    /**
     * Index into models and spriteIds, set only by updateSprite.
     */
    public byte pathType;
    /**
     * The low four bits are connections and bits 4 to 7 are link bits; onTimeStep sets bits and
     * onTick clears them.
     */
    public int pathFlag;

    public PathTile() {
        super(0, 0);
        // The shared models start their animations once, on the first construction of any tile.
        if (!modelsReady) {
            modelsReady = true;
            for (int nI = 0; nI < models.length; nI++)
                models[nI].playAnim(spriteIds[nI], true);
        }
        dirty = false;
    }

    private PathTile(byte type, int tx, int ty) {
        super(tx, ty);
        if (!modelsReady) {
            modelsReady = true;
            for (int nI = 0; nI < models.length; nI++)
                models[nI].playAnim(spriteIds[nI], true);
        }
        tileType = type;
        pathType = 0;
        pathFlag = 0;
        dirty = false;
    }

    // Picks the path sprite from the four connection bits.
    public final void updateSprite(boolean nBool) {
        // The mask keeps the sign bit, so a negative pathFlag matches no case and pathType stays
        // as it was. Three or four connections get a sprite only on endpoints; other tiles go to
        // spreadFlags instead. Example: bits 1 and 8 give 9, which selects model 8.
        switch (pathFlag & 0x8000000F) {
            case 0:
                pathType = 0;
                break;
            case 1:
                pathType = 5;
                break;
            case 2:
                pathType = 3;
                break;
            case 3:
                pathType = 10;
                break;
            case 4:
                pathType = 6;
                break;
            case 5:
                pathType = 2;
                break;
            case 6:
                pathType = 9;
                break;
            case 7:
                if (isEndpoint())
                    pathType = 12;
                else
                    spreadFlags();
                break;
            case 8:
                pathType = 4;
                break;
            case 9:
                pathType = 8;
                break;
            case 10:
                pathType = 1;
                break;
            case 11:
                if (isEndpoint())
                    pathType = 13;
                else
                    spreadFlags();
                break;
            case 12:
                pathType = 7;
                break;
            case 13:
                if (isEndpoint())
                    pathType = 11;
                else
                    spreadFlags();
                break;
            case 14:
                if (isEndpoint())
                    pathType = 14;
                else
                    spreadFlags();
                break;
            case 15:
                if (isEndpoint())
                    pathType = 15;
                else
                    spreadFlags();
                break;
        }
        // With nBool set, the theme zone that contains this tile, if there is one, is flagged
        // dirty.
        if (nBool) {
            PathTile nLink = this;
            int nei = GameMap.findThemeZone(nLink.tileX, nLink.tileY);
            if (nei != -1)
                GameMap.themeSlots[nei].dirty = true;
        }
    }

    // Drops the first linked connection and the matching one on the neighbour.
    private void spreadFlags() {
        // Example: pathFlag 0x17 has link bit 16 set, so 0x11 is cleared, leaving 6 and pathType
        // 9. The follow-up updateSprite trims again while three or more connections and a link bit
        // remain.
        if (tileType != 1) {
            return;
        }
        int prev = pathFlag;
        int nI = 0;
        while (nI < 4) {
            if ((pathFlag & (1 << (nI + 4))) == 0) {
                nI++;
                continue;
            }
            Vector2 nVec = GameMap.directionOffset(1 << nI);
            PathTile nSlot = (PathTile)GameMap.getSlot(tileX + (int)nVec.x, tileY + (int)nVec.y, 1);
            if (nSlot != null) {
                // The neighbour loses the connection bit that neighborBits gives for this
                // direction, plus all of its link bits.
                nSlot.onTick(GameMap.neighborBits[1 << nI] | 0xF0);
                nSlot.updateSprite(true);
            }
            // Clears both the link bit and the connection bit for the same direction, so this tile
            // loses one connection.
            onTick(1 << (nI + 4) | 1 << nI);
            break;
        }
        if (pathFlag != prev)
            updateSprite(true);
    }

    @Override
    public final void onTimeStep(int amount) {
        // ORs the given bits in; this is how connection and link bits are added.
        pathFlag = pathFlag | amount;
    }

    @Override
    public final void onTick(int amount) {
        // Clears the given bits; spreadFlags uses it to drop connections.
        pathFlag = pathFlag & ~amount;
    }

    @Override
    public final void onAdded() {
    }

    @Override
    public final void unlink() {
        super.unlink();
    }

    /**
     * Every tile with the same pathType shares one model, so each call moves that model to this
     * tile's centre, then renders and flushes it before another tile moves it. A pSlotID of -1
     * leaves the mesh slot unchanged.
     */
    public final void render(int pSlotID) {
        MeshNode nNode;
        if (pSlotID != -1) {
            nNode = (MeshNode)models[pathType].group.findChild(DataReader.idOf("FFMeshNode"));
            if (nNode != null)
                nNode.setSlot(pSlotID);
        }
        models[pathType].setPosition(tileX * 32 + 16.0f, -(tileY * 32 + 16), 0.0f);
        models[pathType].transform.render(true);
        models[pathType].transform.flush();
    }

    @Override
    public final int computeTileBase(int pBase) {
        // Adds four debug lines below the base lines, each one font line high, and returns the y
        // position for the next caller.
        int nY = super.computeTileBase(pBase);
        Canvas2.drawString(2, nY, "Path:", 0);
        nY = nY + DebugFont.lineHeights[12];
        Canvas2.drawString(2, nY, "tileType -> " + tileType, 0);
        nY = nY + DebugFont.lineHeights[12];
        Canvas2.drawString(2, nY, "pathType -> " + pathType, 0);
        nY = nY + DebugFont.lineHeights[12];
        Canvas2.drawString(2, nY, "pathFlag -> " + pathFlag, 0);
        nY = nY + DebugFont.lineHeights[12];
        return nY;
    }

    /**
     * direction is a link bit: 16, 32, 64 and 128 point to x-1, y-1, x+1 and y+1, and the
     * neighbour there is told using the opposite link bit. Other values skip the notice but are
     * still ORed in; the result is always true.
     */
    public final boolean connect(int direction) {
        switch (direction) {
            case 16:
                GameMap.notifyPathsAt(tileX - 1, tileY, 64, 15);
                break;
            case 32:
                GameMap.notifyPathsAt(tileX, tileY - 1, 128, 15);
                break;
            case 64:
                GameMap.notifyPathsAt(tileX + 1, tileY, 16, 15);
                break;
            case 128:
                GameMap.notifyPathsAt(tileX, tileY + 1, 32, 15);
                break;
        }
        pathFlag = pathFlag | direction;
        return true;
    }

    /**
     * Counts only the low four connection bits: 0b1011 gives 3.
     */
    private int countPaths() {
        int nCount = 0;
        for (int nI = 0; nI < 4; nI++) {
            if ((pathFlag & (1 << nI)) != 0)
                nCount++;
        }
        return nCount;
    }

    // Links to neighbouring tiles that have no or a single connection.
    public final void linkNeighbors() {
        if (tileType == 1)
            return;
        PathTile nSlot2 = this;
        for (int nI = 0; nI < 4; nI++) {
            Vector2 nVec = GameMap.directionOffset(1 << nI);
            int nAx = tileX + (int)nVec.x;
            int nAy = tileY + (int)nVec.y;
            // An off-map neighbour is skipped, and the remaining sides are still checked.
            if (nAx < 0 || nAx >= GameMap.mapWidth || nAy < 0 || nAy >= GameMap.mapHeight) {
                continue;
            }
            TiledEntity nE = GameMap.getSlot(nAx, nAy, 15);
            if (nE != null) {
                PathTile nLink = (PathTile)nE;
                boolean nSingle = false;
                for (int nJ = 0; nJ < 4; nJ++) {
                    // Exact match: the neighbour must have exactly one connection bit and no link
                    // bits. A pathFlag of 0 is also accepted below.
                    if (1 << nJ == nLink.pathFlag) {
                        nSingle = true;
                        break;
                    }
                }
                if (nSingle || nLink.pathFlag == 0) {
                    // connect already sets 16 << nI on this tile and tells the neighbour. The
                    // neighbour then also gains the connection bit that neighborBits gives for 1
                    // << nI, because (16 << nI) >> 4 equals 1 << nI.
                    nSlot2.connect(16 << nI);
                    nLink.onTimeStep(GameMap.neighborBits[(16 << nI) >> 4]);
                    nLink.updateSprite(true);
                    onTimeStep(16 << nI);
                }
            }
        }
    }

    public static int getWidth() {
        return 1;
    }

    /**
     * Places a tile only when countFreeSlots is 0 or nSplash forces it, and returns whether a tile
     * was placed. nSound only decides whether the theme zone is flagged dirty.
     */
    public static boolean placePath(int tx, int ty, byte nPlace, boolean nSplash, boolean nSound) {
        boolean nDone = false;
        if (GameMap.countFreeSlots(tx, ty) == 0 || nSplash) {
            PathTile nSlot = new PathTile((byte)2, tx, ty);
            GameMap.placeSlot(tx, ty, (TiledEntity)nSlot);
            GameMap.addPathAt(tx, ty, nSlot);
            // Each neighbour that answers adds the bit for its side: left 1, up 2, right 4, down
            // 8. Example: neighbours to the left and below give 9, so updateSprite picks model 8.
            int nBF = 0 | (GameMap.updatePathAt(tx - 1, ty, 4, (byte)2, nSlot) ? 1 : 0) | (GameMap.updatePathAt(tx + 1, ty, 1, (byte)2, nSlot) ? 4 : 0) | (GameMap.updatePathAt(tx, ty - 1, 8, (byte)2, nSlot) ? 2 : 0) | (GameMap.updatePathAt(tx, ty + 1, 2, (byte)2, nSlot) ? 8 : 0);
            nSlot.onTimeStep(nBF);
            nSlot.updateSprite(nSound);
            nSlot.scanBounds();
            // The new tile has tileType 2, so linkNeighbors does not return early here.
            nSlot.linkNeighbors();
            nDone = true;
        }
        return nDone;
    }

    @Override
    public final int getType() {
        // Endpoints report 1, tileType 1 reports 15, and any other kind reports 0.
        switch (tileType) {
            case 0:
            case 2:
                return 1;
            case 1:
                return 15;
        }
        return 0;
    }

    public final boolean isEndpoint() {
        return tileType == 0 || tileType == 2;
    }

    @Override
    public final boolean acceptsType(int nType) {
        // tileType 1 accepts 15, and kinds 0 to 2 accept 1 or whatever the parent accepts; any
        // other kind accepts nothing.
        switch (tileType) {
            case 0:
            case 2:
                break;
            case 1:
                if (nType == 15 || super.acceptsType(nType)) {
                    return true;
                }
                break;
            default:
                return false;
        }
        return nType == 1 || super.acceptsType(nType);
    }

    @Override
    public final boolean canPlace(int nIns, int nTag, int nEvent, int nFn, PathTile nFunc) {
        PathTile nSlot2 = this;
        if (isEndpoint()) {
            if (nFn == 1) {
                if (nFunc.countPaths() < 2) {
                    nSlot2.connect(nIns * 16);
                    nSlot2.onTimeStep(nIns);
                    byte nP = nSlot2.pathType;
                    nSlot2.updateSprite(true);
                    if (nP != nSlot2.pathType) {
                        return true;
                    }
                }
            } else {
                nSlot2.onTimeStep(nIns);
                byte nP = nSlot2.pathType;
                nSlot2.updateSprite(true);
                if (nP != nSlot2.pathType) {
                    return true;
                }
            }
        } else {
            if (nFn == 1) {
                boolean nAwake = true;
                if (nSlot2.countPaths() >= 2) {
                    // A full tile only takes more if one of its linked neighbours exists.
                    boolean nHasLink = false;
                    if (nSlot2.tileType == 1) {
                        for (int nI = 0; nI < 4; nI++) {
                            if ((pathFlag & (1 << (nI + 4))) != 0) {
                                Vector2 nVec = GameMap.directionOffset(1 << nI);
                                if ((PathTile)GameMap.getSlot(tileX + (int)nVec.x, tileY + (int)nVec.y, 1) != null) {
                                    nHasLink = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!nHasLink) {
                        nAwake = false;
                    }
                }
                if (nAwake) {
                    nSlot2.onTimeStep(nIns);
                    byte nP = nSlot2.pathType;
                    nSlot2.updateSprite(true);
                    if (nP != nSlot2.pathType) {
                        return true;
                    }
                }
            } else {
                // In this branch nFunc links back toward this tile, using neighborBits[nIns]
                // shifted into the link bits.
                nFunc.connect(GameMap.neighborBits[nIns] * 16);
                nSlot2.onTimeStep(nIns);
                byte nP = nSlot2.pathType;
                nSlot2.updateSprite(true);
                if (nP != nSlot2.pathType) {
                    return true;
                }
            }
            nSlot2.countPaths();
        }
        return false;
    }

    /**
     * Sprite ids for the 16 pathType values, matched by index with models.
     */
    private static final int[] spriteIds = { 343, 344, 345, 346, 347, 348, 349, 350,
            351, 352, 353, 356, 354, 357, 355, 358    };

    /**
     * Shared by all path tiles; render moves one of them into place on each draw.
     */
    private static Actor[] models = { new Actor(), new Actor(), new Actor(), new Actor(),
            new Actor(), new Actor(), new Actor(), new Actor(),
            new Actor(), new Actor(), new Actor(), new Actor(),
            new Actor(), new Actor(), new Actor(), new Actor()    };

    private static int lastIndex = -1;

    private static boolean warned = false;

    private static boolean modelsReady = false;

    // Walks the in-bounds neighbours; nothing is done with them.
    public final void scanBounds() {
        for (int nI = 0; nI < 4; nI++) {
            int nCursor = 1 << nI;
            Vector2 nOffset = GameMap.directionOffset(nCursor);
            int nAx = tileX + (int)nOffset.x;
            int nAy = tileY + (int)nOffset.y;
            if (nAx >= 0 && nAx < GameMap.mapWidth && nAy >= 0 && nAy < GameMap.mapHeight) {
            }
        }
    }

}
