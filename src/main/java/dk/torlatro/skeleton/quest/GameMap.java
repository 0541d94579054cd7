/*
 * Keeps the park's tile map as static state: a grid in which each cell heads a chain of
 * TiledEntity entries linked through child and parent, plus a per-cell bitmask of the entry types
 * present. It also holds the Territory theme slots, the Obstacle ride slots and the QuestLinks
 * links between territories. loadRideSlots sizes the grid and fills these from data arrays,
 * initGameMap lays border roads, walls and the entrance path, and unloadRideSlots takes it all
 * down again. handleClick stores the chosen slot in selectedSlotIndex, and notifyThemeSlot or
 * notifyRideSlot later use that index and reset it, while updateThemeSlots turns taps into link
 * selections.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.LoadingScreen;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.element.GameState;
import dk.torlatro.skeleton.element.MapView;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.movement.Building;
import dk.torlatro.skeleton.movement.TiledEntity;
import dk.torlatro.skeleton.attractions.Scenery;
import dk.torlatro.skeleton.building.GroupSprite;
import dk.torlatro.skeleton.building.Handyman;
import dk.torlatro.skeleton.building.MultiTileSprite;
import dk.torlatro.skeleton.building.Obstacle;
import dk.torlatro.skeleton.building.PathTile;
import dk.torlatro.skeleton.building.PukeTile;
import dk.torlatro.skeleton.building.PuzzleBoard;
import dk.torlatro.skeleton.building.RoadTile;
import dk.torlatro.skeleton.building.Territory;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.sound.SoundPlayer;

/**
 * All members are static, so every caller shares one map; slotGrid and occupancyBits stay null
 * until loadRideSlots allocates them, so any tile query that runs before it fails.
 */
public final class GameMap {

    /**
     * The starting 55 by 55 size is replaced by 182 by 150 in loadRideSlots. Every bounds check,
     * the road layout and the wall rows read these two values, so they must match the size of the
     * grid arrays.
     */
    public static int mapWidth  = 55;
    public static int mapHeight = 55;

    /**
     * Both arrays are built in loadRideSlots from the data arrays "themeSlots" and "slotData", and
     * unloadRideSlots sets them to null. The ride slots are sorted by variant, so their indices do
     * not follow file order.
     */
    public static Territory[] themeSlots;
    public static Obstacle[]  rideSlots;

    /**
     * Same as findSlot with the exact-tile check on, so an entry that spans several cells is only
     * found from the cell it is anchored at.
     */
    public static TiledEntity getSlot(int x, int y, int type) {
        return findSlot(x, y, type, true);
    }

    /**
     * Walks the cell's chain and returns the first entry that accepts the type. When
     * mustBeExactTile is set, that entry must also be anchored at (x, y). It returns null when x
     * or y is off the grid or when nothing matches.
     */
    public static TiledEntity findSlot(int x, int y, int type, boolean mustBeExactTile) {
        if(x < 0 || x >= GameMap.mapWidth || y < 0 || y >= GameMap.mapHeight) return null;
        TiledEntity slot = slotGrid[x][y];
        while(slot != null) {
            if(slot.acceptsType(type) && ((!mustBeExactTile) || (mustBeExactTile && slot.tileX == x && slot.tileY == y)) ) break;
            slot = slot.child;
        }
        return slot;
    }

    /**
     * Indexed [x][y]. Each non-null cell heads a chain of entries linked through child, and
     * placeSlot appends new entries at the tail.
     */
    public static TiledEntity[][] slotGrid;
    /**
     * One bit per entry type present in the cell: type t sets bit 1 << (t - 1), so type 3 sets 4.
     * placeSlot sets the bit, and removeSlotAt and removeSlot clear it.
     */
    public static long  [][] occupancyBits;

    /**
     * Unit steps for left, up, right and down, in the same order as direction bits 1, 2, 4 and 8.
     */
    public static Vector2[] directions = {
        new Vector2(-1.0f,  0.0f), new Vector2( 0.0f, -1.0f), new Vector2( 1.0f,  0.0f), new Vector2( 0.0f,  1.0f)
    };

    // x/y offset pairs indexed by direction bit (1, 2, 4, 8)
    private static final int[] directionDeltas = new int[] {
        0,  0, -1,  0,   0, -1,   0,  0,   1,  0,
        0,  0,  0,  0,   0,  0,   0,  1
    };

    /**
     * Reads the pair at dir*2. Bit 1 reads entries 2 and 3 and gives (-1, 0); bit 8 reads entries
     * 16 and 17 and gives (0, 1). A dir of 0 or any non-power-of-two up to 7 lands on zeros and
     * gives (0, 0), and any dir above 8 reads past the table.
     */
    public static Vector2 directionOffset(int dir) {
        return new Vector2(directionDeltas[(dir*2)], directionDeltas[(dir*2)+1]);
    }

    /**
     * Offers the connection to every entry in the cell's chain, not just the first. It keeps
     * asking the rest after one accepts, and returns true if at least one canPlace call did. An
     * off-grid cell returns false.
     */
    public static boolean updatePathAt(int x, int y, int dir, byte dir2, PathTile pt) {
        boolean connectionMade = false;
        if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight) return connectionMade;

        TiledEntity slot = slotGrid[x][y];
        while(slot != null) {
            if(slot.canPlace(dir, x, y, dir2, pt)) connectionMade = true;
            slot = slot.child;
        }
        return connectionMade;
    }

    /**
     * Always passes refresh as true, so the matching entry is unlinked as well as taken off the
     * grid. Despite the plural name, only the first matching entry is removed.
     */
    public static void removeSlotsAt(int x, int y, int type) {
        removeSlotAt(x, y, type, true);
    }

    /**
     * Removes the first entry in the cell's chain that accepts the type. ts2 trails one step
     * behind as the predecessor, so the chain can be re-spliced without a parent walk.
     */
    public static void removeSlotAt(int x, int y, int type, boolean refresh) {
        TiledEntity slot = slotGrid[x][y];
        TiledEntity ts2  = null;
        while (slot != null) {
            if (slot.acceptsType(type)) {
                if (refresh) slot.unlink();
                if (slot.child != null) {
                    // The entry's child is kept in this cell only when it is anchored here. A
                    // child anchored in another cell belongs to that cell's chain, so this cell's
                    // chain is cut off at the removed entry.
                    if(slot.child.tileX == x && slot.child.tileY == y) {
                        if(ts2 != null) ts2.child = slot.child;
                        else slotGrid[x][y] = slot.child;
                    } else {
                        if (ts2 != null) { ts2.child = null; }
                        else slotGrid[x][y] = null;
                    }
                } else {
                    if(ts2 != null) ts2.child = null;
                    else slotGrid[x][y] = null;
                }
                // Points the child back at the new predecessor, or at null when the removed entry
                // was the head.
                if (slot.child != null && slot.child.parent == slot) slot.child.parent = ts2;
                // Undoes the increment placeSlot made for non-path entries, so the counter keeps
                // tracking the number of placed non-path entries.
                if(!hasPathType(slot)) unlinkedCount--;
                // Drops the entry from pendingFloors so that refreshFloors no longer calls onAdded
                // on a removed entry.
                for (int j = 0; j < pendingFloors.size(); j++) {
                    if( (TiledEntity)pendingFloors.get(j) == slot ) {
                        pendingFloors.removeAt(j);
                        break;
                    }
                }
                // Clears the bit for the requested type, not for the entry's own getType. A later
                // entry of the same type in this cell would therefore lose its bit too.
                occupancyBits[x][y] &= ~(1 << (type - 1));
                break;
            }
            ts2  = slot;
            slot = slot.child;
        }
    }

    /**
     * Entries that accept either of these two types count as path tiles and are left out of
     * unlinkedCount.
     */
    private static boolean hasPathType(TiledEntity slot) {
        if(slot.acceptsType(AttributeTile.defaultType()) || slot.acceptsType(PukeTile.getCapacity())) return true;
        else return false;
    }

    /**
     * Unlinks the entry in constant time through its own parent and child pointers. Unlike
     * removeSlotAt, it leaves unlinkedCount and pendingFloors unchanged, and it clears the bit for
     * the entry's getType.
     */
    public static void removeSlot(TiledEntity slot) {
        TiledEntity ts2 = slot.parent;
        TiledEntity ts3 = slot.child;
        if(ts2 != null) ts2.child    = ts3;
        else            slotGrid[slot.tileX][slot.tileY] = ts3;
        if                 (ts3 != null) ts3.parent = ts2;
        occupancyBits[slot.tileX][slot.tileY] &= ~(1 << (slot.getType() - 1));
    }

    /**
     * bit is a mask and not a type number. To test for type 5, pass 1 << 4, which is 16.
     */
    public static boolean hasOccupancyBit(int x, int y, long bit) {
        return (((occupancyBits[x][y]) & bit) != 0);
    }

    /**
     * Index into rideSlots or into themeSlots, depending on which menu handleClick opened, and -1
     * when nothing is selected. The get and notify methods below read it without checking which
     * array it was taken from.
     */
    public static int selectedSlotIndex = -1;

    /**
     * Returns the first entry of any anchor that accepts the type, with no exact-tile filter.
     * Coordinates past the edge are clamped onto the grid, so they return the edge cell's entry
     * instead of null.
     */
    public static TiledEntity findSlotAtWorld(int x, int y, int type) {
        // Pixel to tile: 0.03125 is 1/32, so x = 100 gives tile 3. The clamp keeps the index on
        // the grid.
        x = GameUtils.clampInt((int)(x * 0.03125f), 0, GameMap.mapWidth - 1);
        y = GameUtils.clampInt((int)(y * 0.03125f), 0, GameMap.mapHeight - 1);

        TiledEntity slot = slotGrid[x][y];
        while (slot != null) {
            if (slot.acceptsType(type)) return slot;
            slot = slot.child;
        }
        return null;
    }

    /**
     * Calls onTimeStep(flags) on every type-15 entry in the chain, not only the first one. The
     * cell is indexed without a bounds check, so x and y must lie on the grid.
     */
    public static void notifyPathsAt(int x, int y, int flags, int extra) {
        TiledEntity slot = slotGrid[x][y];
        while (slot != null) {
            if (slot.acceptsType(15)) {
                slot.onTimeStep(flags);
            }
            slot = slot.child;
        }
    }

    /**
     * Appends to the tail of the chain. Only a cell's first entry gets its origin set here, and a
     * later entry is hooked on through attachChild.
     */
    public static void placeSlot(int x, int y, TiledEntity tc) {
        TiledEntity ts = slotGrid[x][y];
        if (ts != null) {
            while (ts.child != null) { ts = ts.child; }
            ts.attachChild(tc);
        } else {
            slotGrid[x][y] = tc;
            slotGrid[x][y].setOriginX(x);
            slotGrid[x][y].setOriginY(y);
        }
        boolean found = false;
        // A dirty entry is queued for refreshFloors, and the linear search keeps it from being
        // queued twice.
        if (tc.dirty == true) {
            for (int i = 0; i < pendingFloors.size(); i++) {
                if ((TiledEntity)pendingFloors.get(i) == tc) { found = true; break; }
            }
            if (!found) {
                pendingFloors.add(tc);
            }
        }
        occupancyBits[x][y] |= 1 << (tc.getType() - 1);
        // Path entries are not counted, which matches the decrement in removeSlotAt.
        if(!hasPathType(tc)) unlinkedCount++;
    }

    /**
     * Counts the chain entries that do not accept the default attribute type, and returns 0 for an
     * off-grid cell.
     */
    public static int countFreeSlots(int x, int y) {
        int count = 0;
        if (x < 0 || x >= GameMap.mapWidth || y < 0 || y >= GameMap.mapHeight) return count;
        TiledEntity ts = slotGrid[x][y];
        while (ts != null) {
            if (!ts.acceptsType(AttributeTile.defaultType())) {
                count++;
            }
            ts = ts.child;
        }
        return count;
    }

    /**
     * Bounds are inclusive on all four sides: a slot spanning x 10 to 20 matches x = 20 but not x
     * = 21. The first matching index wins, and -1 means no slot covers the point.
     */
    public static int findThemeZone(int x, int y) {
        for (int i = 0; i < GameMap.themeSlots.length; i++) {
            if (!(x < GameMap.themeSlots[i].minX) && !(x > GameMap.themeSlots[i].maxX)
                    && !(y < GameMap.themeSlots[i].minY) && !(y > GameMap.themeSlots[i].maxY)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches on getStage, not on array position, and returns the first hit or null.
     */
    public static Obstacle findRideSlotById(int stage) {
        for (int i = 0; i < rideSlots.length; i++) {
            if (rideSlots[i].getStage() == stage) {
                return rideSlots[i];
            }
        }
        return null;
    }

    public static Territory findThemeSlotById(int id) {
        for (int i = 0; i < themeSlots.length; i++) {
            if (themeSlots[i].getId() == id) {
                return themeSlots[i];
            }
        }
        return null;
    }

    public static Vector2 getRideSlotPosition(int index) {
        return rideSlots[index].getCenterCell();
    }

    public static Vector2 getThemeSlotPosition(int index) {
        return themeSlots[index].getCenterCell();
    }

    public static Territory firstThemeSlot(int index) {
        return themeSlots[0];
    }

    /**
     * Counts matches first, then fills an array of exactly that size, so no matches give an empty
     * array rather than null.
     */
    public static Obstacle[] findRideSlotsByType(int type) {
        int counter = 0;
        for (int i = 0; i < rideSlots.length; i++) {
            if (rideSlots[i].getTypeId() == type) counter++;
        }
        Obstacle[] slots = new Obstacle[counter];
        counter = 0;
        for (int i = 0; i < rideSlots.length; i++) {
            if (rideSlots[i].getTypeId() == type) {
                slots[counter] = rideSlots[i];
                counter++;
            }
        }
        return slots;
    }

    /**
     * For each of the four neighbours, looks for a path entry anchored there, first of type
     * PathTile.getWidth() and then of type 15. It asks this cell's chain to accept the connection,
     * and refreshes the neighbour when the cell accepts. It returns true if any side connected.
     */
    public static boolean connectPathAt(int x, int y) {
        boolean connected = false;
        for (int dir = 0; dir < 4; dir++) {
            // dir 0 to 3 becomes bit 1, 2, 4 or 8, so the neighbour tried is left, up, right and
            // then down.
            Vector2 offset = directionOffset(1 << dir);
            PathTile p = (PathTile)getSlot((int)offset.x + x, (int)offset.y + y, PathTile.getWidth());
            if(p == null)
                p = (PathTile)getSlot((int)offset.x + x, (int)offset.y + y, 15);
            if (p != null) {
                if (updatePathAt(x, y, 1 << dir, p.pathType, p)) {
                    // neighborBits gives the opposite bit. For the left neighbour (bit 1) it sends
                    // 4, which is the side of that neighbour that faces back toward (x, y).
                    p.onTimeStep(neighborBits[1 << dir]);
                    p.updateSprite(true);
                    p.scanBounds();
                    p.linkNeighbors();
                    connected = true;
                }
            }
        }
        return connected;
    }

    /**
     * The reverse of connectPathAt: it clears the facing bit on each neighbour's pathFlag. Only
     * entries of the PathTile.getWidth() type are looked up here, with no type-15 fallback.
     */
    public static void disconnectPathAt(int x, int y) {
        for (int dir = 0; dir < 4; dir++) {
            Vector2 offset = directionOffset(1 << dir);
            PathTile p = (PathTile)getSlot((int)offset.x + x, (int)offset.y + y, PathTile.getWidth());
            if (p != null) {
                p.pathFlag &= ~neighborBits[1 << dir];
                p.updateSprite(true);
            }
        }
    }

    /**
     * Updates every ride slot whose typeId matches, not just the first.
     */
    public static void deactivateRideSlots(int typeId) {
        for (int j = 0; j < rideSlots.length; j++) {
            if (rideSlots[j].typeId == typeId) {
                rideSlots[j].updateAnimation(false);
            }
        }
    }

    /**
     * Needs selectedSlotIndex to hold a theme slot index, as set by handleClick's theme branch. A
     * value of -1 throws here, and the index is reset afterwards so a second call also throws.
     */
    public static void notifyThemeSlot(Building building) {
        themeSlots[selectedSlotIndex].setOwner(building);
        selectedSlotIndex = -1;
    }

    /**
     * Needs selectedSlotIndex to hold a ride slot index from handleClick's ride branch. It
     * attaches the building, then clears the selection.
     */
    public static void notifyRideSlot(Building building) {
        rideSlots[selectedSlotIndex].attach(building);
        selectedSlotIndex = -1;
    }

    /**
     * Detaches every ride slot whose stage equals id.
     */
    public static void refreshRideSlot(int id) {
        for (int i = 0; i < rideSlots.length; i++) {
            if (rideSlots[i].getStage() == id) {
                rideSlots[i].detach();
            }
        }
    }

    /**
     * Reads rideSlots no matter which kind of slot was selected, so it is only meaningful after a
     * ride slot was chosen. The same holds for getSelectedThemeId with theme slots.
     */
    public static int getSelectedRideId() {
        return selectedSlotIndex != -1 ? rideSlots[selectedSlotIndex].getStage() : -1;
    }

    public static int getSelectedThemeId() {
        return selectedSlotIndex != -1 ? themeSlots[selectedSlotIndex].getId() : -1;
    }

    public static Vector2 selectedPos;
    public static PuzzleBoard activeBuild = null;
    public static GroupSprite mapCursor;

    /**
     * Returns early while selectedPos is null or off the grid. initGameMap sets it to (-1, -1), so
     * nothing runs until a real tile is stored.
     */
    public static void updateHoveredSlot() {
        if (selectedPos == null) return;
        if (selectedPos.x < 0 || selectedPos.x >= mapWidth || selectedPos.y < 0 || selectedPos.y >= mapHeight) return;
        Canvas2.setMode(0);
        int extended = 0;
        TiledEntity tc = GameMap.slotGrid[(int)selectedPos.x][(int)selectedPos.y];
        while (tc != null) {
            // Each entry receives the value returned by the entry below it, so the base builds up
            // from the bottom of the stack, starting at 0.
            extended = tc.computeTileBase(extended);
            tc = tc.child;
        }
    }

    /**
     * Projects a screen point onto the world plane and divides by 32 pixels per tile. World y runs
     * negative downward, so it is negated: world (96, -160) becomes tile (3, 5). It returns null
     * when the projection fails.
     */
    public static Vector2 toTileCoord(Vector2 point) {
        Vector3 wv = GestureTracker.projectToPlane(point);
        Vector2 tc = null;
        if (wv != null) {
            tc = new Vector2((int)(wv.x * 0.03125f), (int)(-wv.y * 0.03125f));
        }
        return tc;
    }

    /**
     * Ride slots are checked first, and theme slots are checked only when no ride slot qualifies.
     * The first qualifying slot wins, and its index is stored in selectedSlotIndex for the notify
     * methods. Nothing happens during a new game.
     */
    public static void handleClick() {
        if (StateInGame.newGame == true) return;

        boolean slotFound = false;
        for (int i = 0; i < GameMap.rideSlots.length; i++) {
            // A ride slot qualifies when it is near, its owning territory is active, and it is
            // still free.
            if (GameMap.rideSlots[i].checkProximity() && GameMap.rideSlots[i].parentCounter.isActive() && !GameMap.rideSlots[i].isOccupied()) {
                slotFound = true;
                Vector2 cell = GameMap.rideSlots[i].getCenterCell();
                // Centres the camera on the slot: tile (10, 4) maps to world (320, -128), with y
                // negated as toTileCoord expects.
                StateInGame.engine.moveTo(cell.x * 32, -cell.y * 32, 0.0f, CameraController.zoom, true);
                StateInGame.pushState(2);
                PMiPSP.EventVisitedStore("Build slot clicked", "Ride/Shop Menu");

                // The part menu is locked for a slot that is not yet active.
                if (GameMap.rideSlots[i].isActive()) {
                    PartManager.locked = false;
                } else {
                    PartManager.locked = true;
                }
                SoundPlayer.play(86);
                GameMap.selectedSlotIndex = i;
                break;
            }
        }

        if (!slotFound) {
            for (int i = 0; i < GameMap.themeSlots.length; i++) {
                if (GameMap.themeSlots[i].isActive()) {
                    // Unlike the outer check, a theme slot must also be ready and not idle,
                    // besides being near and unoccupied.
                    if (GameMap.themeSlots[i].isReady() && GameMap.themeSlots[i].isActive() && !GameMap.themeSlots[i].isIdle()
                            && GameMap.themeSlots[i].checkProximity() && !GameMap.themeSlots[i].isOccupied()) {
                        Vector2 cell = GameMap.themeSlots[i].getCenterCell();
                        StateInGame.engine.moveTo(cell.x * 32, -cell.y * 32, 0.0f, CameraController.zoom, true);
                        StateInGame.pushState(12);
                        PMiPSP.EventVisitedStore("Theme slot clicked", "Theme Statue Menu");
                        GameMap.selectedSlotIndex = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Converts a world point to a tile as toTileCoord does, with y negated through the negative
     * factor, and returns the first slot that contains it or null.
     */
    public static Territory findThemeSlotAt(Vector3 worldpoint) {
        int tx = (int)(worldpoint.x *  0.03125f);
        int ty = (int)(worldpoint.y * -0.03125f);
        for(int i = 0; i < themeSlots.length; ++i)
            if(themeSlots[i].contains(tx, ty)) return themeSlots[i];
        return null;
    }

    /**
     * True when the first slot with this id is either active or idle; false when no slot has the
     * id.
     */
    public static boolean hasOpenThemeSlot(int slot) {
        boolean result = false;
        Territory territory = null;

        for (int i = 0; i < themeSlots.length; i++) {
            if (themeSlots[i].getId() == slot) {
                territory = themeSlots[i];
                break;
            }
        }
        if (territory != null && (territory.isActive() || territory.isIdle())) {
            result = true;
        }
        return result;
    }

    /**
     * Runs every frame. Link hits are tested only on a tap in state 1 while the game is not paused
     * and not new, but updateState2 runs for every theme slot on every call.
     */
    public static void updateThemeSlots() {
        Vector2 tile = null;
        if (GestureTracker.isTap() && !GameConfig.paused && StateInGame.getCurrentState() == 1 && !StateInGame.newGame) {
            tile = GestureTracker.getPinchPoint();
            tile = toTileCoord(tile);
        }

        if (tile != null) {
            Territory from = null;
            Territory to = null;
            for (int i = 0; i < QuestLinks.linkList.size(); i++) {
                TileLink l = (TileLink)QuestLinks.linkList.get(i);
                // Links on layer 2 cannot be tapped.
                if (l.ensureLayer() != 2) {
                    float lx = l.getPosition().x;
                    float ly = l.getPosition().y;
                    boolean link2 = l.vertical;
                    lx = lx / 32;
                    ly = -ly / 32;
                    // The hit box is three tiles wide and centred on the link. A link at world
                    // (320, -480) sits at tile (10, 15), and it takes taps with x from 8.5 up to
                    // but not including 11.5.
                    if (tile.x >= lx - 1.5f && tile.x < lx + 1.5f && tile.y >= ly - 1.5f && tile.y < ly + 1.5f) {
                        // A link is taken only if at least one of its two territories has a
                        // non-zero state, and then both territories are selected.
                        if (l.from.getState() != 0 || l.to.getState() != 0) {
                            from = l.from;
                            to = l.to;
                            l.from.onSelect();
                            l.to.onSelect();
                            break;
                        }
                    }
                }
            }

            // Releases the effect on every link joining the same pair of territories in either
            // direction, so a link stored as B to A is released along with A to B.
            for(int i = 0; i < QuestLinks.linkList.size(); ++i) {
                TileLink link = (TileLink)QuestLinks.linkList.get(i);
                if ((link.from == from && link.to == to) || (link.to == from && link.from == to)) {
                    link.releaseEffect();
                }
            }
        }

        for (int i = 0; i < themeSlots.length; i++) {
            themeSlots[i].updateState2();
        }
    }

    /**
     * Count of placed non-path entries. initGameMap resets it to 0 after laying its roads and
     * paths, so those are not counted.
     */
    public static int unlinkedCount = 0;
    // lookup tables indexed by direction bit (1, 2, 4, 8)
    public static final int[] neighborBits = {0, 4, 8, 0, 1, 0, 0, 0, 2};
    /**
     * neighborBits maps a direction bit to its opposite, so 1 gives 4. neighborIndexA maps it to 0
     * to 3, so 4 gives 2. neighborBitsB gives the next bit, so 8 wraps to 1. neighborBitsC gives
     * the previous bit, so 1 wraps to 8. Any other index gives 0 or -1.
     */
    public static final int[] neighborIndexA = {-1, 0, 1, -1, 2, -1, -1, -1, 3};
    public static final int[] neighborBitsB = {0, 2, 4, 0, 8, 0, 0, 0, 1};
    public static final int[] neighborBitsC = {0, 8, 1, 0, 2, 0, 0, 0, 4};
    public static ObjectList decorations;
    public static ObjectList pendingFloors;

    public static int[] tileSet01 = {375, 374, 373, 376, 368, 369};
    public static int[] tileSet02 = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] tileSet03 = {703, 704, 705};
    public static int[] tileSet04 = {253, 254, 255, 256};
    public static int[] tileSet05 = {380, 379, 378, 381, 368, 369};
    public static int[] tileSet06 = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] tileSet07 = {709, 710, 711};
    public static int[] tileSet08 = {257, 258, 259, 260};
    public static int[] tileSet09 = {385, 384, 383, 386, 368, 369};
    public static int[] tileSet10 = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] tileSet11 = {715, 716, 717};
    public static int[] tileSet12 = {261, 262, 263, 264};
    public static int[] tileSet13 = {390, 389, 388, 391, 368, 369};
    public static int[] tileSet14 = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] tileSet15 = {697, 698, 699};
    public static int[] tileSet16 = {249, 250, 251, 252};
    public static int[] tileSet17 = {396, 393, 395, 394, 368, 369};
    public static int[] tileSet18 = {21, 20, -1, -1, -1, -1, -1, -1};
    public static int[] tileSet19 = {691, 692, 693};
    public static int[] tileSet20 = {245, 246, 247, 248};
    public static int[] tileSet21 = {406, 403, 404, 405, 368, 369};
    public static int[] tileSet22 = {-1, -1, 25, -1, -1, -1, -1, -1};
    public static int[] tileSet23 = {721, 722, 723};
    public static int[] tileSet24 = {265, 266, 267, 268};
    public static int[] tileSet25 = {401, 398, 400, 399, 368, 369};
    public static int[] tileSet26 = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] tileSet27 = {743, 744, 745};
    public static int[] tileSet28 = {269, 270, 271, 272};
    public static int[] tileSet29 = {410, 409, 408, 411, 368, 369};
    public static int[] tileSet30 = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] tileSet31 = {727, 728, 729};
    public static int[] tileSet32 = {281, 282, 283, 284};
    public static int[] tileSet33 = {415, 414, 413, 416, 368, 369};
    public static int[] tileSet34 = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] tileSet35 = {733, 734, 735};
    public static int[] tileSet36 = {277, 278, 279, 280};
    public static int[] tileSet37 = {419, 418, 386, 376, 368, 369};
    public static int[] tileSet38 = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] tileSet39 = {739, 740, 741};
    public static int[] tileSet40 = {273, 274, 275, 276};
    public static int[] tileSet41 = {423, 421, 422, 424, 370, 371};
    public static int[] tileSet42 = {-1, 26, 27, 28, -1, -1, 16, 17};
    public static int[] tileSet43 = {749, 750, 751};
    public static int[] tileSet44 = {285, 286, 287, 288};

    /**
     * Builds the fixed scenery around the map and the starting road and path network. It places
     * through RoadTile and PathTile, so the grid from loadRideSlots must already exist, and it
     * replaces pendingFloors with an empty list.
     */
    public static void initGameMap() {
        int counter;
        int i;
        int cx;
        int cy;
        int y;
        int x;

        selectedPos = null;
        pendingFloors = new ObjectList();

        GameUtils.postEvent("GameMap: Start");

        // Only cells on the rim of the 7 by 6 block get grass: 42 cells minus 20 inner cells gives
        // 22 actors.
        for (x = 0; x < 7; x++) {
            for (y = 0; y < 6; y++) {
                if(x != 0 && x != 6 && y != 0 && y != 5) continue;

                Actor act = new Actor();

                // Each block is 1152 pixels, or 36 tiles, across. Column x = 0 is shifted one
                // block left, so its centre is at 576 - 1152 + 32 = -544.
                int outerX = (x - 1) * 1152;
                int outerY = (y - 1) * 1152;

                act.playAnim(429, true);
                act.attachTo(StateInGame.renderer);
                act.setPosition(576 + outerX + 32, -outerY - 576 - 32, -5.0f);
            }
        }

        GameUtils.postEvent("\tGameMap: Grass");

        selectedPos = new Vector2(-1.0f, -1.0f);

        // With the 182 by 150 map set by loadRideSlots, hx is 91 and hy is 145, so the gate starts
        // at column 89 on row 146.
        int hx = GameMap.mapWidth  / 2;
        int hy = GameMap.mapHeight - 5;

        cx = hx - 2;
        cy = hy + 1;
        RoadTile.createAt(cx, cy, 1, true);
        RoadTile.createAt(cx + 4, cy, 1, true);

        cy--;
        RoadTile.createAt(cx, cy, 1, true);
        RoadTile.createAt(cx + 4, cy, 1, true);

        cx--;
        counter = 0;

        // Runs along row cy to column 0. A column that is a non-zero multiple of 8 gets kind 8 and
        // resets counter to 8, and the next seven columns count it down to 1. The flag is
        // therefore true only on columns reached before the first multiple of 8, where counter has
        // dropped below zero.
        while (cx >= 0) {
            if ((cx & 7) == 0 && cx != 0) {
                RoadTile.createAt(cx, cy, 8, true);

                counter = 8;
            } else {
                counter--;

                if (counter < 0) {
                    RoadTile.createAt(cx, cy, 1, true);
                } else {
                    RoadTile.createAt(cx, cy, 1, false);
                }
            }

            cx--;
        }

        // The loop leaves cx at -1, so this brings it back to column 0 for the vertical run.
        cx++;

        // Runs up column 0 to row 0 with the same kind-8 spacing, and counter carries over from
        // the horizontal run.
        for (y = cy; y >= 0; y--) {
            if ((y & 7) == 0 && y != 0) {
                RoadTile.createAt(cx, y, 8, true);

                counter = 8;
            } else {
                counter--;

                if (counter < 0) {
                    RoadTile.createAt(cx, y, 1, true);
                } else {
                    RoadTile.createAt(cx, y, 1, false);
                }
            }
        }

        // The right side skips the gate and starts three columns past the centre.
        cx = hx + 3;

        while (cx < GameMap.mapWidth) {
            // Here a multiple of 8 creates no tile; it only resets counter. Seven columns later
            // counter reaches 1 and that column gets kind 8: with the multiple at 96, no tile is
            // made at 96 and column 103 is kind 8. Multiples within the last 8 columns fall to the
            // else branch.
            if ((cx & 7) == 0 && cx < (GameMap.mapWidth - 8)) {
                counter = 8;
            } else {
                counter--;

                if (counter < 0) {
                    RoadTile.createAt(cx, cy, 1, true);
                } else {
                    if (counter == 1) {
                        RoadTile.createAt(cx, cy, 8, true);
                    } else {
                        RoadTile.createAt(cx, cy, 1, false);
                    }
                }
            }

            cx++;
        }

        // The loop stops one past the edge, so this steps back to the last column for the vertical
        // run up the right side.
        cx--;

        while (cy >= 0) {
            if ((cy & 7) == 0 && cy != 0) {
                RoadTile.createAt(cx, cy, 8, true);

                counter = 8;
            } else {
                counter--;

                if (counter < 0) {
                    RoadTile.createAt(cx, cy, 1, true);
                } else {
                    RoadTile.createAt(cx, cy, 1, false);
                }
            }

            cy--;
        }

        // The top row uses the right side's scheme across the full width. Columns 0 and 1 are kept
        // out of the reset test, so the multiple at column 0 counts down like any other column.
        for (cx = 0; cx < GameMap.mapWidth; cx++) {
            if ((cx & 7) == 0 && cx > 1 && cx < (GameMap.mapWidth - 8)) {
                counter = 8;
            } else {
                counter--;

                if (counter < 0) {
                    RoadTile.createAt(cx, 0, 1, true);
                } else {
                    if (counter == 1) {
                        RoadTile.createAt(cx, 0, 8, true);
                    } else {
                        RoadTile.createAt(cx, 0, 1, false);
                    }
                }
            }
        }

        GameUtils.postEvent("\tGameMap: Walls");

        // Each of the 23 wall pieces is eight tiles (256 pixels) apart, starting at x = 112. All
        // sit on a row one tile below the bottom row of tiles.
        for (i = 0; i < 23; i++) {
            Actor act = new Actor();
            act.playAnim(668, true);
            act.attachTo(StateInGame.renderer);
            act.setPosition(i * 8 * 32 + 112,
                    -((mapHeight - 1) * 32 + 64), 0.00f);

            Actor act2 = new Actor();

            // The piece at index (mapWidth >> 1) / 8, which is 11 for a width of 182, gets no
            // second actor and adds no markers. Even and odd indices alternate between the two
            // animations.
            if (((GameMap.mapWidth >> 1) / 8) != i) {
                if((i & 1) == 0) {
                    act2.playAnim(670, true);
                    act2.attachTo(StateInGame.renderer);
                    act2.setPosition(i * 8 * 32 + 112,
                            -((mapHeight - 1) * 32 + 64) + 64.0f, 0.00f);
                } else {
                    act2.playAnim(671, true);
                    act2.attachTo(StateInGame.renderer);
                    act2.setPosition(i * 8 * 32 + 112,
                            -((mapHeight - 1) * 32 + 64) + 64.0f, 0.00f);
                }

                // Runs once for each wall index that is not skipped, so the rows below the map are
                // sampled many times, and each draw places a marker only when randomInt(0, 10)
                // returns 1. These rows lie past mapHeight, so markers are only drawn and
                // registered with the scene, never put on the grid.
                for (cx = 0; cx < GameMap.mapWidth; cx += 2) {
                    if (GameUtils.randomInt(0, 10) == 1) {
                        placeMarker(cx, GameMap.mapHeight + 6);
                    }

                    if (GameUtils.randomInt(0, 10) == 1) {
                        placeMarker(cx + 1, GameMap.mapHeight + 8);
                    }

                    if (GameUtils.randomInt(0, 10) == 1) {
                        placeMarker(cx, GameMap.mapHeight + 10);
                    }
                }
            }
        }

        // The cursor starts on the bottom row at the middle column.
        int cursorX = (mapWidth >> 1);
        int cursorY = mapHeight - 1;
        mapCursor = new GroupSprite(cursorX, cursorY);

        int msx = GameMap.mapWidth  / 2;
        int msy = GameMap.mapHeight - 2;

        GameUtils.postEvent("\tGameMap: Roads");

        PathTile.placePath(msx, msy, (byte) 2, false, true);
        findSlot(msx, msy, PathTile.getWidth(), true);

        PathTile.placePath(msx-1, msy, (byte) 2, false, true);
        findSlot(msx-1, msy, PathTile.getWidth(), true);

        PathTile.placePath(msx+1, msy, (byte) 2, false, true);
        findSlot(msx+1, msy, PathTile.getWidth(), true);

        // The first loop pass lays (msx - 1, msy) and (msx + 1, msy) again after the row above, so
        // the two side columns run five tiles up from msy.
        for(i = 0; i < 5; ++i) {
            PathTile.placePath(msx-1, msy-i, (byte) 2, false, true);
            PathTile.placePath(msx+1, msy-i, (byte) 2, false, true);
        }

        for (i = 0; i < 5; ++i) {
            if (i < 2) {
                findSlot(msx-1, msy-i, PathTile.getWidth(), true);
                findSlot(msx+1, msy-i, PathTile.getWidth(), true);
            }
        }

        GameUtils.postEvent("\tGameMap: Path");

        Actor act = new Actor();
        act.playAnim(667, true);
        act.attachTo(StateInGame.renderer);
        // Tile centres are tile * 32 + 16 with y negated, so this actor sits on tile (msx, msy -
        // 1).
        act.setPosition(msx * 32 + 16.0f, -(((msy - 1) << 5) + 16), 0.0f);

        unlinkedCount = 0;

        // Starts at 1 because loadRideSlots builds slot 0's visuals itself with mode 1.
        for (i = 1; i < themeSlots.length; i++) {
            if (themeSlots[i].isIdle() && !themeSlots[i].isLoaded()) {
                themeSlots[i].buildVisuals(0, false);
            }
        }

        GameUtils.postEvent("\tGameMap: Decs");
    }

    /**
     * Draws marker animation 663 and registers the tile with the scene. The x position is offset
     * half a tile left.
     */
    private static void placeMarker(int x, int y) {
        Actor marker = new Actor();
        marker.playAnim(663, true);
        marker.attachTo(StateInGame.renderer);
        marker.setPosition(x * 32 - 16, -(y * 32 - (GameMap.mapHeight >> 1)), 0.0f);
        GameState.activeScene.addMarker(x, y);
    }

    /**
     * Calls onAdded on each queued entry but leaves the queue as it is, so a second call repeats
     * the work. It then rebuilds every theme slot's highlight without the flag loadRideSlots
     * passes.
     */
    public static void refreshFloors() {
        for (int i = 0; i < GameMap.pendingFloors.size(); i++) {
            ((TiledEntity)GameMap.pendingFloors.get(i)).onAdded();
        }
        for (int i = 0; i < GameMap.themeSlots.length; i++) {
            GameMap.themeSlots[i].rebuildHighlight(false);
        }
    }

    /**
     * pendingFloors is created by initGameMap and set to null by unloadRideSlots, so it doubles as
     * the loaded flag.
     */
    public static boolean isMapLoaded() {
        return pendingFloors != null;
    }

    /**
     * Tears down the grid, slots, decorations, cursor and links. pendingFloors is cleared without
     * a null check, so initGameMap must have run first.
     */
    public static void unloadRideSlots() {
        int i;

        if(slotGrid != null) {
            for(i = 0; i < slotGrid.length; ++i) {
                for(int j = 0; j < slotGrid[i].length; ++j) {
                    if(slotGrid[i][j] != null) {
                        // Unlinks every entry under the head, then the head itself, and zeroes the
                        // cell's bits. It bypasses removeSlotAt, so unlinkedCount is not adjusted
                        // here.
                        TiledEntity child = slotGrid[i][j].getChild();
                        while(child != null) {
                            TiledEntity next = child.getChild();
                            child.unlink();
                            child = next;
                        }
                        slotGrid[i][j].unlink();
                        slotGrid[i][j] = null;
                    }
                    occupancyBits[i][j] = 0;
                }
            }
        }

        if(rideSlots != null) {
            for(i = 0; i < rideSlots.length; ++i) {
                rideSlots[i].dispose();
                rideSlots[i] = null;
            }
            rideSlots = null;
        }

        if(themeSlots != null) {
            for(i = 0; i < themeSlots.length; ++i) {
                themeSlots[i].dispose();
                themeSlots[i] = null;
            }
            themeSlots = null;
        }

        if(decorations != null) {
            for(i = 0; i < decorations.size(); ++i) {
                decorations.set(i, null);
            }
            decorations = null;
        }

        if(mapCursor != null) {
            mapCursor.unlink();
            mapCursor = null;
        }

        pendingFloors.clear();
        pendingFloors = null;

        // Resets the shared Obstacle counter so that a later load starts from zero.
        Obstacle.activeCount = 0;

        activeBuild = null;

        // Each link is finished before it is disposed, and only then is the list emptied and
        // dropped.
        if(QuestLinks.linkList != null) {
            for(int z = 0; z < QuestLinks.linkList.size(); ) {
                TileLink link = (TileLink)QuestLinks.linkList.get(z++);
                link.finish();
                link.dispose();
            }
            QuestLinks.linkList.clear();
        }

        QuestLinks.linkList = null;
    }

    /**
     * Needs loaded theme slots, ride slots and links. It rebuilds decorations, forces an update on
     * every link, resets every ride animation, and then recomputes the scroll step.
     */
    public static void clearThemeState() {
        for (int z = 0; z < themeSlots.length; z++) {
            themeSlots[z].buildDecorations();
        }

        for (int i = 0; i < QuestLinks.linkList.size(); i++) {
            TileLink link = (TileLink)QuestLinks.linkList.get(i);
            QuestLinks.updateLink(link, true);
        }

        for (int i = 0; i < rideSlots.length; i++) {
            rideSlots[i].updateAnimation(false);
        }

        ScreenManager.computeScrollStep();
    }


    /**
     * Loads the whole map from data arrays. Each array holds a record count at index 0 and packed
     * records after it, and themeOffset walks through those records. fromSave skips quest
     * activation, territory refresh, the starting office and decoration building, since that state
     * comes from the save.
     */
    public static void loadRideSlots(boolean fromSave) {
        int i;
        int count;

        GameUtils.postEvent("\tloadRideSlots: Start");
        GameMap.mapWidth = 182;
        GameMap.mapHeight = 150;

        CameraController se = StateInGame.engine;
        // The camera may scroll 32 pixels per tile: 182 << 5 gives maxX 5824, and minY is (-150)
        // << 5 = -4800 because unary minus binds before the shift.
        se.maxX = GameMap.mapWidth << 5;
        se = StateInGame.engine;
        se.minY = -GameMap.mapHeight << 5;
        // Column-major: the outer index is x, so slotGrid[x] holds a whole column of mapHeight
        // cells.
        GameMap.slotGrid = new TiledEntity[GameMap.mapWidth][];
        GameMap.occupancyBits = new long[GameMap.mapWidth][];

        for(i = 0; i < GameMap.slotGrid.length; ++i) {
            GameMap.slotGrid[i] = new TiledEntity[GameMap.mapHeight];
            GameMap.occupancyBits[i] = new long[GameMap.mapHeight];
        }

        GameUtils.postEvent("\t\tloadRideSlots: InitMap");
        // Each Territory reads its own variable-length record and returns the offset of the next
        // one.
        int[] themeData = DataReader.readIntArray("themeSlots");
        int themeOffset = 1;
        int themeCount = themeData[0];
        themeSlots = new Territory[themeCount];

        for (i = 0; i < themeCount; i++) {
            themeSlots[i] = new Territory();
            themeOffset = themeSlots[i].readFrom(themeData, themeOffset);
            // Quests are activated only for a map that is neither loaded from a save nor new.
            if (!fromSave && !StateInGame.newGame) {

                if (themeSlots[i].slot != null) {
                    QuestManager.activateQuest(themeSlots[i].slot, false);
                }
            }
        }
        GameUtils.postEvent("\t\tloadRideSlots: Load theme slots");
        // Records are five ints: minX, minY, maxX, maxY and a theme id. The id must match a loaded
        // territory, or the null from findThemeSlotById fails on setBounds.
        themeData = DataReader.readIntArray("guidelines");
        themeOffset = 1;
        count = themeData[0];

        for (i = 0; i < count; i++) {
            int minX = themeData[themeOffset];
            int minY = themeData[themeOffset + 1];
            int maxX = themeData[themeOffset + 2];
            int maxY = themeData[themeOffset + 3];
            Territory zone = findThemeSlotById(themeData[themeOffset + 4]);
            themeOffset += 5;
            zone.setBounds(minX, minY, maxX, maxY);
            zone.releaseIdle();
        }
        GameUtils.postEvent("\t\tloadRideSlots: Load territory zones");
        // Records are four ints: left id, right id, and the snap tile x and y. An id of -1 leaves
        // that side null, but the left territory must exist because its bounds are read below.
        themeData = DataReader.readIntArray("entrances_b");
        QuestLinks.linkList = new ObjectList();
        count = themeData[0];
        themeOffset = 1;

        for (i = 0; i < count; i++) {
            Territory left = null;
            Territory right = null;
            int leftId = themeData[themeOffset];
            int rightId = themeData[themeOffset + 1];
            int snapX = themeData[themeOffset + 2];
            int snapY = themeData[themeOffset + 3];
            themeOffset += 4;

            // Scans all territories so that either id may appear anywhere in the array; with
            // duplicate ids the last match wins.
            for(int j = 0; j < themeCount; ++j) {
                if(leftId != -1 && themeSlots[j].getId() == leftId) {
                    left = themeSlots[j];
                }
                if(rightId != -1 && themeSlots[j].getId() == rightId) {
                    right = themeSlots[j];
                }
            }
            float centerX = left.minX + (left.maxX - left.minX) / 2.0F;
            float centerY = left.minY + (left.maxY - left.minY) / 2.0F;
            boolean isVertical;
            // The axis is chosen by how far the snap point lies from the left territory's centre.
            // With bounds 0 to 10 and 0 to 20 the centre is (5, 10), so a snap at (10, 12) is 5
            // off in x and 2 off in y, and vertical is true.
            if (Math.abs(snapX - centerX) > Math.abs(snapY - centerY)) {
                isVertical = true;
            } else {
                isVertical = false;
            }

            TileLink link = new TileLink(left, right, snapX, snapY, isVertical);
            link.setState(0);
            QuestLinks.linkList.add(link);
        }

        GameUtils.postEvent("\t\tloadRideSlots: Load territory entrances");
        if (!fromSave) {
            for (i = 0; i < themeCount; i++) {
                themeSlots[i].refresh();
            }
        }
        GameUtils.postEvent("\t\tloadRideSlots: ThemeSlots.init()");
        // Ride slots read their own records the same way territories do, and each updates its
        // state as soon as it is read.
        themeData = DataReader.readIntArray("slotData");
        themeOffset = 1;
        GameMap.rideSlots = new Obstacle[themeData[0]];

        for (i = 0; i < GameMap.rideSlots.length; i++) {
            GameMap.rideSlots[i] = new Obstacle();
            themeOffset = GameMap.rideSlots[i].readFrom(themeData, themeOffset);
            GameMap.rideSlots[i].updateState();
        }

        GameUtils.postEvent("\t\tloadRideSlots: RideSlots init");

        // bubble sort by variant
        int swapped = 1;
        int pass = 0;
        while (swapped != 0) {
            swapped = 0;
            pass++;
            // Each pass ends one element earlier because the largest variant has settled at the
            // end. Equal variants are never swapped, so their file order holds, and arrays of zero
            // or one slot finish after one empty pass.
            for (int j = 0; j < GameMap.rideSlots.length - pass; ++j) {
                if(GameMap.rideSlots[j].variant > GameMap.rideSlots[j + 1].variant) {
                    Obstacle temp         = GameMap.rideSlots[j];
                    GameMap.rideSlots[j]     = GameMap.rideSlots[j + 1];
                    GameMap.rideSlots[j + 1] = temp;
                    swapped = 1;
                }
            }
        }

        GameUtils.postEvent("\t\tloadRideSlots: RideSlots sorted");
        LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0F);
        Main.onIdle();
        // Records are two ints, the x and y of a path tile.
        themeData = DataReader.readIntArray("paths");
        themeOffset = 1;
        count = themeData[0];

        for (i = 0; i < count; i++) {
            int x = themeData[themeOffset];
            int y = themeData[themeOffset + 1];
            themeOffset += 2;
            PathTile.placePath(x, y, (byte) 2, true, false);
            MapView.isOutOfBoundsY();
        }

        LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0F);
        Main.onIdle();
        GameUtils.postEvent("\t\tloadRideSlots: Paths added to world and minimap");
        themeData = DataReader.readIntArray("dividerWalls");
        count = themeData[0];
        themeOffset = 1;

        for (i = 0; i < count; i++) {
            // each record holds seven ints, the first of which is skipped
            themeOffset++;
            // After the skipped int, the six values are an image id, tile x, tile y, tile width,
            // tile height and a z rotation, despite the names width and height. The actor is
            // centred: x 10 with width 4 gives (10 + 2) * 32 = 384.
            int imageId = themeData[themeOffset];
            float width = themeData[themeOffset + 1];
            float height = themeData[themeOffset + 2];
            float w = themeData[themeOffset + 3];
            float h = themeData[themeOffset + 4];
            float zorder = themeData[themeOffset + 5];
            Actor act = new Actor();
            act.playAnim(imageId, true);
            act.attachTo(StateInGame.renderer);
            act.setPosition((width + w / 2.0F) * 32.0F, -((height + h / 2.0F) * 32.0F), 0.0F);
            act.setRotation(0.0F, 0.0F, zorder);
            GameState.activeScene.addMapObject(imageId, (int)width, (int)height, (int)w, (int)h, (int)zorder);
            themeOffset += 6;
        }
        GameUtils.postEvent("\t\tloadRideSlots: Divider walls");
        themeData = DataReader.readIntArray("decorations");
        themeOffset = 1;
        count = themeData[0];
        decorations = new ObjectList();

        for (i = 0; i < count; i++) {
            int imageId = themeData[themeOffset];
            int decX = themeData[themeOffset + 1];
            int decY = themeData[themeOffset + 2];
            // Records are four ints, and the fourth is not read.
            themeOffset += 4;
            MultiTileSprite sprite = new MultiTileSprite();
            sprite.init(PartManager.lightByCode(imageId), decX, decY);

            // Only image 662 gets a random z scale and is kept in decorations. 663 is
            // registered as a scene marker, and any other id is only created.
            if (imageId == 662) {
                // Scale 1 plus a tenth of the roll: a roll of 7 stretches z to 1.7.
                float scale = GameUtils.randomInt(0, 12) / 10.0F;

                sprite.getAnimation().setScale(1.0F, 1.0F, scale + 1.0F);
                decorations.add(sprite);
            } else if (imageId == 663) {
                GameState.activeScene.addMarker(decX, decY);
            }
        }
        GameUtils.postEvent("\t\tloadRideSlots: Fixed Decorations");
        themeData = DataReader.readIntArray("themedDecData");
        count = themeData[0];
        themeOffset = 1;

        // Records are seven ints. The owner id must match a territory, or addMapObject is called
        // on null.
        for (i = 0; i < count; i++) {
            Scenery decBuildable = new Scenery();
            decBuildable.typeId = themeData[themeOffset];
            decBuildable.startX = themeData[themeOffset + 1];
            decBuildable.startY = themeData[themeOffset + 2];
            decBuildable.endX = themeData[themeOffset + 3];
            decBuildable.endY = themeData[themeOffset + 4];
            decBuildable.flipped = themeData[themeOffset + 5] == 1;
            decBuildable.owner = findThemeSlotById(themeData[themeOffset + 6]);
            decBuildable.owner.addMapObject(decBuildable);
            themeOffset += 7;
        }
        GameUtils.postEvent("\t\tloadRideSlots: Themed Decorations");

        for (i = 0; i < themeSlots.length; i++) {
            themeSlots[i].rebuildHighlight(true);
            // Progress grows by the loop index, so four slots add 0 + 1 + 2 + 3 = 6 in all.
            LoadingScreen.setProgress(LoadingScreen.getProgress() + i);
            Main.onIdle();
        }

        GameUtils.postEvent("\t\tloadRideSlots: Theme slot paths");
        // Slot 0 is the starting territory. On a fresh map it gets an office placed on every cell
        // of its footprint as the same object, and its state is sent to the server.
        if (themeCount != 0) {
            if (!fromSave) {
                PuzzleBoard office;
                office = new PuzzleBoard();
                office.init(PartManager.plants[0], themeSlots[0].getGridX(), themeSlots[0].getGridY());
                // Index 0 is selected while the office is set up and cleared again after slot 0
                // has been activated.
                GameMap.selectedSlotIndex = 0;
                office.isUpgrading();
                GameMap.activeBuild = office;

                for (i = 0; i < themeSlots[0].getSizeX(); i++) {
                    for (int j = 0; j < themeSlots[0].getSizeY(); j++) {
                        GameMap.placeSlot(themeSlots[0].getGridX() + i, themeSlots[0].getGridY() + j, office);
                    }
                }

                NetworkMessageManager.getAuthState().modifyParkOffice(NetworkMessageManager.getSessionId(), office.stateString());
                GameUtils.postEvent("\t\tloadRideSlots: ParkOfficeStarted");
            }

            themeSlots[0].activate();
            themeSlots[0].setOwner((Building) null);
            themeSlots[0].buildVisuals(1, false);
            GameMap.selectedSlotIndex = -1;
            GameUtils.postEvent("\t\tloadRideSlots: ThemeSlots initialised");
        }

        if (!fromSave) {
            for (i = 0; i < themeCount; i++) {
                GameMap.themeSlots[i].buildDecorations();
            }

            GameUtils.postEvent("\t\tloadRideSlots: Clouds created");
        }
    }

    /**
     * Adds the path as an overlay of the first theme slot that contains its tile; a tile outside
     * every slot is ignored.
     */
    public static void addPathAt(int x, int y, PathTile path) {
        for (int i = 0; i < themeSlots.length; i++) {
            if (themeSlots[i].contains(x, y)) {
                themeSlots[i].addOverlay(path);
                break;
            }
        }
    }

    /**
     * Binds to every slot with this id, with no break. With duplicate ids, the ride slot is added
     * to each of them and parentCounter ends on the last one.
     */
    public static void bindRideSlot(Obstacle rideSlot, int themeId) {
        for (int i = 0; i < themeSlots.length; i++) {
            if (themeSlots[i].getId() == themeId) {
                rideSlot.parentCounter = themeSlots[i];
                themeSlots[i].addChild(rideSlot);
            }
        }
    }

    /**
     * Builds the territory's visuals and plays its sound. It then sends a share of the guests on
     * paths to random overlay tiles of the territory.
     */
    public static void spawnVisitors(Territory territory) {
        territory.buildVisuals(0, false);
        territory.playSoundForType();
        int divisor = StateInGame.getSceneryCount() + 1;
        // Integer division: guestCount 10 with 2 scenery gives 10 / 3 = 3 visitors. It gives 0 when
        // guestCount is smaller than the divisor.
        int visitorCount = HandymanSettings.guestCount / divisor;
        ObjectList visitors = new ObjectList(visitorCount);
        if (visitorCount != 0) {
            while (visitors.size() < visitorCount) {
                // Each failed draw checks tries before decrementing it, through the values 1000
                // down to -1, so up to 1002 draws are made before giving up on this visitor.
                int tries = 1000;
                Handyman guest;
                while (true) {
                    int index = GameUtils.randomInt(0,
                          StateInGame.guests.length - 1);
                    guest = StateInGame.guests[index];
                    // A guest is rejected if it is waiting, already seeking, or already picked; an
                    // empty array slot is rejected as well.
                    if (guest != null && (guest.isWaiting() || (guest.flags2
                          & Handyman.FLAG_SEEKING) != 0
                          || visitors.indexOf(guest) != -1)) {
                        guest = null;
                    }

                    if (guest != null) {
                        break;
                    }
                    if (tries-- < 0) {
                        break;
                    }
                }

                // If no guest can be found, collecting stops with however many visitors were
                // gathered so far.
                if (guest == null) {
                    break;
                }

                visitors.add(guest);
            }
        }

        if (visitors.size() != 0) {
            ObjectList paths = territory.getOverlays();

            for (int i = 0; i < visitors.size(); i++) {
                PathTile path = (PathTile)paths.get(GameUtils.randomInt(0,
                      paths.size() - 1));
                Handyman guest = (Handyman)visitors.get(i);
                Vector2 position = guest.getAnchor();
                // The guest's anchor is converted to a tile at 32 pixels per tile and used as the
                // start of the path.
                guest.requestPath((int)(position.x * 0.03125F), (int)(position.y * 0.03125F), path.tileX, path.tileY);
            }
        }

    }

    /**
     * Pans only while the current touch is within 80 pixels of a screen edge. The pan is twice the
     * tile gap from the touch to the screen centre: a centre tile of (50, 40) and a touch tile of
     * (47, 40) give a pan of (6, 0).
     */
    public static void keepCameraInView(Vector2 touch) {
        Vector2 curpos = GestureTracker.getCurrentPoint();
        if (curpos != null && (curpos.x > (Canvas2.width - 80)
                || curpos.x < 80 || curpos.y > (Canvas2.height - 80)
                || curpos.y < 80)) {
            Vector2 center = new Vector2(
                  Canvas2.width / 2, Canvas2.height / 2);
            Vector2 tile = toTileCoord(curpos);
            center = toTileCoord(center);
            Vector2 screenPoint = new Vector2(center);
            screenPoint.subtract(tile);
            screenPoint.x *= 2.0F;
            screenPoint.y *= 2.0F;
            float x = screenPoint.x;
            float y = screenPoint.y;

            // When the touch and the centre fall on the same tile, a fixed step of 5 is used. The
            // edges are checked in the order right, left, bottom, and top last.
            if (x == 0.0F && y == 0.0F) {
                if (curpos.x > (Canvas2.width - 80)) {
                    x = -5.0F;
                } else if (curpos.x < 80) {
                    x = 5.0F;
                } else if (curpos.y > (Canvas2.height - 80)) {
                    y = -5.0F;
                } else {
                    y = 5.0F;
                }
            }
            StateInGame.engine.pan(x, y);
        }
    }
}
