package dk.torlatro.input;

import android.view.MotionEvent;

import dk.torlatro.android.PMOS;
import dk.torlatro.android.PMVersionWrap;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.ui.Notification;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.skeleton.Main;

/**
 * Maps touch events to gameplay by hit-testing the current region list
 * against registered touch slots.
 *
 * <p>The region list is a flat int array where each region occupies 7
 * consecutive ints:
 * <ol>
 *   <li>Region type in the low nibble (see {@link #REGION_BUTTON},
 *       {@link #REGION_JOYSTICK}, {@link #REGION_OVERLAY}, {@link #REGION_SPECIAL},
 *       {@link #REGION_COMPOSITE}); composite regions keep command nibbles above it</li>
 *   <li>x — left edge of hit area</li>
 *   <li>y — top edge of hit area</li>
 *   <li>w — width of hit area</li>
 *   <li>h — height of hit area</li>
 *   <li>mask/id — either a {@link KeyState} key mask or a callback id
 *       passed to {@link Main} (overlay)</li>
 * </ol>
 *
 * <p>{@link #dispatch()} walks the touch slot snapshot and iterates the region
 * array to find overlapping hits. Buttons feed {@link KeyState}; joysticks track
 * their offset from the press point and map it to a 9-sector
 * {@link #directionFlags} bitmask; overlays call back into {@link Main} via
 * {@link Main#overlayTouchDown} / {@link Main#overlayTouchMove} / {@link Main#overlayTouchUp}.
 */
public final class TouchDispatcher {

    // Region type is stored in the low nibble of a region's first int
    private static final int REGION_TYPE_MASK = 0xf;
    /**
     * Removes the type nibble before composite commands are read; otherwise the type value 4 would
     * be read as the command for selector 0.
     */
    private static final int REGION_OVERRIDE_MASK = ~0xf;
    private static final int REGION_BUTTON = 0;
    private static final int REGION_JOYSTICK = 1;
    private static final int REGION_OVERLAY = 2;
    private static final int REGION_SPECIAL = 3;
    private static final int REGION_COMPOSITE = 4;

    public static int[] regions;
    /**
     * One row per region (ri / 7) and one column per touch slot. setRegions allocates 50 rows, so
     * a region list may hold at most 50 regions.
     */
    private static int[][] regionState;
    public static int regionSetId = -1;
    public static int apiLevel = PMOS.API_LEVEL;

    // Offset and scale applied to raw touch coordinates before hit-testing.
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static float scale = 1f;

    // Key flags for the 3x3 joystick grid, indexed row by row from the top:
    // 0=up-left, 1=up, 2=up-right, 3=left, 4=centre (none), 5=right,
    // 6=down-left, 7=down, 8=down-right.
    public static final int[] directionFlags = {128, 32, 256, 8, 0, 16, 512, 64, 1024};

    /**
     * Pointer id used below API level 5, advanced after each up so consecutive gestures use
     * different ids.
     */
    private static int activeSlot = 0;

    // Clear all touch state
    public static synchronized void resetTouch() {
        TouchSlots.init();
    }

    // Apply a single touch event to every matching region.
    // type: TouchSlots.STATE_PRESS, STATE_MOVE, or STATE_RELEASE.
    //   TOUCH_ID: slot index passed to callbacks to distinguish
    // multi-touch fingers.
    private static void applyRegion(int mx, int my, int type, int TOUCH_ID) {
        // TOUCH_ID indexes the five regionState columns.
        if (TOUCH_ID < 0 || TOUCH_ID >= 5) return;

        // While the notification is running, presses and releases also act on key bit 1
        if (Notification.running) {
            if (type == TouchSlots.STATE_PRESS)
                KeyState.press(1);
            if (type == TouchSlots.STATE_RELEASE)
                KeyState.release(1);
        }

        // The notification handling above runs even when no regions are set.
        if (regions == null) return;
        if (type != TouchSlots.STATE_PRESS && type != TouchSlots.STATE_MOVE && type != TouchSlots.STATE_RELEASE) return;

        // Normalise screen coordinates to 16.16 fixed-point fractions of the canvas size
        mx = (mx << 16) / Canvas2.width;
        my = (my << 16) / Canvas2.height;

        // Walk the region array in stride-7 blocks
        for (int ri = 0; ri < regions.length; ri += 7) {
            switch (regions[ri + 0] & REGION_TYPE_MASK) {
                case REGION_BUTTON: {
                    int idx = ri / 7;
                    // Each finger tracks its own state, but all fingers share the key mask. One
                    // finger lifting or leaving therefore releases the key even while another
                    // still holds the button.
                    if (type != TouchSlots.STATE_RELEASE && hitTest(mx, my, ri)) {
                        if (regionState[idx][TOUCH_ID] == 0) {
                            KeyState.press(regions[ri + 5]);
                            regionState[idx][TOUCH_ID] = 1;
                        }
                    } else if (regionState[idx][TOUCH_ID] == 1) {
                        KeyState.release(regions[ri + 5]);
                        regionState[idx][TOUCH_ID] = 0;
                    }
                } break;
                case REGION_JOYSTICK: {
                    int idx = ri / 7;
                    if (hitTest(mx, my, ri)) {
                        int ex = FixedPoint.fixedDiv(mx - regions[ri + 1], regions[ri + 3]);
                        int ey = FixedPoint.fixedDiv(my - regions[ri + 2], regions[ri + 4]);
                        // The press point is packed with ex in the high 16 bits and ey in the low
                        // 16. A press that packs to 0 cannot be told from no press, so its moves
                        // are ignored.
                        if (type == TouchSlots.STATE_PRESS)
                            regionState[idx][TOUCH_ID] = ((ex & 0xffff) << 16) + (ey & 0xffff);
                        else if (type == TouchSlots.STATE_MOVE) {
                            if (regionState[idx][TOUCH_ID] != 0) {
                                int odx = ex - ((regionState[idx][TOUCH_ID] >> 16) & 0xffff);
                                int ody = ey - (regionState[idx][TOUCH_ID] & 0xffff);
                                int dir;
                                // Integer division makes offsets under 8192 in magnitude count as
                                // 0, a dead zone. Each axis is clamped to -1..1 and the index is
                                // (row + 1) * 3 + 1 + col. Example: odx = 9000, ody = 0 gives 5,
                                // right (16); odx = -20000, ody = -9000 gives 0, up-left (128).
                                // Mask bit 0x8000 negates both axes.
                                if ((regions[ri + 5] & 0x8000) > 0)
                                    dir = (Math.min(1, Math.max(-1, -ody / 8192)) + 1) * 3 + 1 + Math.min(1, Math.max(-1, -odx / 8192));
                                else
                                    dir = (Math.min(1, Math.max(-1, ody / 8192)) + 1) * 3 + 1 + Math.min(1, Math.max(-1, odx / 8192));
                                // Only directions present in the mask are pressed. Every other
                                // mask bit is released, and the whole mask when gfx is 0.
                                int gfx = directionFlags[dir] & regions[ri + 5];
                                if (gfx > 0)
                                    KeyState.press(gfx);
                                KeyState.release(gfx ^ regions[ri + 5]);
                            }
                        } else if (type == TouchSlots.STATE_RELEASE) {
                            // If the mask includes bit 1, a release within 8192 of the press point
                            // on both axes presses key 1. The release below in the same call still
                            // lets held show it for one frame.
                            if ((regions[ri + 5] & 1) > 0) {
                                int odx = ex - ((regionState[idx][TOUCH_ID] >> 16) & 0xffff);
                                int ody = ey - (regionState[idx][TOUCH_ID] & 0xffff);
                                if (Math.abs(odx) < 8192 && Math.abs(ody) < 8192)
                                    KeyState.press(1);
                            }
                            KeyState.release(regions[ri + 5]);
                            regionState[idx][TOUCH_ID] = 0;
                        }
                    } else {
                        // Leaving the stick region during a move or release drops its keys and
                        // clears its press point.
                        if ((type == TouchSlots.STATE_MOVE || type == TouchSlots.STATE_RELEASE) && regionState[idx][TOUCH_ID] != 0)
                            KeyState.release(regions[ri + 5]);
                        regionState[idx][TOUCH_ID] = 0;
                    }
                } break;
                case REGION_OVERLAY: {
                    int idx = ri / 7;
                    boolean isDown = hitTest(mx, my, ri);
                    // A finger outside that never started on this overlay is skipped; continue
                    // moves on to the next region.
                    if (!isDown && regionState[idx][TOUCH_ID] == 0) continue;
                    // Leaving the region while active counts as a release
                    int overlayType = type;
                    if (!isDown) overlayType = TouchSlots.STATE_RELEASE;
                    int ox = FixedPoint.fixedDiv(mx - regions[ri + 1], regions[ri + 3]);
                    int oy = FixedPoint.fixedDiv(my - regions[ri + 2], regions[ri + 4]);
                    int mi = regions[ri + 5];
                    // Callbacks start only with a press inside the region, so a finger sliding in
                    // from outside never activates it.
                    if (regionState[idx][TOUCH_ID] == 0) {
                        if (overlayType == TouchSlots.STATE_PRESS) {
                            Main.overlayTouchDown(mi, ox, oy, TOUCH_ID);
                            regionState[idx][TOUCH_ID] = 1;
                        }
                    } else if (overlayType == TouchSlots.STATE_MOVE) {
                        Main.overlayTouchMove(mi, ox, oy, TOUCH_ID);
                    } else if (overlayType == TouchSlots.STATE_RELEASE && regionState[idx][TOUCH_ID] == 1) {
                        Main.overlayTouchUp(mi, ox, oy, TOUCH_ID);
                        regionState[idx][TOUCH_ID] = 0;
                    }
                } break;
                case REGION_SPECIAL:
                    if (type == TouchSlots.STATE_PRESS && hitTest(mx, my, ri)) {
                        // Press and release in the same call leave a one-frame pulse through the
                        // KeyState latch.
                        KeyState.press(regions[ri + 5]);
                        KeyState.release(regions[ri + 5]);
                    }
                    break;
                case REGION_COMPOSITE:
                    int cmds = regions[ri + 0] & REGION_OVERRIDE_MASK;
                    boolean inside = hitTest(mx, my, ri);
                    int idx = ri / 7;
                    boolean active = (regionState[idx][TOUCH_ID] != 0);
                    // Selector values: 1 press inside while inactive, 2 move inside while active,
                    // 3 release while active, 4 move inside while inactive, 5 outside while
                    // active, 0 otherwise. The nibble for selector n sits at bits 4n to 4n+3.
                    int sel = TouchSlots.STATE_EMPTY;
                    if (active && type == TouchSlots.STATE_RELEASE)
                        sel = 3;
                    else if (!inside && active)
                        sel = 5;
                    else if (inside) {
                        if (active && type == TouchSlots.STATE_MOVE)
                            sel = 2;
                        else if (!active && type == TouchSlots.STATE_PRESS)
                            sel = 1;
                        else if (!active && type == TouchSlots.STATE_MOVE)
                            sel = 4;
                    }
                    // Pick the 4-bit command nibble for the selected transition
                    cmds = (cmds >> (sel * 4)) & 0xf;
                    // Command bits: 1 activate, 2 deactivate (checked after 1, so it wins), 4
                    // press mask, 8 release mask. Example: 0xA054 is a composite that activates
                    // and presses on a press inside, and deactivates and releases on release.
                    if (cmds != 0) {
                        if ((cmds & 1) > 0)
                            regionState[idx][TOUCH_ID] = 1;
                        if ((cmds & 2) > 0)
                            regionState[idx][TOUCH_ID] = 0;
                        if ((cmds & 4) > 0)
                            KeyState.press(regions[ri + 5]);
                        if ((cmds & 8) > 0)
                            KeyState.release(regions[ri + 5]);
                    }
                    break;
            }
        }
    }

    // Replace the active region list.
    public static void setRegions(int setId, int[] regions) {
        // Lazily allocate the 50x5 region state matrix on first use
        if (regionState == null)
            regionState = new int[50][5];

        // Passing the current set id again keeps the old array and states. States are cleared only
        // for a non-null list, and KeyState is not touched here.
        if (TouchDispatcher.regionSetId != setId) {
            TouchDispatcher.regions = regions;
            TouchDispatcher.regionSetId = setId;
            // Clear all sticky hold states when regions change
            if (TouchDispatcher.regions != null)
                for (int j = 0; j < 50; j++)
                    for (int i = 0; i < 5; i++)
                        regionState[j][i] = 0;
        }
    }

    // Android touch entry point — routes MotionEvent actions to the appropriate slot.
    public static synchronized void onTouchEvent(MotionEvent event) {
        // Below API level 5 only one pointer is reported, so the rotating activeSlot stands in for
        // its id.
        if (apiLevel < 5) {
            // API level < 5: single-touch only
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    TouchSlots.pressSlot(activeSlot, (int) (event.getX() * scale) - offsetX, (int) (event.getY() * scale) - offsetY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    TouchSlots.moveSlot(activeSlot, (int) (event.getX() * scale) - offsetX, (int) (event.getY() * scale) - offsetY);
                    break;
                case MotionEvent.ACTION_UP:
                    TouchSlots.releaseSlot(activeSlot, (int) (event.getX() * scale) - offsetX, (int) (event.getY() * scale) - offsetY);
                    // A new id keeps the next press from matching a slot still in RELEASE with the
                    // old id, which pressSlot would ignore.
                    activeSlot = (activeSlot + 1) % 5;
                    break;
            }
        } else {
            // API level >= 5: multi-touch through PMVersionWrap
            int action = event.getAction();
            int pointerIndex = PMVersionWrap.getPointerIndex(action);
            int pointerId = PMVersionWrap.getPointerId(event, pointerIndex);

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    TouchSlots.pressSlot(pointerId, (int) (PMVersionWrap.getPointerX(event, pointerIndex) * scale - offsetX), (int) (PMVersionWrap.getPointerY(event, pointerIndex) * scale - offsetY));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    TouchSlots.releaseSlot(pointerId, (int) (PMVersionWrap.getPointerX(event, pointerIndex) * scale - offsetX), (int) (PMVersionWrap.getPointerY(event, pointerIndex) * scale - offsetY));
                    break;
                // Cancel releases every pointer still in the event.
                case MotionEvent.ACTION_CANCEL:
                    for (int j = 0; j < PMVersionWrap.getPointerCount(event); j++)
                        TouchSlots.releaseSlot(PMVersionWrap.getPointerId(event, j), (int) (PMVersionWrap.getPointerX(event, j) * scale - offsetX), (int) (PMVersionWrap.getPointerY(event, j) * scale - offsetY));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // One MOVE action carries all pointers, so each one is updated.
                    for (int j = 0; j < PMVersionWrap.getPointerCount(event); j++)
                        TouchSlots.moveSlot(PMVersionWrap.getPointerId(event, j), (int) (PMVersionWrap.getPointerX(event, j) * scale - offsetX), (int) (PMVersionWrap.getPointerY(event, j) * scale - offsetY));
                    break;
            }
        }
    }

    // Point-in-rectangle check for region hit testing
    private static boolean hitTest(int px, int py, int idx) {
        int dx = px - regions[idx + 1];
        int dy = py - regions[idx + 2];
        // Edges are inclusive: dx == w or dy == h still counts as a hit.
        return !(dx < 0 || dy < 0 || dx > regions[idx + 3] || dy > regions[idx + 4]);
    }

    // Process all touch slots against the current region list.
    public static void dispatch() {
        // --- Release taps left in the previous snapshot before the slots advance ---
        for (int i = 0; i < 5; i++) {
            // A TAP in the old snapshot was pressed on the previous dispatch. Releasing it here,
            // before advance, gives regions one dispatch of press before the release.
            Pointer slot = TouchSlots.snapshot[i];
            switch (slot.state) {
                case TouchSlots.TAP:
                    applyRegion(slot.x, slot.y, TouchSlots.STATE_RELEASE, i);
                    break;
            }
        }
        // Must run between the loops: the first loop reads the old snapshot, the second the new
        // one.
        commitSlots();

        // --- Process press, move and release events from the snapshot ---
        for (int i = 0; i < 5; i++) {
            Pointer slot = TouchSlots.snapshot[i];
            switch (slot.state) {
                case TouchSlots.STATE_PRESS:
                // A TAP is dispatched as a press now and released at the start of the next
                // dispatch.
                case TouchSlots.TAP:
                    applyRegion(slot.x, slot.y, TouchSlots.STATE_PRESS, i);
                    break;
                case TouchSlots.STATE_MOVE:
                    // Only report moves that actually changed position
                    if (slot.dx == 0 && slot.dy == 0)
                        break;
                    applyRegion(slot.x, slot.y, TouchSlots.STATE_MOVE, i);
                    break;
                case TouchSlots.STATE_RELEASE:
                    applyRegion(slot.x, slot.y, TouchSlots.STATE_RELEASE, i);
                    break;
            }
        }
    }

    // Advance internal slot state machines (PRESS→MOVE, RELEASE/TAP→EMPTY).
    private static synchronized void commitSlots() {
        // Synchronized on the class like onTouchEvent, so copying slots never interleaves with an
        // incoming event.
        TouchSlots.advance();
    }

}
