/*
 * Shows a horizontal strip of Tile items scrolled by a 16.16 fixed-point position in item units,
 * with item n centered at n + 0.5. Each tick, update(boolean) reads GestureTracker. A touch inside
 * the widget starts a drag, and finger motion shifts scrollPos through positionOf and feeds an
 * eight-sample velocity average. On release the carousel either scrolls to a tapped item or lets
 * the velocity coast and then snap through nudge. Outside a drag, a sine-eased animation or the
 * coasting velocity moves scrollPos, and layoutItems then scales and places the tiles by their
 * distance from scrollPos and moves focus. drawBackground resets all state, and drawForeground
 * sets bounds and scales after item changes.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.util.FixedPoint;

public final class Carousel extends Widget{

	/**
	 * Computed in the static block as 6553, about 0.1 in 16.16. A coasting velocity whose
	 * magnitude falls to this value or below ends the motion.
	 */
	private static final int stopVelocity;
	/**
	 * 6553600 is 100.0 in 16.16. Each drag velocity sample is clamped to plus or minus this value
	 * before it enters the history.
	 */
	private static final int maxVelocity;
	/**
	 * 50.0 in 16.16, taken off the coasting speed in proportion to elapsed time; setDeceleration
	 * replaces it.
	 */
	private int deceleration = 3276800;
	/**
	 * 0.25 in 16.16 (16384). scrollToItem multiplies the distance to the target by this to get the
	 * animation length, so a move of two items takes 0.5.
	 */
	private int snapSpeed = (int) (0.25F * 65536.0F);
	private boolean enabled;
	private boolean boundsEnabled;
	private boolean dragEnabled;
	private boolean scaleItems;
	private boolean autoSnap;
	/**
	 * Pixel offset from the widget's left edge, added before the first item; init sets it to half
	 * the width.
	 */
	int centerOffset;
	private int focusedIndex;
	private int defaultColor;
	private int padding = 0;
	private int extraPadding = 0;
	private int dragDeltaY;
	private int dragDeltaX;
	/**
	 * Shared by all instances. The first constructor sets it to 14400 / Canvas2.width, for example
	 * 30 pixels at width 480, and a release counts as a tap only if the drag path stays shorter
	 * than this.
	 */
	private static int tapSlop;
	private ObjectList items;
	private int dragStartX;
	private int dragStartY;
	private int lastFocusedIndex;
	/**
	 * Sum of Main.rawDelta since the last tap that scrolled. A second tap on the same item before
	 * this reaches 500 does not scroll again.
	 */
	private int idleFrames;
	private boolean layoutDirty;
	private boolean dragging;
	/**
	 * Sum of Main.rawDelta while the current drag is touching; a release counts as a tap only
	 * while this is below 500.
	 */
	private int dragFrames;
	private int contentLength;
	public int pressedIndex;
	private int contentOffset;
	/**
	 * 16.16 position in item units: the integer part is the item index, and n + 0.5 is the center
	 * of item n.
	 */
	private int scrollPos;
	private int velocity;
	/**
	 * Ring buffer of the last eight per-tick drag speeds, indexed by historyIndex; velocity is
	 * their mean.
	 */
	private int[] velocityHistory;
	private int historyIndex;
	private int startPos;
	private int targetPos;
	/**
	 * Counts down from animDuration by Main.rawDelta / 1000 in 16.16 on each tick; zero means no
	 * animation is running.
	 */
	private int animTime;
	private int animDuration;
	/**
	 * Set by drawForeground to -1.0 and to the item count + 1.0. setScrollPos and scrollToItem
	 * clamp into this range while boundsEnabled is set.
	 */
	private int minPos;
	private int maxPos;
	private int scaleFactor;
	/**
	 * Defaults to 4.0 in 16.16. layoutItems shrinks a tile from maxScale to minScale over half
	 * this distance in items, and init sets scaleFactor to its reciprocal.
	 */
	private int spread;
	private int itemGap;
	/**
	 * Vertical placement used by layoutItems: 0 is top, 1 is centered and 2 is bottom; any other
	 * value leaves localY unchanged.
	 */
	private int alignment;

	/**
	 * With scaleItems set, maxScale is the largest scale that fits the tile inside the widget and
	 * minScale is that value times scaleFactor (a quarter by default); otherwise both are 1.0.
	 * layoutItems interpolates between the two, so this must run again after the widget or item
	 * sizes change.
	 */
	private void updateScales() {
		for (int n = 0; n < items.size(); ++n) {
			Tile item = this.getTile(n);
			if (this.scaleItems) {
				item.maxScale = fitScale(item.getWidth(), item.getHeight(),
						this.getWidth(), this.getHeight());
				item.minScale = FixedPoint.fixedMul(this.scaleFactor,
						item.maxScale);
				continue;
			}
			item.minScale = 65536;
			item.maxScale = 65536;
		}
	}

	private int getContentStart() {
		return this.contentOffset + this.centerOffset + this.itemGap;
	}

	/**
	 * Returns the smaller of the width and height ratios in 16.16 so the item fits both ways. For
	 * example, an item of 200 by 100 in a 400 by 400 area gives 2.0 from the width and 4.0 from
	 * the height, so the result is 2.0.
	 */
	public static int fitScale(int itemWidth, int itemHeight, int areaWidth,
			int areaHeight) {
		int widthBased = FixedPoint
				.fixedDiv(areaWidth * 65536, itemWidth * 65536);
		int heightBased = FixedPoint.fixedDiv(areaHeight * 65536,
				itemHeight * 65536);
		return (widthBased < heightBased) ? widthBased : heightBased;
	}

	/**
	 * Always places the widget at x 0, sets the shared tapSlop, and passes autoSnap on to init as
	 * the item gap, with default color 16777215.
	 */
	public Carousel(int n, int n2, int absoluteY, int width, int height,
			int autoSnap) {
		super(0, absoluteY, width, height);
		Carousel.tapSlop = 14400 / Canvas2.width;
		this.init(16777215, autoSnap);
	}

	/**
	 * The item gap passed to init is itemGap / 8, so 40 becomes 5.
	 */
	public Carousel(int defaultColor, int n2, int x, int y, int width,
			int height, int itemGap, int n7) {
		super(x, y, width, height);
		this.init(defaultColor, itemGap / 8);
	}

	// Snaps to the nearest item, biased by the current scroll direction.
	private void nudge(int velocity, final boolean b) {
		boolean snap = true;
		// Skips snapping only when autoSnap is on, the focused item is fully inside the widget,
		// and neither the first nor the last item is fully inside; in every other case a target
		// item is chosen.
		if (!this.autoSnap || !this.isFocusedPinned()
				|| this.items.size() > 0
				&& (this.isPinnedItem(0) || this.isPinnedItem(this.items
						.size() - 1))) {
			int n;
			// Without velocity, the item under scrollPos is taken. Otherwise 0.45 items are added
			// in the direction of motion before truncating: at 2.7, a positive velocity gives 3.15
			// and item 3, and a negative one gives 2.25 and item 2.
			if (velocity == 0) {
				n = GameUtils.clampInt(scrollPos >> 16, 0, this.items.size() - 1);
			} else {
				final int n2 = (int) ((0.45f) * 65536.0f);
				n = GameUtils.clampInt(
						((velocity < 0) ? (-n2 + scrollPos) : (n2 + scrollPos)) >> 16,
						0, this.items.size() - 1);
			}
			// With snap false, scrollToItem returns without moving when the chosen item is already
			// fully visible. That happens for a middle item when the first item is not fully shown
			// and the focused item is fully shown under autoSnap.
			final boolean b3 = n == 0 || n == this.items.size() - 1;
			if (this.items.size() > 0) {
				if (!b3 && !this.isPinnedItem(0) && this.isFocusedPinned() && this.autoSnap) {
					snap = false;
				}
			} else {
				snap = b3;
			}
			this.scrollToItem(n, snap, false);
		}
	}

	/**
	 * Shared setup for both constructors. drawBackground runs first, creating the item list and
	 * zeroing scroll state before bounds are enabled. The defaults are a spread of 4.0, a minimum
	 * scale of a quarter, centered alignment and a center offset of half the width.
	 */
	private void init(final int defaultColor, final int itemGap) {
		this.drawBackground();
		this.defaultColor = defaultColor;
		this.enabled = true;
		this.boundsEnabled = true;
		this.dragEnabled = true;
		this.itemGap = itemGap;
		this.autoSnap = true;
		this.spread = 262144;
		this.scaleFactor = FixedPoint.fixedDiv(65536, this.spread);
		this.scaleItems = true;
		this.velocityHistory = new int[8];
		this.centerOffset = this.getWidth() >> 1;
		this.alignment = 1;
	}

	/**
	 * True when the tile's left edge and its scaled right edge both lie between 0 and the widget
	 * width, so the whole tile is shown.
	 */
	private boolean isPinnedItem(final int n) {
		final Tile tile = this.getTile(n);
		return tile.getLeft() >= 0
				&& tile.getLeft() + tile.getScaledWidth() <= this
						.getWidth();
	}

	/**
	 * Returns the index of the first tile whose scaled rectangle holds the absolute point. Returns
	 * -1 when the point is outside the widget's vertical band or on no tile; where tiles overlap,
	 * the lower index wins.
	 */
	private int hitTest2(final int n, final int n2) {
		if (n2 < this.getAbsoluteY()
				|| n2 >= this.getAbsoluteY() + this.getHeight()) {
			return -1;
		}
		for (int i = 0; i < this.items.size(); ++i) {
			final Tile tile = this.getTile(i);
			final int itemX = this.getItemX(i);
			final int itemY = this.getTile(i).getAbsoluteY();
			if (n >= itemX && n < itemX + tile.scaledWidth && n2 >= itemY
					&& n2 < tile.scaledHeight + itemY) {
				return i;
			}
		}
		return -1;
	}

	// Converts a screen x coordinate into a 16.16 fixed-point item position.
	private int positionOf(final int n) {
		int itemWidth = 0;
		// Each item owns a slot that starts at its left edge minus itemGap and is as wide as its
		// scaled width plus a gap on each side. The result is the slot index plus the fraction of
		// the way across that slot.
		int n2 = getItemX(0) - itemGap;
		int n3 = getItemWidth(0) + itemGap * 2;
		// Left of the first slot the fraction is negative: 40 pixels before an 80-pixel slot gives
		// -0.5.
		if (n < n2) {
			return FixedPoint.fixedDiv((n - n2) * 65536, n3 * 65536);
		}
		for (int index = 0; index < items.size(); ++index) {
			itemWidth = getItemX(index);
			n2 = itemWidth - itemGap;
			n3 = getItemWidth(index) + itemGap * 2;
			// For example, a slot starting at 100 with width 80 maps x 140 to index + 0.5.
			if (n >= n2 && n < n2 + n3) {
				return index * 65536 + FixedPoint.fixedDiv((n - n2) * 65536,n3 * 65536);
			}
		}
		// Right of every slot, the position is extrapolated from the last slot, so it can exceed
		// the item count.
		itemWidth = (items.size() - 1) * 65536;
		return FixedPoint.fixedDiv((n - n2) * 65536, n3 * 65536) + itemWidth;
	}

	/**
	 * Clamps the index into the list, so -1 returns the first tile and a too-large index returns
	 * the last.
	 */
	public final Tile getTile(int n) {
		n = GameUtils.clampInt(n, 0, this.items.size() - 1);
		return (Tile) this.items.get(n);
	}

	/**
	 * Detaches and disposes every tile, then drops the list; items stays null until drawBackground
	 * creates a new one.
	 */
	private void clearItems() {
		if (this.items != null) {
			for (int n = 0; n < this.items.size(); ++n) {
				final Tile tile = (Tile) this.items.get(n);
				this.detachChild(tile);
				tile.dispose();
			}
			this.items.clear();
			this.items = null;
		}
	}

	/**
	 * Running drawBackground after clearItems leaves a fresh empty list and zeroed state before
	 * the history buffer is released and the widget itself is disposed.
	 */
	@Override
	public final void dispose() {
		this.clearItems();
		this.drawBackground();
		this.velocityHistory = null;
		super.dispose();
	}

	/**
	 * Stored as 16.16, so 0.25 gives 16384.
	 */
	public final void setSnapSpeed(final float n) {
		this.snapSpeed = (int) ((65536.0f) * n);
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Moves the widget to n, n2 and resizes it to n3 by n4, then refits the tile scales and lays
	 * the tiles out again for the new size.
	 */
	public final void setBounds(final int n, final int n2, final int n3,
			final int n4, final boolean b) {
		this.setAbsolutePosition(n, n2);
		this.setWidth(n3);
		this.setHeight(n4);
		this.setEnabled(this.enabled);
		this.updateScales();
		this.layoutItems();
	}

	/**
	 * Clamps to minPos..maxPos while boundsEnabled is set and moves targetPos along with it, so
	 * the value set here is also where a running animation ends.
	 */
	private void setScrollPos(int scrollPos) {
		if (this.boundsEnabled) {
			scrollPos = GameUtils
					.clampInt(scrollPos, this.minPos, this.maxPos);
		}
		this.scrollPos = scrollPos;
		this.targetPos = scrollPos;
	}

	/**
	 * Animates scrollPos to n + 0.5, the center of item n. b forces the move even when the tile is
	 * already fully visible, and b2 makes it immediate. The duration is the unclamped distance
	 * times snapSpeed: from 0.5 to item 3 is 3.0, which gives 0.75 at the default speed.
	 */
	public final void scrollToItem(final int n, final boolean b, final boolean b2) {
		if (!this.enabled) {
			return;
		}
		if (this.items.size() <= 0) {
			return;
		}
		final Tile tile = this.getTile(n);
		if (!b && tile.getLeft() >= 0 && tile.getLeft()
				+ tile.getScaledWidth() <= this.getWidth()) {
			return;
		}
		int n2 = (32768 + 65536 * n);
		int animTime;
		if (b2) {
			animTime = 0;
		} else {
			animTime = FixedPoint.fixedMul((scrollPos < n2) ? (n2 - scrollPos) : (scrollPos - n2),snapSpeed);
		}
		if (this.boundsEnabled) {
			n2 = GameUtils.clampInt(n2, this.minPos, this.maxPos);
		}
		// Clearing velocity ends any coasting, so the animation alone drives scrollPos.
		this.velocity = 0;
		this.startPos = this.scrollPos;
		this.targetPos = n2;
		this.animTime = animTime;
		this.animDuration = animTime;
		// A zero duration jumps at once, since update animates only while animTime is above zero.
		if (animTime == 0) {
			this.scrollPos = this.targetPos;
		}
	}

	/**
	 * Focus changes even when the widget is disabled. b both forces the scroll and makes it
	 * immediate.
	 */
	public final void selectItem(final int n, final boolean b) {
		this.focusedIndex = n;
		if (this.enabled && this.dragEnabled) {
			this.scrollToItem(this.focusedIndex, b, b);
		}
	}

	/**
	 * Hides tiles outside the padded area, then clips drawing to the widget's width less padding
	 * on both sides while the base update runs, and releases the clip afterwards.
	 */
	@Override
	public final void update() {
		updateVisibility();

		MenuRenderer.drawClipped(this.getAbsoluteX() + this.padding, 0, this.getWidth() - (this.padding << 1),
				Canvas2.height);
		
        super.update();
        
        MenuRenderer.releaseClip();
    	
	}

	/**
	 * Runs a full gesture, animation and layout step through update(true).
	 */
	@Override
	public final int tick() {
		return update(true);
	}

	/**
	 * Returns super.tick() unless one of two cases applies. A repeat tap on the focused item
	 * returns defaultColor when that is not -1. A tile under the pointer with a color for the
	 * current gesture state is returned early. With b false, gestures are ignored but animation
	 * and layout still run, and pressedIndex is -1 except on the tick a drag starts.
	 */
	public final int update(final boolean b) {
		boolean b2 = true;
		int nextVelocity = 0;
		this.pressedIndex = -1;
		int defaultColor = super.tick();
		if (this.items.size() > 0) {
			if(!GameConfig.paused && b) {
				// A drag starts only while no drag is in progress and the current point lies
				// inside the widget.
				if ((GestureTracker.isDragging() || GestureTracker.isTouching())&& !this.dragging) {
	                this.dragFrames = 0;
	                
	                if((int)GestureTracker.getCurrentPoint().x >= this.getAbsoluteX() && (int)GestureTracker.getCurrentPoint().x < this.getAbsoluteX() + this.getWidth() &&
	                        (int)GestureTracker.getCurrentPoint().y >= this.getAbsoluteY() && (int)GestureTracker.getCurrentPoint().y < this.getAbsoluteY() + this.getHeight()) {
	                    final int x = (int)GestureTracker.getCurrentPoint().x;
	                    final int y = (int)GestureTracker.getCurrentPoint().y;
	                    this.dragging = true;
	                    this.dragStartX = x;
	                    this.dragStartY = y;
	                    this.dragDeltaX = 0;
	                    this.dragDeltaY = 0;
	                    // Stops any animation or coasting and clears the history so the new drag
	                    // starts from rest.
	                    final int velocity = 0;
	                    this.velocity = velocity;
	                    this.animTime = velocity;
	                    for (int i = 0; i < this.velocityHistory.length; ++i) {
	                        this.velocityHistory[i] = 0;
	                    }
	                    this.historyIndex = 0;
	                    this.focusedIndex = this.hitTest2(x, y);
	                    this.pressedIndex = this.focusedIndex;
	                    final Tile a;
	                    if ((a = this.getTile(this.focusedIndex)) != null) {
	                        final Tile tile = a;
	                        tile.clearAnimation();
	                    }
	                }
	            }
	            
	            // Stays at -1, -1 unless a current point is read below, so the later hit tests
	            // miss unless the widget covers y -1.
	            final Vector2 point = new Vector2(-1.0f, -1.0f);
	            
	            if(this.dragging && (GestureTracker.isDragging() || GestureTracker.isTouching() || GestureTracker.isPinching())) {
	                final Vector2 current = GestureTracker.getCurrentPoint();
	                
	                if(current != null) {
	                    point.x = current.x;
	                    point.y = current.y;
	                    if (GestureTracker.isTouching()) {
	                        this.dragFrames += (int) Main.rawDelta;
	                        final int n3;
	                        final int n4 = n3 = (int)point.x;
	                        final int n5;
	                        final int n6 = n5 = (int)point.y;
	                        // Adds the movement of each tick, so the tap test sees the total path
	                        // length rather than the net displacement.
	                        this.dragDeltaX += Math.abs(this.dragStartX - n3);
	                        this.dragDeltaY += Math.abs(this.dragStartY - n5);
	                        if (this.dragEnabled) {
	                            // Scroll change in items between the previous point and the
	                            // current one, where moving left raises scrollPos. For example,
	                            // going from x 200 at 2.5 to x 160 at 2.0 adds 0.5.
	                            final int n7 = this.positionOf(this.dragStartX) - this.positionOf(n4);
	                            this.setScrollPos(this.scrollPos + n7);
	                            // Elapsed time as rawDelta / 1000 in 16.16: rawDelta 16 gives
	                            // about 0.016, so a move of 0.5 items yields a speed near 31,
	                            // inside the cap.
	                            final int n8 = FixedPoint.fixedDiv((int) Main.rawDelta * 65536, 65536000);
	                            int n9;
	                            if (n8 != 0 && n7 != 0) {
	                               n9 = FixedPoint.fixedDiv(n7, n8);
	                            }
	                            else {
	                               n9 = 0;
	                            }
	                            if (n9 > Carousel.maxVelocity) {
	                               n9 = Carousel.maxVelocity;
	                            }
	                            else if (n9 < -Carousel.maxVelocity) {
	                               n9 = -Carousel.maxVelocity;
	                            }
	                            // The mean covers all eight slots, including the zeros left from
	                            // the drag start, so a single sample of 32.0 averages to 4.0.
	                            this.velocityHistory[this.historyIndex] = n9;
	                            int n10 = this.historyIndex + 1;
	                            this.historyIndex = n10;
	                            if (n10 >= this.velocityHistory.length) {
	                               this.historyIndex = 0;
	                            }
	                            n10 = 0;
	                            for (int n11 = 0; n11 < this.velocityHistory.length; ++n11) {
	                               n10 += this.velocityHistory[n11];
	                            }
	                            this.velocity = FixedPoint.fixedDiv(n10, this.velocityHistory.length * 65536);
	                         }
	                        // The next tick then measures only the movement since this point.
	                        this.dragStartX = n4;
	                        this.dragStartY = n6;
	                    }
	                }
	            }
	            if (this.dragging) {
	                // A release is either lifting the touch or starting a pinch.
	                if (GestureTracker.isPinching() || !GestureTracker.isTouching()) {
	                    int tappedIndex = this.hitTest2((int)point.x, (int)point.y);
	                    // Speeds below 3.0 (196608) are dropped to zero.
	                    final boolean b3 = Math.abs(this.velocity) < 196608;
	                    // Comparing the squared path length with the squared tapSlop avoids a
	                    // square root.
	                    final boolean lowLevelTap = this.dragDeltaX * this.dragDeltaX + this.dragDeltaY * this.dragDeltaY < Carousel.tapSlop * Carousel.tapSlop;
	                    final boolean b4 = this.dragFrames < 500;
	                    // A repeat tap on the last tapped item within 500 idle units skips
	                    // scrolling and keeps tappedIndex for the focus check below.
	                    final boolean b5 = tappedIndex == this.lastFocusedIndex && this.idleFrames < 500;
	                    if (b3) {
	                        this.velocity = 0;
	                    }
	                    boolean b6;
	                    // A tap that is not a repeat scrolls only when the item is not fully
	                    // visible. It then records focusedIndex from the drag start and opens a
	                    // new repeat window.
	                    if (b3 && lowLevelTap && b4 && tappedIndex != -1) {
	                        if (b5) {
	                            b6 = false;
	                        } else {
	                            this.scrollToItem(tappedIndex, false, false);
	                            this.lastFocusedIndex = this.focusedIndex;
	                            this.idleFrames = 0;
	                            b6 = false;
	                            tappedIndex = -1;
	                        }
	                    } else {
	                        b6 = true;
	                        tappedIndex = -1;
	                    }
	                    // A slow release that was not a tap snaps to a nearby item; a fast one
	                    // keeps its velocity and coasts in later ticks.
	                    if (b3 && b6) {
	                       this.nudge(this.velocity, false);
	                    }
	                    this.dragging = false;
	         		
	                 	// Only a repeat tap reaches here with tappedIndex set. If it is the
	                 	// focused item, defaultColor replaces the return value unless it is -1.
	                 	if(tappedIndex != -1 && tappedIndex == getFocusedIndex()) {
	         			if(this.defaultColor != -1) defaultColor=this.defaultColor;
	         		}
	                }
	            }
	            
            	// Pointer feedback uses color 0 while dragging, 2 while touching and 1 while
            	// pinching. If the tile has a color other than 16777215 and the pinch vector is
            	// shorter than 64, that color is returned at once, which skips idle time,
            	// animation and layout for this tick.
            	final int hit = hitTest2((int)point.x, (int)point.y);
	            if (hit != -1) {
	            	final float difference = GestureTracker.getPinchVector().length();
	            	final Tile item = getTile(hit);
	            	final int column = (GestureTracker.isDragging()) ? 0 : (GestureTracker.isTouching()) ? 2 : (GestureTracker.isPinching()) ? 1 : -1;
	                if (column != -1 && difference < 64.0f && item.getColor(column) != 16777215) {
	                	return item.getColor(column);
	                }
	            }
            	
	            // Grows on every tick that reaches here, which bounds the repeat-tap window.
	            this.idleFrames += (int) Main.rawDelta;
	        }
			
			if (!this.dragging) {
				// Eases with sin(t·π/2), where t is the elapsed time over the duration, so motion
				// is fast at first and slow at the end. Halfway in time gives about 70.7% of the
				// distance.
				if (this.animTime > 0) {
					this.animTime -= FixedPoint.fixedDiv((int) Main.rawDelta * 65536, 65536000);
					if (this.animTime > 0) {
						int n2 = this.animDuration;
						int n3 = this.animDuration - this.animTime;
						if ((n2 + 0) != 0) {
							n3 += 0;
							n2 += 0;
							final int n7 = (int) ((float) Math.sin(n3 / 65536.0f / (n2 / 65536.0f) * 3.141592653589793 / 2.0) * 65536.0f);
							this.scrollPos = this.startPos + FixedPoint.fixedMul(this.targetPos - this.startPos, n7);
						}
					} else {
						// When time runs out, the target is set exactly so rounding leaves no gap.
						this.scrollPos = this.targetPos;
						this.animTime = 0;
					}
				} else if (this.velocity != 0) {
					int n8 = this.velocity;
					final int n9 = FixedPoint.fixedDiv((int) Main.rawDelta * 65536,65536000);
					final int n10 = this.scrollPos + FixedPoint.fixedMul(n8, n9);
					final int n11 = FixedPoint.fixedMul(n9, this.deceleration);
					if (n10 > this.minPos && n10 < this.maxPos) {
						// Each sign is compared against stopVelocity of the same sign. A value exactly
						// equal to it stops at once. Outside the bounds b2 stays true, so motion
						// stops.
						if (n8 > Carousel.stopVelocity) {
							n8 -= n11;
							if (n8 > Carousel.stopVelocity) {
								b2 = false;
							}
						} else if (n8 < -Carousel.stopVelocity) {
							n8 += n11;
							if (n8 < -Carousel.stopVelocity) {
								b2 = false;
							}
						}
					}
					this.setScrollPos(n10);
					// Once stopped, nudge snaps using the speed from before deceleration, and
					// velocity becomes zero.
					if (b2) {
						if (enabled) this.nudge(this.velocity, false);
					} else {
						nextVelocity = n8;
					}
					this.velocity = nextVelocity;
				}
			}
			
			// Layout runs on every tick that has items, even when nothing moved.
			this.layoutItems();
		}
		
		return defaultColor;
	}

	/**
	 * Each tile's scale is minScale plus (maxScale - minScale) times 1 - min(distance / (spread /
	 * 2), 1), where distance runs from the tile center to scrollPos. With spread 4.0, a tile
	 * centered at 1.5 seen from 2.5 is 1.0 away and sits midway between the two scales. Tiles are
	 * placed end to end with itemGap on each side.
	 */
	private void layoutItems() {
		int n = 0;
		
		for (int n2 = 0; n2 < this.items.size(); ++n2) {
			final Tile tile = this.getTile(n2);
			n += this.itemGap;
			tile.scale = FixedPoint.fixedMul(65536 - GameUtils.clampInt(FixedPoint.fixedDiv(Math.abs(n2 * 65536 + 32768 - this.scrollPos), FixedPoint.fixedDiv(this.spread, 131072)), 0, 65536), tile.maxScale - tile.minScale)+ tile.minScale;
			tile.scaledWidth = FixedPoint.fixedMul(tile.scale, tile.getWidth() * 65536) >> 16;
			tile.scaledHeight = FixedPoint.fixedMul(tile.scale, tile.getHeight() * 65536) >> 16;
			// Tiles are placed with the contentOffset from the previous call; the value computed
			// below takes effect at the next layout.
			tile.setLocalX(this.getContentStart() + n);
			switch (this.alignment) {
			case 0:
				tile.setLocalY(0);
				break;
			case 1:
				tile.setLocalY(this.getHeight() / 2
						- tile.scaledHeight / 2);
				break;
			case 2:
				tile.setLocalY(this.getHeight() - tile.scaledHeight);
				break;
			}
			n += tile.getScaledWidth() + this.itemGap;
		}
		this.contentLength = n;
		final int scrollPos = this.scrollPos;
		int contentOffset;
		if (this.items.size() > 0) {
			final int n3 = GameUtils.clampInt(scrollPos >> 16, 0,
					this.items.size() - 1);
			final int n4 = this.getTile(n3).getLocalX() - this.getContentStart();
			// Shifts the content left by the chosen tile's start plus the fraction of its slot
			// given by scrollPos, so the point at scrollPos sits near the content start.
			contentOffset = -(n4 + (FixedPoint.fixedMul(scrollPos - n3 * 65536, (this.getItemWidth(n3) + this.itemGap * 2) * 65536) >> 16));
		} else {
			contentOffset = 0;
		}
		this.contentOffset = contentOffset;
		// Focus follows the item under scrollPos only at rest, and not while the focused item is
		// fully visible. A position outside 0..count or a disabled widget leaves focus alone.
		if (!this.dragging && this.velocity == 0 && this.animTime == 0) {
			final int focusedIndex = this.getFocusedIndex();
			int n5;
			if (this.enabled && this.scrollPos >= 0
					&& this.scrollPos < this.items.size() * 65536) {
				n5 = this.scrollPos >> 16;
			} else {
				n5 = -1;
			}
			if (focusedIndex != n5 && n5 != -1 && !this.isFocusedPinned()) {
				this.selectItem(n5, false);
			}
		}
	}

	private boolean isFocusedPinned() {
		return this.focusedIndex != -1 && this.isPinnedItem(this.focusedIndex);
	}
	
	/**
	 * Resets the tile to scale 1.0 and returns the new count. With b true, drawForeground resets
	 * the bounds, scales and layout.
	 */
	public final int addItem(final Tile tile, final boolean b) {
		tile.scale = 65536;
		this.items.add(tile);
		super.addChild(tile);
		if (b) {
			this.drawForeground();
		}
		return this.items.size();
	}

	/**
	 * Disposes and removes the tile at n and returns the remaining count; with b true,
	 * drawForeground runs again.
	 */
	public final int removeItem(final int n, final boolean b) {
		((Tile) this.items.get(n)).dispose();
		this.items.removeAt(n);
		if (b) {
			this.drawForeground();
		}
		return this.items.size();
	}

	/**
	 * drawBackground disposes the tiles and resets scroll state before the base class clears its
	 * children.
	 */
	@Override
	public final void clearChildren(final boolean b) {
		this.drawBackground();
		super.clearChildren(b);
	}

	public final void setDragEnabled(final boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	public final void setSpread(final int spread) {
		this.spread = spread;
	}

	public final void disableScaling(final boolean scaleItems) {
		this.scaleItems = false;
	}

	public final void setItemGap(final int itemGap) {
		this.itemGap = itemGap;
	}

	public final void setCentered(final int n, final boolean b) {
		this.alignment = 1;
	}

	/**
	 * Returns -1 when focus is unset or points past the end of the list, for example after items
	 * are removed.
	 */
	public final int getFocusedIndex() {
		return (this.focusedIndex >= 0 && this.focusedIndex < this.items.size()) ? this.focusedIndex : -1;
	}

	public final void setCenterOffset(final int centerOffset) {
		this.centerOffset = centerOffset;
	}

	public final int getItemX(final int n) {
		return this.getTile(n).getAbsoluteX();
	}

	public final int getItemWidth(final int n) {
		return this.getTile(n).scaledWidth;
	}

	/**
	 * Sums each item's slot width, its scaled width plus two gaps, stepping one item at a time up
	 * to the item count. Three tiles of 100 with a gap of 5 give 330.
	 */
	public final int getContentWidth() {
		int i = this.items.size() * 65536;
		int n2 = 0;
		if (i < 0) {
			n2 = i + 0;
			i = -i;
		}
		final int size = this.items.size();
		final int n3 = n2 + i;
		int n4 = 0;
		int n5 = n2;
		while (n5 < n3) {
			final int n6 = n5 >> 16;
			int n7;
			if (n6 < 0) {
				n7 = this.getTile(0).scaledWidth;
			} else if (n6 < size) {
				n7 = this.getTile(n6).scaledWidth;
			} else {
				n7 = this.getTile(size - 1).scaledWidth;
			}
			final int n8 = n7 + this.itemGap * 2;
			int n9;
			if (n5 >= 0) {
				n9 = n5 - n6 * 65536;
				n2 = ((n6 * 65536 + 65536 > n3) ? (n3 - n6 * 65536)
						: 65536);
			} else {
				final int n10 = n5 - (n6 + 1) * 65536;
				n2 = (((n6 + 1) * 65536 + 0 > n3) ? ((n6 + 1) * 65536 + n3 - 0)
						: 0);
				n9 = n10;
			}
			if (n6 * 65536 + n2 > n3) {
				n2 = n3 - n6 * 65536;
			}
			n5 = n9;
			n4 += FixedPoint.fixedMul(n2 - n5, n8 * 65536) >> 16;
			n5 = (n6 + 1) * 65536;
		}
		return n4;
	}

	public final int getItemCount() {
		return this.items.size();
	}

	/**
	 * A tile stays visible while its unscaled span, measured from getOriginX, overlaps the
	 * widget's width less padding on each side.
	 */
	public final void updateVisibility() {
		final int visibleLeft = this.getAbsoluteX() + this.padding;
		final int visibleRight = visibleLeft + this.getWidth() - (this.padding << 1);
		for (int visibleLeft2 = 0; visibleLeft2 < this.items.size(); ++visibleLeft2) {
			final Tile tile = (Tile) this.items.get(visibleLeft2);
			final int n = tile.getOriginX();
			tile.setVisible(visibleLeft <= n + tile.getWidth() && n <= visibleRight);
		}
	}

	/**
	 * Resets rather than draws: disposes the old tiles, makes an empty list, zeroes scroll, drag,
	 * focus and animation state, and sets contentLength to -1.
	 */
	public final void drawBackground() {
		if (this.items != null) {
			this.clearItems();
		}
		this.items = new ObjectList();
		this.setScrollPos(0);
		this.contentOffset = 0;
		this.layoutDirty = false;
		this.dragging = false;
		this.dragFrames = 0;
		this.focusedIndex = -1;
		this.lastFocusedIndex = -1;
		this.idleFrames = 0;
		this.contentLength = -1;
		this.velocity = 0;
		this.animTime = 0;
		this.pressedIndex = -1;
	}

	public final void drawForeground() {
		// Allows one item of overscroll at each end, so three items give bounds from -1.0 to 4.0.
		this.minPos = -65536;
		this.maxPos = (this.items.size() + 1) * 65536;
		this.updateScales();
		this.layoutItems();
	}

	public final void setDefaultColor(final int defaultColor) {
		this.defaultColor = defaultColor;
	}

	public final int getScrollPos() {
		return this.scrollPos;
	}

	public final void setDeceleration(final float n) {
		// Converts to 16.16, so 50.0 gives the default 3276800.
		this.deceleration = (int) ((65536.0f) * n);
	}

	public final int getPressedIndex() {
		return this.pressedIndex;
	}

	static {
		// In float, 65536 / 10000 * 1000 is 6553.6, which is truncated to 6553.
		stopVelocity = (int) ((65536 / 10000.0f) * 1000.0f);
		maxVelocity = 6553600;
	}
}
