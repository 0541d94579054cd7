/*
 * Builds and draws a scrollable isometric map: isOverflowX adds the fixed border ground, walls,
 * gate, fence and decorations, isOverflowY adds territories, slots, buildings and their overlays,
 * and isOutOfBoundsX later drops every sprite that lacks flag 1. addSprite projects each element
 * from tile to isometric pixel coordinates and insertion-sorts it by layer and vertical center, so
 * update can paint the whole list back to front in one pass over a scaled background, then add a
 * pulsing camera marker and a drag marker. updateBounds turns a tap on an overlay, or a double tap
 * on the map, into a camera jump through isWalkable. init must run first because it creates the
 * lists, viewport and scale that the builders and update rely on. getClipRect must run again
 * whenever the tile extent changes, so that the screen offsets stay valid.
 */
package dk.torlatro.skeleton.element;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.timing.FrameClock;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.widget.ScrollContainer;
import dk.torlatro.skeleton.widget.Widget;
import dk.torlatro.skeleton.quest.GameMap;
import dk.torlatro.skeleton.building.MultiTileSprite;
import dk.torlatro.skeleton.building.Obstacle;
import dk.torlatro.skeleton.building.Ride;
import dk.torlatro.skeleton.building.Shop;
import dk.torlatro.skeleton.building.StaffBuilding;
import dk.torlatro.skeleton.building.Territory;
import dk.torlatro.skeleton.building.TerritoryBuilding;
import dk.torlatro.skeleton.building.TrashBuilding;

/**
 * Isometric world map view with layered sprites, overlays, and markers.
 */
public final class MapView extends ScrollContainer {
    /**
     * Set from half the canvas size in the constructor; the same static value is shared by every
     * MapView.
     */
    private static int halfWidth;
    private static int halfHeight;

/**
 * Indexed by an element's kind in update to give the line or fill color for area kinds. An element
 * whose kind has no entry here cannot be painted by the area branches.
 */
public static final int[] palette = new int[]{
   0xCCCCCC, 0x267F00, 0xEBD57B,
   0xFF9000, 0xFFFFFF, 0xFF9000,
   0x008000, 0xFF0000, 0xFFFF00,
   0xA35F22, 0xFFFFFF, 0xFFFFFF,
   0x808080, 0xFFFF00, 0xEBD57B,
   0xEBD57B, 0xFFFF00, 0x0000FF,
   0xFF00FF
};
/**
 * Rotation terms for +45 degrees, used by isoX and isoY. The negative pair below rotates back in
 * the inverse projection in updateBounds.
 */
private static final double SIN_PI4 = Math.sin(0.7853981633974483);
private static final double COS_PI4 = Math.cos(0.7853981633974483);
private static final double SIN_NEG_PI4 = Math.sin(-0.7853981633974483);
private static final double COS_NEG_PI4 = Math.cos(-0.7853981633974483);
/**
 * The SpriteHolder elements, also present in sprites, kept in the same draw order so updateBounds
 * can test them from the topmost down.
 */
ObjectList overlays;
/**
 * Number of sprites added with flag 1. It is reset by init and dispose and gives the capacity of
 * the list that isOutOfBoundsX keeps.
 */
int flaggedCount;
Widget viewport;
/**
 * 0 while idle and 1 while a drag is in progress. update draws the drag marker only in state 1.
 */
int sessionState;
/**
 * Tile origin and tile size of the map area. They are zero after init and become -17, -17, 216 and
 * 180 in isOverflowX.
 */
int originX;
int originY;
int viewWidth;
int viewHeight;
/**
 * Isometric offsets from getClipRect. They are subtracted from the scroll position so that scroll
 * 0 shows the map's left and top edges with a 100-pixel margin.
 */
int scrollX2;
int scrollY2;
/**
 * Size of the scrollable viewport in isometric pixels, including 100 pixels of margin on each
 * side.
 */
int boundsWidth;
int boundsHeight;
/**
 * Pixels per tile before rotation. It is set in init so that one tile step becomes
 * Dimens.textScale * 8 pixels across.
 */
double scale;
/**
 * Every element to draw, sorted by isBefore. update paints it from index 0 upward, so later
 * entries end up on top.
 */
ObjectList sprites;

    /**
     * Returned by updateBounds when a tap moved the camera instead of passing on the parent's
     * result. The constructor sets it to 0.
     */
    int clearColor;


/**
 * Constructs the MapView; only the width and height are used.
 */
    public MapView(int x, int y, int style, int width, int height) {
        super(0, 0, width, height);
        // The shift halves the value and rounds down, so a 481-pixel canvas gives 240.
        halfWidth = Canvas2.width >> 1;
        halfHeight = Canvas2.height >> 1;
        this.clearColor = 0;
    }
/**
 * Recomputes the scroll offsets and the size of the scrollable area from the map extent.
 */
    private void getClipRect() {
        // Trace after isOverflowX with textScale 1: scrollX2 = isoX(-17, 163) - 100 = -1440 - 100
        // = -1540, and scrollY2 = isoY(-17, -17) - 100 = -136 - 100 = -236. boundsWidth =
        // isoX(216, 0) - isoX(0, 180) + 200 = 1728 + 1440 + 200 = 3368, and boundsHeight =
        // isoY(216, 180) + 200 = 1584 + 200 = 1784.
        this.scrollX2 = this.isoX(this.originX, this.originY + this.viewHeight) - 100;
        this.scrollY2 = this.isoY(this.originX, this.originY) - 100;
        this.boundsWidth = this.isoX(this.viewWidth, 0) - this.isoX(0, this.viewHeight) + 200;
        this.boundsHeight = this.isoY(this.viewWidth, this.viewHeight) - this.isoY(0, 0) + 200;
        // The viewport child fixes the content size of the scroll container. layoutChildren then
        // recomputes the layout for the new size.
        this.viewport.setWidth(this.boundsWidth);
        this.viewport.setHeight(this.boundsHeight);
        this.layoutChildren();
    }
/**
 * Returns the vertical screen offset for the current scroll position.
 */
    private int getMaxScrollX() {
        // Casting the float scrollY truncates toward zero before scrollY2 is added. Everything
        // mapped through toScreenYOffset or toMapY shares this offset.
        return -((int)this.scrollY + this.scrollY2);
    }
/**
 * Returns the horizontal screen offset for the given scroll position.
 */
    private int toScreenX(float scroll) {
        // Negated because moving the scroll position right shifts map content left on screen.
        return -((int)scroll + this.scrollX2);
    }
/**
 * Returns the screen x of the sprite's top-left corner.
 */
    private int spriteLeft(BaseElement element) {
        // Uses posX, the projected near corner set by addSprite. spriteRight uses the projected
        // far corner instead.
        return this.toScreenXOffset(element.posX + element.offsetX);
    }
/**
 * Adds a run of wall tiles along one side, using 8-tile pieces where possible.
 */
    private void drawTileRun(int side, int startX, int startY, int length) {
        // tailCount stays 1 unless the run is shorter than one 8-tile piece. In that case the
        // remainder is filled with single tiles.
        int tailCount = 1;
        int step;
        int tileType;
        int fullCount;
        int remainder;
        // viewWidth is still 0 if isOverflowX has not set it. Then every piece is a single tile
        // and the remainder is always 0.
        if (this.viewWidth < 8) {
            step = 1;
            tileType = 0;
        } else {
            step = 8;
            tileType = 1;
        }

        // Trace for length 180 and step 8: 22 full pieces cover tiles 1 to 176 from startX 1,
        // leaving a remainder of 4.
        fullCount = length / step;
        remainder = length % step;
        boolean horizontal = side == 0 || side == 2;
        for (int i = 0; i < fullCount; ++i) {
            int tileY;
            int tileX;
            if (horizontal) {
                tileX = i * step + startX;
                tileY = startY;
            } else {
                tileX = startX;
                tileY = i * step + startY;
            }

            this.addTileSprite(tileType, side, tileX, tileY);
        }

        if (remainder != 0) {
            // A run of 8 or more covers its remainder with one more 8-tile piece ending exactly at
            // the run's end, overlapping the previous piece. For length 180 that piece starts at 1
            // + 180 - 8 = 173. A run shorter than 8 gets remainder single tiles instead: for
            // length 5 they go at startX + 4 down to startX + 0.
            if (length >= 8) {
                tileType = 1;
                step = 8;
            } else {
                tileType = 0;
                step = 1;
                tailCount = remainder;
            }

            // Fill the remainder backwards from the end of the run
            for (int i = 0; i < tailCount; ++i) {
                int tileX;
                int tileY;
                if (horizontal) {
                    tileX = startX + length - (i + 1) * step;
                    tileY = startY;
                } else {
                    tileX = startX;
                    tileY = startY + length - (i + 1) * step;
                }

                this.addTileSprite(tileType, side, tileX, tileY);
            }
        }

    }
/**
 * Draws a frame, optionally mirrored, if its bounds intersect the screen.
 */
    private static void drawIfVisible(int frame, int screenX, int screenY, boolean mirror) {
        // The frame's top edge comes from its anchor. The frame is culled unless its bottom is at
        // or below 0 and its top is at or above the canvas height.
        int top = screenY - Draw.getAnchorY(frame);
        if (Draw.getImageHeight(frame) + top >= 0 && top <= Canvas2.height) {
            int left;
            // When mirrored, the anchor counts from the right edge. For a 40-pixel-wide frame with
            // anchor x 10, left is screenX - 30 rather than screenX - 10.
            if (mirror) {
                left = screenX - (Draw.getImageWidth(frame) - Draw.getAnchorX(frame));
            } else {
                left = screenX - Draw.getAnchorX(frame);
            }

            if (Draw.getImageWidth(frame) + left >= 0 && left <= Canvas2.width) {
                Draw.drawImage(frame, screenX, screenY, mirror, 0);
            }

        }
    }
/**
 * Adds an overlay and keeps the overlay list sorted by draw order.
 */
    private void insertOverlay(SpriteHolder overlay) {
        // The overlay goes into the sprite list too, so update draws it in normal sort order
        // through kind 16.
        this.addSprite(overlay);
        this.overlays.add(overlay);

        if (this.overlays.size() > 1) {
            // Insertion sort: the new entry moves down only while it is strictly before its
            // neighbor. Ties keep insertion order.
            int index = this.overlays.size() - 2;

            while (index >= 0 && isBefore(overlay, this.getOverlay(index))) {
                this.overlays.swap(index, index + 1);
                --index;
            }
        }

    }
/**
 * Returns whether the first element is drawn before the second (by layer, then by vertical center).
 */
    private static boolean isBefore(BaseElement first, BaseElement second) {
        // The shift binds looser than the minus, so the key is posY + (height - posY) / 2. For
        // posY 40 and height 56 the key is 48. height holds the far corner's y, not an extent.
        // Layer always wins: any layer-0 element sorts before any layer-4 one, whatever its y.
        return first.layer < second.layer || first.layer == second.layer && first.posY + (first.height - first.posY >> 1) < second.posY + (second.height - second.posY >> 1);
    }
/**
 * Returns the screen x of the sprite's bottom-right corner.
 */
    private int spriteRight(BaseElement element) {
        // width holds the projected x of the far corner (tileX + tileW, tileY + tileH), not a
        // size, so the result is a screen position.
        return this.toScreenXOffset(element.width + element.offsetX);
    }
/**
 * Draws a frame if its bounds intersect the screen.
 */
    private static void drawIfVisibleSimple(int frame, int screenX, int screenY) {
        int top = screenY - Draw.getAnchorY(frame);
        if (Draw.getImageHeight(frame) + top >= 0 && top <= Canvas2.height) {
            int left = screenX - Draw.getAnchorX(frame);
            if (Draw.getImageWidth(frame) + left >= 0 && left <= Canvas2.width) {
                Draw.drawImage(frame, screenX, screenY);
            }

        }
    }
/**
 * Returns the screen y of the sprite's top-left corner.
 */
    private int spriteTop(BaseElement element) {
        return this.toScreenYOffset(element.posY + element.offsetY);
    }
/**
 * Adds a single wall tile of the given type facing the given side.
 */
    private void addTileSprite(int tileType, int side, int tileX, int tileY) {
        // Tables are indexed by tileType 0 to 3 and side 0 to 3. spriteIds and flagTable use
        // tileType * 4 + side, offsets use a pair at tileType * 8 + side * 2, and sizes use a pair
        // at tileType * 2.
        int[] spriteIds = new int[]{1526, 1526, 1526, 1526, 1525, 1525, 1525, 1525, 1527, 1529, 1528, 1529, 1527, 1529, 1528, 1529};
        int[] flagTable = new int[]{0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 0, 0, 2, 0, 0};
        int[] offsets = new int[]{0, 6, -3, 4, 3, 4, 0, 6, 0, 6, -3, 4, 3, 4, 0, 6, 7, 7, -6, 8, 7, 6, 6, 8, 7, 4, 0, 8, 7, 3, 0, 8};
        
        // Only tileType 1 is long: its pair (1, 8) makes an 8-tile piece. This is the piece
        // drawTileRun lays along a side.
        int[] sizes = new int[]{1, 1, 1, 8, 1, 1, 1, 1};
        int sizeA = sizes[tileType * 2 + 0];
        int sizeB = sizes[tileType * 2 + 1];
        // Offsets are scaled by textScale and negated. Trace for tileType 1, side 0: offsets[8]
        // and offsets[9] are 0 and 6, giving offsetX 0 and offsetY -6 * textScale.
        short offsetX = (short)(-(Dimens.textScale * offsets[tileType * 4 * 2 + side * 2 + 0]));
        short offsetY = (short)(-(Dimens.textScale * offsets[tileType * 4 * 2 + side * 2 + 1]));
        BaseElement tile = new BaseElement();
        tile.kind = 2;
        tile.spriteId = spriteIds[tileType * 4 + side];
        // Flag 1 is always set, so walls survive isOutOfBoundsX. Flag 2 from the table makes
        // update draw the frame mirrored.
        tile.flags = flagTable[tileType * 4 + side] | 1;
        tile.tileX = tileX;
        tile.tileY = tileY;
        // Sides 0 and 2 run along x, so the long size goes to tileW there. Sides 1 and 3 run along
        // y and take it as tileH.
        if (side != 0 && side != 2) {
            tile.tileW = sizeA;
            tile.tileH = sizeB;
        } else {
            tile.tileW = sizeB;
            tile.tileH = sizeA;
        }

        tile.offsetX = offsetX;
        tile.offsetY = offsetY;
        // Sides 1 and 2 go on layer 256, so they sort after every layer-0 to layer-4 element. Only
        // the lock shading on layer 257 sorts after them.
        if (side != 1 && side != 2) {
            tile.layer = 4;
        } else {
            tile.layer = 256;
        }

        this.addSprite(tile);
    }
/**
 * Returns the screen y of the sprite's bottom-right corner.
 */
    private int spriteBottom(BaseElement element) {
        return this.toScreenYOffset(element.height + element.offsetY);
    }
/**
 * Projects the element to isometric coordinates and inserts it into the sorted sprite list.
 */
    private void addSprite(BaseElement element) {
        // All four values must be set before the sort below, because isBefore reads posY and
        // height.
        element.posX = this.isoX(element.tileX, element.tileY);
        element.posY = this.isoY(element.tileX, element.tileY);
        element.width = this.isoX(element.tileX + element.tileW, element.tileY + element.tileH);
        element.height = this.isoY(element.tileX + element.tileW, element.tileY + element.tileH);
        this.sprites.add(element);
        // The count is kept in step with the list so isOutOfBoundsX can size its kept list.
        if (element.hasFlag(1)) {
            ++this.flaggedCount;
        }

        if (this.sprites.size() > 1) {
            int index = this.sprites.size() - 2;

            while (index >= 0 && isBefore(element, this.getSprite(index))) {
                this.sprites.swap(index, index + 1);
                --index;
            }
        }

    }
/**
 * Converts a screen x to isometric map space.
 */
    private int toMapX(int screenX) {
        // Inverse of toScreenXOffset: it gives the isometric x under a screen x at the current
        // scroll.
        return screenX - this.toScreenX(this.scrollX);
    }
/**
 * Converts a screen y to isometric map space.
 */
    private int toMapY(int screenY) {
        return screenY - this.getMaxScrollX();
    }
/**
 * Converts an isometric x to screen space.
 */
    private int toScreenXOffset(int isoX) {
        return this.toScreenX(this.scrollX) + isoX;
    }
/**
 * Converts an isometric y to screen space.
 */
    private int toScreenYOffset(int isoY) {
        return this.getMaxScrollX() + isoY;
    }
/**
 * Returns the sprite at the given index.
 */
    private BaseElement getSprite(int index) {
        return (BaseElement)this.sprites.get(index);
    }
/**
 * Scrolls so that the given tile is centered in the view.
 */
    private void centerOn(int tileX, int tileY) {
        int isoX = this.isoX(tileX, tileY);
        int isoY = this.isoY(tileX, tileY);
        // With this scroll, toScreenXOffset(isoX) = -(scrollX + scrollX2) + isoX = getWidth() / 2,
        // so the tile lands mid-view. The shift rounds down, so an odd width such as 101 uses -51.
        // scrollX2 and scrollY2 must already be set by getClipRect.
        this.scrollX = isoX + (-this.getWidth() >> 1) - this.scrollX2;
        this.scrollY = (float)(isoY + (-this.getHeight() >> 1) - this.scrollY2);
    }
/**
 * Returns the overlay at the given index.
 */
    private SpriteHolder getOverlay(int index) {
        return (SpriteHolder)this.overlays.get(index);
    }
/**
 * Moves the camera to the tile if it lies inside the map and is not in a closed territory.
 */
    private boolean isWalkable(int tileX, int tileY) {
        // World positions are 32 units per tile with y negated. update converts the camera view
        // back to tiles with the same rule.
        Vector3 target = new Vector3(tileX * 32, -tileY * 32, 0.0F);
        Territory territory = GameMap.findThemeSlotAt(target);
        // Only tiles 1 to 180 across and 1 to 148 down pass: for example, tileX 181 or tileY 0 is
        // refused. A tile inside a territory that reports inactive is refused as well. Tiles
        // outside any territory are allowed.
        if ((tileX <= 0 || tileY <= 0 || tileX >= 180 + 1 || tileY >= 148 + 1) || territory != null && !territory.isActive()) {
            return false;
        } else {
            // The side effect is the point: a true result means the camera has already jumped.
            StateInGame.engine.jumpTo(target);
            return true;
        }
    }
/**
 * Projects a tile position to an isometric x.
 */
    private int isoX(int tileX, int tileY) {
        double scaledX = tileX * this.scale;
        double scaledY = tileY * this.scale;
        // Rotates by 45 degrees after scaling. With textScale 1, isoX(0, 1) is -8 and isoX(1, 1)
        // is 0.
        return GameUtils.roundToNearestInt(scaledX * COS_PI4 - scaledY * SIN_PI4);
    }
/**
 * Projects a tile position to an isometric y.
 */
    private int isoY(int tileX, int tileY) {
        double scaledX = tileX * this.scale;
        double scaledY = tileY * this.scale;
        // The 0.5 squashes the rotated y to half height. With textScale 1, isoY(1, 1) is 8 and
        // isoY(0, 1) is 4.
        return GameUtils.roundToNearestInt((scaledX * SIN_PI4 + scaledY * COS_PI4) * 0.5D);
    }
/**
 * Projects a tile position to a screen x.
 */
    private int screenX(int tileX, int tileY) {
        return this.toScreenXOffset(this.isoX(tileX, tileY));
    }
/**
 * Projects a tile position to a screen y.
 */
    private int screenY(int tileX, int tileY) {
        return this.toScreenYOffset(this.isoY(tileX, tileY));
    }
/**
 * Does nothing.
 */
    public static void isOutOfBoundsY() {
    }
/**
 * Handles input: tracks dragging, selected overlays and double taps that move the camera.
 */
    public final int updateBounds() {
        // The drag state is left unchanged while paused, so a drag marker that is showing stays
        // until play resumes.
        if (!GameConfig.paused) {
            if (this.sessionState == 0) {
                if (GestureTracker.isDragging()) {
                    this.sessionState = 1;
                }
            } else if (this.sessionState == 1 && !GestureTracker.isTouching()) {
                this.sessionState = 0;
            }
        }

        // Overlays are checked from the end of the sorted list, so the one drawn on top answers
        // first. Only the first overlay whose refreshView returns 0 acts.
        for (int i = this.overlays.size() - 1; i >= 0; --i) {
            SpriteHolder overlay = this.getOverlay(i);
            if (overlay.refreshView() == 0) {
                this.isWalkable(overlay.tileX, overlay.tileY);
                return this.clearColor;
            }
        }

        // The parent runs only when no overlay took the input.
        int result = super.tick();
        // Only these two results from the parent, combined with a double tap, trigger a camera
        // jump. Any other result is passed through unchanged.
        if ((result == 16777215 || result == 16777214) && GestureTracker.isDoubleTap()) {
            // The gesture start point is used, so the tap position decides the target even if the
            // finger moved.
            int mapX = this.toMapX((int)GestureTracker.getStartPoint().x);
            int mapY = this.toMapY((int)GestureTracker.getStartPoint().y);
            // Inverse isometric projection back to tile coordinates
            if (this.isWalkable(GameUtils.roundToNearestInt((mapX * COS_NEG_PI4 - mapY * 2.0D * SIN_NEG_PI4) / this.scale), GameUtils.roundToNearestInt((mapY * 2.0D * COS_NEG_PI4 + mapX * SIN_NEG_PI4) / this.scale))) {
                return this.clearColor;
            }
        }

        return result;
    }
/**
 * Releases all sprites and overlays.
 */
    @Override
    public final void dispose() {
        // The lists are nulled below, so any later call that touches sprites or overlays needs
        // init to run again first.
        this.flaggedCount = 0;

        for (int i = 0; i < this.sprites.size(); ++i) {
            // Overlays are in the sprite list too, so this loop reaches them as well before both
            // lists are cleared.
            this.getSprite(i).update();
        }

        this.sprites.clear();
        this.overlays.clear();
        this.sprites = null;
        this.overlays = null;
        this.viewport = null;
        super.dispose();
    }
/**
 * Adds the sprite(s) for a map object of the given type.
 */
    public final void addMapObject(int objectId, int tileX, int tileY, int width, int height, int rotation) {
        // An object id with no case keeps spriteId -1 but still adds a kind-15 sprite below. Id
        // 326 adds nothing.
        int spriteId = -1;
        switch(objectId) {
            case 325:
                spriteId = 1531;
                break;
            case 326:
                return;
            case 327:
                spriteId = 1532;
                break;
            case 328:
                spriteId = 1533;
                break;
            case 329:
                spriteId = 1534;
                break;
            // Id 330 adds two flagged pieces: a 2-tile-deep start and a 3-tile-deep end placed at
            // the far end of the object.
            case 330: {
                BaseElement start = new BaseElement();
                start.setFlag(1);
                start.kind = 15;
                start.spriteId = 1538;
                // A rotation of exactly 90 sets flag 2, which mirrors the frame in update. It also
                // turns the pieces to lie along y, using the full width.
                if (rotation == 90) {
                    start.setFlag(2);
                    start.tileX = tileX;
                    start.tileY = tileY;
                    start.tileW = width;
                    start.tileH = 2;
                } else {
                    start.tileX = tileX;
                    start.tileY = tileY;
                    start.tileW = 2;
                    start.tileH = height;
                }

                this.addSprite(start);
                BaseElement end = new BaseElement();
                end.setFlag(1);
                end.kind = 15;
                end.spriteId = 1539;
                int depth = 3;
                if (rotation == 90) {
                    end.setFlag(2);
                    end.tileX = tileX;
                    // Trace with tileY 5, height 10 and depth 3: the end piece starts at tile 13
                    // and is 3 tiles tall.
                    end.tileY = tileY + height - depth + 1;
                    end.tileW = width;
                    end.tileH = depth;
                } else {
                    end.tileX = tileX + width - depth + 1;
                    end.tileY = tileY;
                    end.tileW = depth;
                    end.tileH = height;
                }

                this.addSprite(end);
                return;
            }
            case 331:
                spriteId = 1530;
                break;
            default:
                break;
        }

        BaseElement sprite = new BaseElement();
        sprite.setFlag(1);
        sprite.kind = 15;
        sprite.spriteId = spriteId;
        if (rotation == 90) {
            sprite.setFlag(2);
        }

        // Single-sprite objects cover the whole given rectangle with no offset.
        sprite.tileX = tileX + 0;
        sprite.tileY = tileY + 0;
        sprite.tileW = width;
        sprite.tileH = height;
        this.addSprite(sprite);

    }
/**
 * Draws the background, all sprites, the camera marker and the drag marker.
 */
    @Override
    public final void update() {
        // The background is stretched to the view with 16.16 fixed-point factors. A 480-pixel view
        // over a 240-pixel image gives 2 << 16 = 131072.
        int backgroundWidth = Draw.getImageWidth(1520) << 16;
        int backgroundHeight = Draw.getImageHeight(1520) << 16;
        int viewWidthFixed = this.getWidth() << 16;
        int viewHeightFixed = this.getHeight() << 16;
        int scaleX = FixedPoint.fixedDiv(viewWidthFixed, backgroundWidth);
        int scaleY = FixedPoint.fixedDiv(viewHeightFixed, backgroundHeight);
        Draw.drawImageScaled(1520, this.getAbsoluteX(), this.getAbsoluteY(), scaleX, scaleY);

        // The list is already sorted, so painting in index order layers the sprites correctly
        // without a separate sort per frame.
        for (int i = 0; i < this.sprites.size(); ++i) {
            BaseElement sprite = (BaseElement)this.sprites.get(i);
            switch(sprite.kind) {
                case 0:
                    // Most sprite kinds anchor at the projected far corner. Kinds 2 and 16 use the
                    // near corner instead.
                    drawIfVisibleSimple(1518, this.spriteRight(sprite), this.spriteBottom(sprite));
                    break;
                case 1:
                case 7:
                case 8:
                case 9:
                case 10:
                case 13:
                case 17:
                    drawIfVisibleSimple(sprite.spriteId, this.spriteRight(sprite), this.spriteBottom(sprite));
                    break;
                case 2:
                    drawIfVisible(sprite.spriteId, this.spriteLeft(sprite), this.spriteTop(sprite), sprite.hasFlag(2));
                    break;
                case 3:
                case 4: {
                    // Outline of the area
                    int color = palette[sprite.kind];
                    int tileX = sprite.tileX;
                    int tileY = sprite.tileY;
                    int tileW = sprite.tileW;
                    int tileH = sprite.tileH;
                    int x0 = this.screenX(tileX, tileY);
                    int y0 = this.screenY(tileX, tileY) + 1;
                    int x1 = this.screenX(tileX + tileW, tileY) - 1;
                    int y1 = this.screenY(tileX + tileW, tileY);
                    int x2 = this.screenX(tileX + tileW, tileY + tileH);
                    int y2 = this.screenY(tileX + tileW, tileY + tileH) - 1;
                    int x3 = this.screenX(tileX, tileY + tileH) + 1;
                    int y3 = this.screenY(tileX, tileY + tileH);
                    Canvas2.setColor(color);
                    Canvas2.drawLine(x0, y0, x1, y1);
                    Canvas2.drawLine(x1, y1, x2, y2);
                    Canvas2.drawLine(x2, y2, x3, y3);
                    Canvas2.drawLine(x3, y3, x0, y0);
                    break;
                }
                case 5:
                    // Kind 5 marks a territory's extent. It is added to the list but draws
                    // nothing.
                    break;
                case 6:
                    drawIfVisibleSimple(1537, this.spriteRight(sprite), this.spriteBottom(sprite));
                    break;
                case 11:
                    drawIfVisibleSimple(1536, this.spriteRight(sprite), this.spriteBottom(sprite));
                    // The same frame is drawn a second time, mirrored, at the same anchor.
                    drawIfVisible(1536, this.spriteRight(sprite), this.spriteBottom(sprite), true);
                    break;
                case 12:
                    drawIfVisibleSimple(1521, this.spriteRight(sprite), this.spriteBottom(sprite));
                    break;
                case 14:
                    drawIfVisible(1523, this.spriteRight(sprite), this.spriteBottom(sprite), sprite.hasFlag(2));
                    break;
                case 15:
                    drawIfVisible(sprite.spriteId, this.spriteRight(sprite), this.spriteBottom(sprite), sprite.hasFlag(2));
                    break;
                case 16:
                    ((SpriteHolder)sprite).moveView(this.spriteLeft(sprite), this.spriteTop(sprite));
                    break;
                default: {
                    // Filled area as two triangles
                    int color = palette[sprite.kind];
                    int tileX = sprite.tileX;
                    int tileY = sprite.tileY;
                    int tileW = sprite.tileW;
                    int tileH = sprite.tileH;
                    int x0 = this.screenX(tileX, tileY);
                    int y0 = this.screenY(tileX, tileY);
                    int x1 = this.screenX(tileX + tileW, tileY);
                    int y1 = this.screenY(tileX + tileW, tileY);
                    int x2 = this.screenX(tileX + tileW, tileY + tileH);
                    int y2 = this.screenY(tileX + tileW, tileY + tileH);
                    int x3 = this.screenX(tileX, tileY + tileH);
                    int y3 = this.screenY(tileX, tileY + tileH);
                    Canvas2.setColor(color);
                    Canvas2.fillTriangle(x0, y0, x1, y1, x2, y2);
                    Canvas2.fillTriangle(x0, y0, x3, y3, x2, y2);
                }
            }
        }

        // World to tile uses 32 units per tile with y negated, the reverse of isWalkable.
        int markerTileX = (int)StateInGame.engine.getView().x / 32;
        int markerTileY = (int)(-StateInGame.engine.getView().y) / 32;
        int markerX = this.screenX(markerTileX, markerTileY);
        int markerY = this.screenY(markerTileX, markerTileY);
        // The elapsed time modulo 1000 ms covers half a sine period, so pulse rises from 0 to 1
        // and back each second. At 0 ms the ring is fully opaque with no bounce. At 500 ms it is
        // fully transparent and the marker is raised by markerBounce >> 2.
        float pulse = (float)Math.sin((double)((float)(FrameClock.getElapsed() % 1000L) / 1000.0F * 3.141592653589793));
        int bounce = (int)((float)(Dimens.markerBounce >> 2) * pulse);
        Draw.drawImage(1514, markerX, markerY, false, 0, 255 - (int)(pulse * 255.0F));
        Draw.drawImage(1513, markerX, markerY - bounce);
        if (this.sessionState == 1) {
            Vector2 touch = GestureTracker.getCurrentPoint();
            // The drag marker follows the current finger point at twice size (131072 is 2 << 16),
            // shifted down by half of touchOffset.
            Draw.drawImageScaled(1514, (int)touch.x, (int)touch.y + (Dimens.touchOffset >> 1), 131072);
        }

        // The parent is drawn last, after the map content.
        super.update();
    }
/**
 * Returns twice the inherited scrollbar width.
 */
    @Override
    public final int getScrollbarWidth() {
        return super.getScrollbarWidth() << 1;
    }
/**
 * Adds a marker sprite at the given tile.
 */
    public final void addMarker(int tileX, int tileY) {
        BaseElement marker = new BaseElement();
        marker.tileX = tileX;
        marker.tileY = tileY;
        marker.tileW = 1;
        marker.tileH = 1;
        marker.setFlag(1);
        marker.kind = 13;
        // Flag 1 keeps the marker through isOutOfBoundsX. It sorts among the other layer-0
        // elements by its vertical center.
        marker.spriteId = 1540;
        this.addSprite(marker);
    }
/**
 * Initializes the sprite lists, the viewport and the projection scale.
 */
    public final void init() {
        // A zero extent makes getClipRect below give 200-by-200 bounds and offsets of -100.
        // centerOn depends on those offsets, so it must come after getClipRect.
        this.viewHeight = 0;
        this.viewWidth = 0;
        this.flaggedCount = 0;
        // One tile step projects to Dimens.textScale * 8 pixels in x and half that in y. With
        // Dimens.textScale 1, isoX(1, 0) is 8 and isoY(1, 0) is 4.
        this.scale = (double)Dimens.textScale * 8.0D / COS_PI4;
        this.sprites = new ObjectList();
        this.overlays = new ObjectList();
        this.viewport = new Widget(0, 0, Canvas2.width, Canvas2.height);
        this.addChild(this.viewport, false);
        this.getClipRect();
        this.backgroundColor = 8421504;
        this.centerOn(0, 0);
    }
/**
 * Builds the static map: border ground tiles, walls, gate, fence and decorations.
 */
    public final void isOverflowX() {
        // The extent must be set before the loops, which step through it in 18-tile blocks: 12
        // columns from x -17 to 181.
        this.viewHeight = 180;
        this.viewWidth = 216;
        this.originX = -17;
        this.originY = -17;

        for (int x = this.originX; x < this.originX + this.viewWidth; x += 18) {
            int topY = this.originY;
            // bottomY is -17 + 180 - 18 = 145. The inner loop adds ground at 145 and at 127, and
            // the edge strip goes at 145 + 18 - 1 = 162.
            int bottomY = this.originY + this.viewHeight - 18;
            BaseElement top = new BaseElement();
            top.kind = 1;
            top.layer = 0;
            top.spriteId = 1630;
            top.setFlag(1);
            top.tileX = x;
            top.tileY = topY;
            top.tileW = 18;
            top.tileH = 18;
            this.addSprite(top);

            for (int row = 0; row < 2; ++row) {
                BaseElement bottom = new BaseElement();
                bottom.kind = 1;
                bottom.layer = 0;
                bottom.spriteId = 1630;
                bottom.setFlag(1);
                bottom.tileX = x;
                bottom.tileY = bottomY - row * 18;
                bottom.tileW = 18;
                bottom.tileH = 18;
                this.addSprite(bottom);
            }

            BaseElement edge = new BaseElement();
            edge.kind = 14;
            edge.layer = 2;
            edge.setFlag(1);
            edge.tileX = x;
            edge.tileY = bottomY + 18 - 1;
            edge.tileW = 18;
            edge.tileH = 1;
            this.addSprite(edge);
        }

        // The middle rows are y = 1, 19, ... 127, with a block at left x -17 and another at right
        // x -17 + 216 - 18 = 181.
        for (int y = this.originY + 18; y < this.originY + this.viewHeight - 18; y += 18) {
            int leftX = this.originX;
            int rightX = leftX + this.viewWidth - 18;
            BaseElement side = new BaseElement();
            side.kind = 1;
            side.layer = 0;
            side.spriteId = 1630;
            side.setFlag(1);
            side.tileX = leftX;
            side.tileY = y;
            side.tileW = 18;
            side.tileH = 18;
            this.addSprite(side);
            side = new BaseElement();
            side.kind = 1;
            side.layer = 0;
            side.spriteId = 1630;
            side.setFlag(1);
            side.tileX = rightX;
            side.tileY = y;
            side.tileW = 18;
            side.tileH = 18;
            this.addSprite(side);
        }

        // The right edge strip is one tile wide at x 198 and is mirrored through flag 2. It takes
        // 10 pieces from y -17 to 145.
        for (int y = this.originY; y < this.originY + this.viewHeight; y += 18) {
            BaseElement edge = new BaseElement();
            edge.kind = 14;
            edge.layer = 2;
            edge.setFlag(1);
            edge.tileX = this.originX + this.viewWidth - 1;
            edge.tileY = y;
            edge.tileW = 1;
            edge.tileH = 18;
            edge.setFlag(2);
            this.addSprite(edge);
        }

        // Gate posts and corners at tiles 87 and 96 frame the opening in the bottom wall. The gate
        // fills tiles 89 to 94 on layer 256, and the single tiles at 88 and 95 close the gaps
        // beside it.
        this.addTileSprite(3, 1, 87, 145);
        this.addTileSprite(0, 3, 87, 146);
        this.addTileSprite(2, 3, 87, 147);
        this.addTileSprite(0, 2, 87, 147);
        this.addTileSprite(0, 2, 88, 147);
        this.addTileSprite(3, 0, 96, 145);
        this.addTileSprite(0, 1, 96, 146);
        this.addTileSprite(2, 2, 96, 147);
        this.addTileSprite(0, 2, 95, 147);
        BaseElement gate = new BaseElement();
        gate.kind = 13;
        gate.layer = 256;
        gate.spriteId = 1522;
        gate.setFlag(1);
        gate.tileX = 89;
        gate.tileY = 146;
        gate.tileW = 6;
        gate.tileH = 1;
        this.addSprite(gate);
        this.addTileSprite(2, 0, 1, 1);
        // The four corners are at (1, 1), (181, 1), (1, 145) and (181, 145). The bottom wall is
        // split into runs 1 to 87 and 97 to 180 to leave room for the gate.
        this.drawTileRun(0, 1, 1, 180);
        this.addTileSprite(2, 1, 181, 1);
        this.drawTileRun(1, 181, 1, 144);
        this.addTileSprite(2, 3, 1, 145);
        this.drawTileRun(3, 1, 1, 144);
        this.addTileSprite(2, 2, 181, 145);
        this.drawTileRun(2, 1, 145, 87);
        this.drawTileRun(2, 97, 145, 84);

        // 27 fence pieces, each 8 tiles wide, span the 216-tile extent along row mapHeight - 1.
        for (int x = this.originX; x < this.originX + this.viewWidth; x += 8) {
            int fenceY = GameMap.mapHeight - 1;
            BaseElement fence = new BaseElement();
            fence.kind = 12;
            fence.layer = 1;
            fence.setFlag(1);
            fence.tileX = x;
            fence.tileY = fenceY;
            fence.tileW = 8;
            fence.tileH = 4;
            this.addSprite(fence);
        }

        for (int i = 0; i < GameMap.decorations.size(); ++i) {
            MultiTileSprite decoration = (MultiTileSprite)GameMap.decorations.get(i);
            int size = 8;
            BaseElement element = new BaseElement();
            // Type 662 sets kind 6 and an 8-tile size, then falls through into the shared
            // placement. Other types skip those settings and keep whatever kind and tile size a
            // new BaseElement starts with.
            switch(decoration.owner.typeId) {
                case 662:
                    element.kind = 6;
                    element.tileW = size;
                    element.tileH = size;
                default:
                    // The decoration sits so that its far corner is the root tile: the root minus
                    // 8 in both axes.
                    element.tileX = decoration.getRootTileX() - size;
                    element.tileY = decoration.getRootTileY() - size;
                    element.setFlag(1);
                    this.addSprite(element);
            }
        }

    }
/**
 * Builds the dynamic map content: territories, ride slots, buildings and their overlays.
 */
    public final void isOverflowY() {
        // Resets the drag state so no drag marker is left over from before the rebuild.
        this.sessionState = 0;

        for (int slot = 0; slot < GameMap.themeSlots.length; ++slot) {
            BaseElement slotSprite = new BaseElement();
            slotSprite.tileW = GameMap.themeSlots[slot].getSizeX();
            slotSprite.tileH = GameMap.themeSlots[slot].getSizeY();
            slotSprite.tileX = GameMap.themeSlots[slot].getGridX();
            slotSprite.tileY = GameMap.themeSlots[slot].getGridY();
            // Slot 0 always gets its own kind-9 sprite, moved one tile up and left. Other slots
            // get an outline only when they are not available.
            if (slot == 0) {
                slotSprite.kind = 9;
                slotSprite.spriteId = 1524;
                --slotSprite.tileX;
                --slotSprite.tileY;
                this.addSprite(slotSprite);
            } else if (!GameMap.themeSlots[slot].isAvailable()) {
                slotSprite.kind = 3;
                slotSprite.spriteId = 1515;
                this.addSprite(slotSprite);
            }

            BaseElement area = new BaseElement();
            // The territory bounds are truncated to ints. The area element is kind 5, which update
            // skips, but it still takes part in sorting.
            area.tileW = (int)(GameMap.themeSlots[slot].maxX - GameMap.themeSlots[slot].minX);
            area.tileH = (int)(GameMap.themeSlots[slot].maxY - GameMap.themeSlots[slot].minY);
            area.tileX = (int)GameMap.themeSlots[slot].minX;
            area.tileY = (int)GameMap.themeSlots[slot].minY;
            area.kind = 5;
            this.addSprite(area);
            TerritoryBuilding building = (TerritoryBuilding)GameMap.themeSlots[slot].getOwner();

            for (int row = 0; row < 2; ++row) {
                for (int col = 0; col < 2; ++col) {
                    BaseElement ground = new BaseElement();
                    // Each quarter takes half the area rounded down. A 9-tile-wide area gets
                    // 4-tile quarters covering only 8 tiles.
                    ground.tileW = area.tileW >> 1;
                    ground.tileH = area.tileH >> 1;
                    ground.tileX = area.tileX + ground.tileW * col;
                    ground.tileY = area.tileY + ground.tileH * row;
                    ground.kind = 1;
                    ground.layer = 0;
                    if (building != null) {
                        // The territory's theme supplies the ground frame through its size field.
                        // Territories without an owner building use the default ground frame.
                        ground.spriteId = building.getTheme().size;
                    } else {
                        ground.spriteId = 1630;
                    }

                    this.addSprite(ground);
                }
            }

            if (!GameMap.themeSlots[slot].isActive()) {
                BaseElement lock = new BaseElement();
                lock.kind = 11;
                // Layer 257 sorts after the walls on 256, so the lock shading is drawn over
                // everything else.
                lock.layer = 257;
                lock.tileW = area.tileW;
                lock.tileH = area.tileH;
                lock.tileX = area.tileX;
                lock.tileY = area.tileY;
                this.addSprite(lock);
            }
        }

        for (int slot = 0; slot < GameMap.rideSlots.length; ++slot) {
            if (!GameMap.rideSlots[slot].isIdle()) {
                BaseElement slotSprite = new BaseElement();
                slotSprite.tileW = GameMap.rideSlots[slot].getSizeX();
                slotSprite.tileH = GameMap.rideSlots[slot].getSizeY();
                slotSprite.tileX = GameMap.rideSlots[slot].getGridX();
                slotSprite.tileY = GameMap.rideSlots[slot].getGridY();
                slotSprite.kind = 4;
                // The frame is chosen by width only, and kind 4 draws a palette outline, so
                // spriteId does not change what this view shows for these sprites.
                switch(slotSprite.tileW) {
                    case 4:
                        slotSprite.spriteId = 1515;
                        break;
                    case 6:
                        slotSprite.spriteId = 1516;
                        break;
                    case 16:
                        slotSprite.spriteId = 1517;
                }

                this.addSprite(slotSprite);
            }
        }

        for (int i = 0; i < StateInGame.getRideCount(); ++i) {
            Ride ride = StateInGame.getRide(i);
            BaseElement element = new BaseElement();
            element.kind = 7;
            element.spriteId = ride.config.iconId;
            element.tileW = (int)ride.getBounds().x;
            element.tileH = (int)ride.getBounds().y;
            // The root tile is the far corner, so the rectangle starts w - 1 tiles before it. A
            // root of 50 with width 4 covers tiles 47 to 50.
            element.tileX = ride.getRootTileX() - element.tileW + 1;
            element.tileY = ride.getRootTileY() - element.tileH + 1;
            this.addSprite(element);
        }

        for (int i = 0; i < StateInGame.getShopCount(); ++i) {
            Shop shop = StateInGame.getShop(i);
            BaseElement element = new BaseElement();
            element.kind = 8;
            element.spriteId = shop.config.iconId;
            element.tileW = (int)shop.getBounds().x;
            element.tileH = (int)shop.getBounds().y;
            element.tileX = shop.getRootTileX() - element.tileW + 1;
            element.tileY = shop.getRootTileY() - element.tileH + 1;
            this.addSprite(element);
        }

        for (int i = 0; i < StateInGame.getPersonCount(); ++i) {
            StaffBuilding person = StateInGame.getPerson(i);
            BaseElement element = new BaseElement();
            element.kind = 17;
            element.spriteId = person.config.iconId;
            element.tileW = (int)person.getBounds().x;
            element.tileH = (int)person.getBounds().y;
            element.tileX = person.getRootTileX() - element.tileW + 1;
            element.tileY = person.getRootTileY() - element.tileH + 1;
            this.addSprite(element);
        }

        for (int i = 0; i < StateInGame.getSceneryCount(); ++i) {
            TerritoryBuilding scenery = StateInGame.getScenery(i);
            BaseElement element = new BaseElement();
            element.kind = 10;
            element.spriteId = scenery.getTheme().iconId;
            element.tileW = (int)scenery.getBounds().x;
            element.tileH = (int)scenery.getBounds().y;
            element.tileX = scenery.getRootTileX() - element.tileW + 1;
            element.tileY = scenery.getRootTileY() - element.tileH + 1;
            this.addSprite(element);
        }

        for (int i = 0; i < StateInGame.getRideCount(); ++i) {
            Ride ride = StateInGame.getRide(i);
            // The slot found by queuePos supplies the size used to center the overlay on the ride.
            Obstacle slot = GameMap.findRideSlotById(ride.queuePos);
            SpriteHolder overlay = new SpriteHolder(ride);
            overlay.kind = 16;
            // Overlays are one tile, placed mid-footprint: a 6-by-6 slot puts it 3 tiles in from
            // the ride's tile in each axis.
            overlay.tileX = ride.tileX + (slot.getSizeX() >> 1);
            overlay.tileY = ride.tileY + (slot.getSizeY() >> 1);
            overlay.tileW = 1;
            overlay.tileH = 1;
            this.insertOverlay(overlay);
        }

        for (int i = 0; i < StateInGame.getShopCount(); ++i) {
            Shop shop = StateInGame.getShop(i);
            Obstacle slot = GameMap.findRideSlotById(shop.queuePos);
            SpriteHolder overlay = new SpriteHolder(shop);
            overlay.kind = 16;
            overlay.tileX = shop.tileX + (slot.getSizeX() >> 1);
            overlay.tileY = shop.tileY + (slot.getSizeY() >> 1);
            overlay.tileW = 1;
            overlay.tileH = 1;
            this.insertOverlay(overlay);
        }

        for (int i = 0; i < StateInGame.getStaffCount(); ++i) {
            TrashBuilding staff = StateInGame.getStaff(i);
            SpriteHolder overlay = new SpriteHolder(staff);
            overlay.kind = 16;
            // Staff and person overlays sit on the object's own tile, with no centering.
            overlay.tileX = staff.tileX;
            overlay.tileY = staff.tileY;
            overlay.tileW = 1;
            overlay.tileH = 1;
            this.insertOverlay(overlay);
        }

        for (int i = 0; i < StateInGame.getPersonCount(); ++i) {
            StaffBuilding person = StateInGame.getPerson(i);
            SpriteHolder overlay = new SpriteHolder(person);
            overlay.kind = 16;
            overlay.tileX = person.tileX;
            overlay.tileY = person.tileY;
            overlay.tileW = 1;
            overlay.tileH = 1;
            this.insertOverlay(overlay);
        }

        // The extent set by isOverflowX is reapplied before centering, so the offsets centerOn
        // uses are current. The camera's tile comes from the same 32-units rule with y negated.
        this.getClipRect();
        float cameraX = StateInGame.engine.getView().x;
        float cameraY = StateInGame.engine.getView().y;
        this.centerOn((int)cameraX / 32, (int)(-cameraY) / 32);
    }
/**
 * Keeps only the flagged (static) sprites, releasing the rest, and clears the overlays.
 */
    public final void isOutOfBoundsX() {
        // Only elements with flag 1 survive. That covers the border, walls, fence and markers,
        // while the per-session content from isOverflowY is dropped so it can be rebuilt.
        ObjectList kept = new ObjectList(this.flaggedCount);

        for (int i = 0; i < this.sprites.size(); ++i) {
            if (this.getSprite(i).hasFlag(1)) {
                kept.add(this.getSprite(i));
            } else {
                // Each dropped element's update() is called before the list is replaced, in the
                // same way as dispose.
                this.getSprite(i).update();
            }
        }

        this.sprites.clear();
        // Overlays are cleared outright because they are only useful with the session content they
        // track.
        this.overlays.clear();
        this.sprites = kept;
        Draw.configure(1513, 215);
    }

}
