/*
 * Keeps a vertical stack of child widgets inside a padded, clipped box and scrolls it by touch
 * drag, with fling inertia and rubber-band overshoot. layoutChildren measures the children and
 * computes the scroll range from the content box that updateBounds sets. It then places each
 * child, centred or shifted by the current scroll, and both tick and update call it every frame.
 * tick passes the tick to the children, then eases an out-of-range scroll back to its bound,
 * follows the finger while dragState is 1, or decays the fling velocity. update hides children
 * outside the viewport, renders the rest under a clip rectangle and draws capsule scrollbars while
 * content moves. The shared GameConfig.paused flag decides whether a new drag may begin.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.RollingAverage;
import dk.torlatro.skeleton.dynamicimages.Vector2;

public class ScrollContainer extends Widget
{
    /**
     * Speed cap in px/s, scaled with Dimens.textScale. calcLowerAccel and calcUpperAccel clamp scroll
     * velocity to it.
     */
    public static final float gravity = (2000.0f * Dimens.textScale);
    /**
     * Picks which Main frame delta tick reads; either one is in milliseconds and is divided by
     * 1000.
     */
    public static boolean useFixedStep = true;

    /**
     * Scroll offsets in pixels. 0 is the start and getMaxScrollX/Y is the end; values outside that
     * range are overshoot, which tick pulls back.
     */
    public float scrollX;
    public float scrollY;
    /**
     * Absolute content box set by updateBounds; every overflow and range check reads it, so it is
     * stale after a move or resize until updateBounds or layoutChildren runs.
     */
    private int contentLeft;
    private int contentTop;
    private int contentRight;
    private int contentBottom;
    /**
     * Fling velocities in px/s; scroll changes by minus velocity times deltaTime, so a positive
     * value lowers the offset.
     */
    private float velocityX;
    private float velocityY;
    /**
     * Finger position from the previous drag tick; null whenever dragState is 0.
     */
    private Vector2 anchorPoint;
    /**
     * Per-tick drag velocity samples, created by init with 10 and reset at the start of every
     * drag; their average becomes the fling velocity.
     */
    private RollingAverage sampleY;
    private RollingAverage sampleX;
    /**
     * 0 when idle, 1 while a drag that this container started is in progress.
     */
    private int dragState = 0;
    private int clipInsetX = 0;
    private int clipInsetY = 0;

    protected int paddingX = 0;
    protected int paddingY = 0;
    protected boolean centerHorizontally = true;
    /**
     * While true and the content fits vertically, layoutChildren centres the stack; otherwise the
     * children follow scrollY.
     */
    protected boolean needsLayout = true;
    /**
     * Widest child and stacked height including gaps, both written by layoutChildren.
     */
    protected int childrenWidth = 0;
    protected int childrenHeight = 0;
    protected ObjectList children2 = new ObjectList();
    public int backgroundColor = 0x00A8A174;
    private int focusIndex = -1;

    /**
     * Returns the new child count, not an index, so the first child returns 1. With doLayout
     * false, positions catch up on the next tick or update, since both call layoutChildren.
     */
    public int addChild(final Widget child, final boolean doLayout)
    {
        this.children2.add(child);
        if (doLayout)
        {
            this.layoutChildren();
        }

        return this.children2.size();
    }

    public final void setBackgroundColor(final int index)
    {
        this.backgroundColor = index;
    }

    /**
     * Insets apply on both sides: a 300x200 widget at (10,20) with insets 5 gives (15,25,290,190).
     */
    private Rect3 getClipRect()
    {
        return new Rect3(((this.getAbsoluteX() + this.clipInsetX)), ((this.getAbsoluteY() + this.clipInsetY)), ((this.getWidth() - (this.clipInsetX * 2))), ((this.getHeight() - (this.clipInsetY * 2))));
    }

    /**
     * Example: childrenWidth 600 in a 300-pixel content box gives 300. Content that fits gives 0,
     * so the range collapses to [0,0].
     */
    private int getMaxScrollX()
    {
        return Math.max(((this.childrenWidth + 0) - ((this.contentRight - this.contentLeft))), 0);
    }

    private int getMaxScrollY()
    {
        return Math.max(((this.childrenHeight + 0) - ((this.contentBottom - this.contentTop))), 0);
    }

    /**
     * A 400-wide widget with paddingX 10 gives a content box from x+10 to x+390, 380 wide.
     */
    private void updateBounds()
    {
        this.contentLeft = (this.getAbsoluteX() + this.paddingX);
        this.contentTop = (this.getAbsoluteY() + this.paddingY);
        this.contentRight = ((this.contentLeft + this.getWidth()) - (this.paddingX * 2));
        this.contentBottom = ((this.contentTop + this.getHeight()) - (this.paddingY * 2));
    }

    /**
     * Returns 0.5 in overshoot; tick squares it, so a drag past a bound moves content only a
     * quarter of the finger distance.
     */
    private static float calcDragFactor(final float value, final float min, final float max)
    {
        if ((value < min) || (value > max))
        {
            return ((0.5f));
        }

        return ((1.0f));
    }

    /**
     * Lower velocity limit. It stays -gravity unless pos is below bound and the velocity is
     * negative, which moves scroll back up. The limit then shrinks with the overshoot and reaches
     * full strength at 100*textScale px. Example with textScale 1: pos -50 gives -1000, so -1500
     * is clamped to -1000.
     */
    private static float calcLowerAccel(final float pos, final float vel, final float bound)
    {
        if ((((pos < bound)) && ((vel < 0.0f))))
        {

            return ((-ScrollContainer.gravity * GameUtils.clampFloat(((bound - pos) / (100.0f * Dimens.textScale)), 0.0f, 1.0f)));
        }

        return ((-ScrollContainer.gravity));
    }

    /**
     * Mirror of calcLowerAccel for the upper bound: with textScale 1, pos 30 past bound and a
     * positive velocity, the limit is 600.
     */
    private static float calcUpperAccel(final float pos, final float vel, final float bound)
    {
        if ((((pos > bound)) && ((vel > 0.0f))))
        {
            return ((ScrollContainer.gravity * GameUtils.clampFloat(((pos - bound) / (100.0f * Dimens.textScale)), 0.0f, 1.0f)));
        }

        return ((ScrollContainer.gravity));
    }

    /**
     * Must run before the first tick, because the drag path uses both samplers; drawBackground
     * here zeroes the scroll offsets.
     */
    private void init()
    {
        this.dragState = 0;
        this.drawBackground();
        this.sampleY = new RollingAverage(10);
        this.sampleX = new RollingAverage(10);
    }

    /**
     * clearChildren must run before children2 is nulled, since it walks the list. After dispose,
     * tick, update and layoutChildren would hit the nulled list and samplers.
     */
    @Override
    public void dispose()
    {
        this.sampleY.samples = null;
        this.sampleY = null;
        this.sampleX.samples = null;
        this.sampleX = null;
        this.anchorPoint = null;
        this.clearChildren();
        this.children2 = null;
        super.dispose();
    }

    /**
     * Overflow is measured against the padded content box, not the full widget size.
     */
    private boolean isOverflowX()
    {
        return this.childrenWidth > this.contentRight - this.contentLeft;
    }

    private boolean isOverflowY()
    {
        return this.childrenHeight > this.contentBottom - this.contentTop;
    }

    private boolean isOutOfBoundsX()
    {
        return this.scrollX < 0.0f || this.scrollX > this.getMaxScrollX();
    }

    private boolean isOutOfBoundsY()
    {
        return this.scrollY < 0.0f || this.scrollY > this.getMaxScrollY();
    }

    public final void invalidate(final boolean value)
    {
        this.needsLayout = true;
    }

    @Override
    public final int tick()
    {
        int lowestChildIndex = super.tick();
        for (int i = this.children2.size() - 1; i >= 0; i--)
        {
            final int currentChildIndex = ((Widget)this.children2.get(i)).tick();
            if (((lowestChildIndex != 16777215) && (lowestChildIndex != 16777214)) || ((lowestChildIndex != 16777215) && (currentChildIndex == 16777214)))
            {
                continue;
            }

            lowestChildIndex = currentChildIndex;
        }

        // Layout runs before the physics so the overflow and range checks below see this frame's
        // sizes.
        this.layoutChildren();

        float deltaTime;

        // deltaTime is in seconds; a 16 ms frame gives 0.016, the reference the snap-back factor
        // divides by.
        if (ScrollContainer.useFixedStep)
        {

            deltaTime = Main.lastFrameDelta / 1000.0f;
        }
        else
        {
            deltaTime = Main.clampedDelta / 1000.0f;
        }

        //// SNAP LINES BACK TO IF THEY WERE LETGO OUT OF BOUNDS
        if ((this.dragState == 0) && (this.isOverflowX() || this.isOverflowY()) && (this.isOutOfBoundsX() || this.isOutOfBoundsY()))
        {

            // This branch runs only while idle, with some overflow and an offset beyond range, and
            // it zeroes velocity so inertia cannot fight it. An axis without overflow has a max of
            // 0, so any offset on it is eased back to 0 as well.
            if (this.isOutOfBoundsX())
            {
                this.velocityX = 0.0f;
                float targetX = 0.0f;
                if (!(this.scrollX < 0.0f))
                {
                    targetX = ((this.getMaxScrollX()));
                }

                // The step passed to approachFloat is a quarter of the remaining distance per 16
                // ms, scaled by dt: 40 px off at dt 0.016 gives a step of 10.
                final float animationFactor = 0.25f * (deltaTime / 0.016f);
                this.scrollX = GameUtils.approachFloat(this.scrollX, animationFactor * (Math.abs(targetX - this.scrollX)), targetX);

                // Proportional steps never land exactly, so the last pixel is snapped, which makes
                // isOutOfBounds false and ends the branch.
                if (Math.abs((this.scrollX - targetX)) < 1.0f)
                {
                    this.scrollX = targetX;
                }
            }

            if (this.isOutOfBoundsY())
            {
                this.velocityY = 0.0f;
                float targetY = 0.0f;
                if (!(this.scrollY < 0.0f))
                {
                    targetY = ((this.getMaxScrollY()));
                }
                final float animationFactor = (deltaTime / 0.016f) * 0.25f;
                this.scrollY = GameUtils.approachFloat(this.scrollY, animationFactor * (Math.abs(targetY - this.scrollY)), targetY);

                if (Math.abs((this.scrollY - targetY)) < 1.0f)
                {
                    this.scrollY = targetY;
                }
            }
        }
        else/////// DRAGGING CHECK
        {
            // Drag handling needs some overflow and a touch that is down; otherwise control falls
            // through to release and inertia.
            if ((this.isOverflowX() || this.isOverflowY()) && GestureTracker.isTouching())
            {
                // A new drag may only start inside the clip area while no other widget has taken the touch
                boolean touchingInClip = false;
                // The hit test uses the gesture's origin, not its current point, so a finger that
                // slides in from outside cannot start a drag.
                if (!GameConfig.paused)
                {
                    final int cursorX = (int)(GestureTracker.getOriginPoint().x);
                    final int cursorY = (int)(GestureTracker.getOriginPoint().y);
                    final Rect3 clipRect = this.getClipRect();
                    touchingInClip = (clipRect.x <= cursorX) && cursorX <= clipRect.x + clipRect.width && clipRect.y <= cursorY && cursorY <= clipRect.y + clipRect.height;
                }
                if ((touchingInClip || (this.dragState == 1)))
                {
                    // Once paused is set, the hit test fails on later ticks, so the drag continues
                    // only through dragState 1.
                    GameConfig.paused = (true);
                    if (this.dragState == 0)
                    {
                        // First drag tick: the anchor starts at the current point, so the first
                        // delta is 0.
                        this.dragState = 1;
                        this.anchorPoint = new Vector2(GestureTracker.getCurrentPoint());
                        this.sampleX.reset();
                        this.sampleY.reset();
                    }

                    // The squared factors are 1 in range and 0.25 in overshoot. Example: scrollY
                    // -10 with the finger 20 px down moves scrollY by 5, to -15.
                    final float dragXFactor = ScrollContainer.calcDragFactor(this.scrollX, 0.0f, this.getMaxScrollX());
                    final float effectiveDragFactorX = dragXFactor * dragXFactor;
                    final float dragYFactor = ScrollContainer.calcDragFactor(this.scrollY, 0.0f, this.getMaxScrollY());
                    final float effectiveDragFactorY = dragYFactor * dragYFactor;
                    final Vector2 currentPoint = GestureTracker.getCurrentPoint();
                    if (this.isOverflowX())
                    {
                        final float deltaX = currentPoint.x - this.anchorPoint.x;
                        this.scrollX -= effectiveDragFactorX * deltaX;
                        // Each sample is in px/s, so 6 px over 0.016 s adds 375.
                        this.sampleX.add(deltaX / deltaTime);
                        this.velocityX = this.sampleX.average();
                    }
                    if (this.isOverflowY())
                    {
                        final float deltaY = currentPoint.y - this.anchorPoint.y;
                        this.scrollY -= effectiveDragFactorY * deltaY;
                        this.sampleY.add(deltaY / deltaTime);
                        this.velocityY = this.sampleY.average();
                    }

                    // The anchor moves every tick, so deltas are per frame and not measured from
                    // the drag start.
                    this.anchorPoint.set(GestureTracker.getCurrentPoint());
                    // Returning here skips inertia for as long as the finger is down.
                    return lowestChildIndex;
                }

            }
            // Reached once the touch ends or overflow disappears. A pinch keeps paused set, and
            // the reset means the next touch must pass the hit test again.
            if (this.dragState == 1)
            {
                if (GestureTracker.isPinching())
                {
                    GameConfig.paused = (true);
                }

                this.dragState = 0;
                this.anchorPoint = null;
            }

            //// X Scroll Bounce
            if (this.velocityX != 0.0f)
            {
                final boolean X = this.velocityX < 0.0f;
                // Each tick removes 10*dt of the velocity, 16% at dt 0.016. The saved sign zeroes
                // a value that falls under 0.00001 in size, and also one that crossed zero, which
                // happens when dt exceeds 0.1.
                this.velocityX -= ((this.velocityX * 10.0f) * deltaTime);
                if (X)
                {
                    if (((this.velocityX > -0.00001f)))
                    {
                        this.velocityX = (0.0f);
                    }
                }
                else if (((this.velocityX < 0.00001f)))
                {
                    this.velocityX = (0.0f);
                }

                final float minX = 0.0f;
                final float maxX = this.getMaxScrollX();
                float correctionX = 0.0f;
                // Spring term: with textScale 1, scrollX -50 gives -0.5, which at dt 0.016 adds
                // -156.8 to velocityX; a negative velocity raises scrollX back toward 0.
                if ((this.scrollX < minX))
                {
                    correctionX = ((this.scrollX - minX) / (100.0f * Dimens.textScale));
                }
                else if (this.scrollX > maxX)
                {
                    correctionX = ((this.scrollX - maxX) / (100.0f * Dimens.textScale));
                }

                this.velocityX += correctionX * 9.8f * deltaTime * 2000.0f;
                // Clamping to the calc limits caps the speed, and the cap tightens as an offset
                // past a bound closes in on it.
                this.velocityX = GameUtils.clampFloat(this.velocityX, ScrollContainer.calcLowerAccel(this.scrollX, this.velocityX, minX), ScrollContainer.calcUpperAccel(this.scrollX, this.velocityX, this.getMaxScrollX()));
                this.scrollX -= ((this.velocityX) * deltaTime);
            }
            //// Y Scroll Bounce
            if (this.velocityY != 0.0f)
            {
                // The Y axis damps and clamps like X but has no spring term; an overshoot is left
                // for the snap-back branch on the next idle tick.
                final boolean Y = this.velocityY < 0.0f;
                this.velocityY -= ((this.velocityY * 10.0f) * deltaTime);
                if (Y)
                {
                    if (((this.velocityY > -0.00001f)))
                    {
                        this.velocityY = (0.0f);
                    }
                }
                else if (((this.velocityY < 0.00001f)))
                {
                    this.velocityY = (0.0f);
                }

                this.velocityY = GameUtils.clampFloat(this.velocityY, ScrollContainer.calcLowerAccel(this.scrollY, this.velocityY, 0.0f), ScrollContainer.calcUpperAccel(this.scrollY, this.velocityY, this.getMaxScrollY()));
                this.scrollY -= (deltaTime * (this.velocityY));
            }
        }
        return lowestChildIndex;
    }

    @Override
    public void update()
    {
        float scrollbarY = 0.0f;
        int renderX = this.getAbsoluteX();
        int renderY = this.getAbsoluteY();

        // Layout runs first so visibility and the scrollbars use this frame's positions.
        this.layoutChildren();
        if (Widget.debug)
        {
            Canvas2.drawRect((this.contentLeft), (this.contentTop), ((this.contentRight - this.contentLeft)), ((this.contentBottom - this.contentTop)));
        }

        // A child is hidden only when it lies wholly above the viewport top or wholly below its
        // bottom; touching an edge keeps it visible.
        final int viewportTop = this.localY + this.clipInsetY;
        final int viewportHeight = this.getHeight() - this.clipInsetY * 2;
        for (int i = 0; i < this.children2.size(); i++)
        {
            final Widget child = (Widget)this.children2.get(i);
            final int childTop = child.getOriginY();
            child.setVisible(!(((viewportTop > childTop + child.getHeight())) || ((childTop > viewportTop + viewportHeight))));
        }
        final Rect3 clipRect = this.getClipRect();
        // Children render inside the clip. The clip is released before the focus image and
        // scrollbars, so those are never cut off.
        MenuRenderer.drawClipped(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        for (int i = 0; i < this.children2.size(); i++)
        {

            ((Widget)this.children2.get(i)).render();
        }
        MenuRenderer.releaseClip();

        if (this.focusIndex != -1)
        {
            Draw.drawImage(this.focusIndex, renderX, renderY);
        }

        // Thumb length is the widget width divided by the content ratio, and its position is
        // scrollX's share of the max scroll times the free track. Example: width 300, content box
        // 300, children 600 give ratio 2, thumb 150 and max scroll 300, so scrollX 150 puts the
        // thumb at 75.
        if (this.isMoving())
        {
            float scrollRatioX = ((this.childrenWidth) / ((float) this.contentRight - this.contentLeft));
            scrollRatioX = Math.max(scrollRatioX, 1.0f);

            if (scrollRatioX > 1.0f)
            {
                float scrollbarSize1 = ((this.getWidth())) / scrollRatioX;
                final float sizeBalanceOffset1 = ((this.getWidth()) - scrollbarSize1);
                final float scrollableRange1 = 0.0f + this.getMaxScrollX() - (+ 0);
                scrollbarY = ((((-(+ 0)) + this.scrollX) / scrollableRange1) * sizeBalanceOffset1);
                final float scrollbarHeight = getScrollbarWidth();
                // Overshoot shrinks the thumb instead of moving it off the track: position -20
                // with thumb 150 gives a 130 thumb at 0, never thinner than getScrollbarWidth.
                if (scrollbarY < 0.0f)
                {
                    scrollbarSize1 = scrollbarY + scrollbarSize1;
                    if (((scrollbarSize1 < scrollbarHeight)))
                    {
                        scrollbarSize1 = scrollbarHeight;
                    }

                    scrollbarY = 0.0f;
                }
                else if ((scrollbarY + scrollbarSize1) > (this.getWidth()))
                {
                    scrollbarSize1 = scrollbarSize1 - ((scrollbarY + scrollbarSize1) - (this.getWidth()));
                    if (((scrollbarSize1 < scrollbarHeight)))
                    {
                        scrollbarSize1 = scrollbarHeight;
                    }

                    scrollbarY = (this.getWidth()) - scrollbarSize1;
                }

                // The capsule is two end circles plus a rectangle between their centres, laid
                // along the bottom edge inside the widget.
                Canvas2.setColor(this.backgroundColor);
                final int x = (int)(scrollbarY) + this.getAbsoluteX();
                final int y = this.getAbsoluteY() + this.getHeight() - getScrollbarWidth();
                final int scrollbarSize2 = (int)(scrollbarSize1);
                final int scrollbarHeight2 = getScrollbarWidth();
                final int radius = scrollbarHeight2 / 2;
                Canvas2.fillCircle(x + radius, y + radius, radius * 2);
                Canvas2.fillCircle(x + scrollbarSize2 - radius, y + radius, radius * 2);
                Canvas2.fillRect(x + radius, y, scrollbarSize2 - radius * 2, scrollbarHeight2);
            }
        }
        // The vertical bar uses the same show rule as isMoving, applied to Y, and runs along the
        // right edge.
        if (this.isOverflowY() && ((Math.abs(this.velocityY) > 0.1f) || (GestureTracker.isTouching() && (this.dragState == 1)) || this.isOutOfBoundsY()))
        {
            float scrollRatioY = ((this.childrenHeight) / ((float) this.contentBottom - this.contentTop));

            scrollRatioY = Math.max(scrollRatioY, 1.0f);

            if (scrollRatioY > 1.0f)
            {
                // Example: height 200, content box 200, children 500 give ratio 2.5, thumb 80,
                // free track 120 and max scroll 300, so scrollY 150 puts the thumb at 60.
                float scrollbarSize1 = ((this.getHeight())) / scrollRatioY;
                final float sizeBalanceOffset1 = ((this.getHeight()) - scrollbarSize1);
                final float scrollableRange1 = 0.0f + this.getMaxScrollY() - (+ 0);
                scrollbarY = ((((-(+ 0)) + this.scrollY) / scrollableRange1) * sizeBalanceOffset1);
                final float scrollbarHeight = getScrollbarWidth();
                if (scrollbarY < 0.0f)
                {
                    scrollbarSize1 = scrollbarY + scrollbarSize1;
                    if (((scrollbarSize1 < scrollbarHeight)))
                    {
                        scrollbarSize1 = scrollbarHeight;
                    }

                    scrollbarY = 0.0f;
                }
                else if ((scrollbarY + scrollbarSize1) > (this.getHeight()))
                {
                    scrollbarSize1 = scrollbarSize1 - ((scrollbarY + scrollbarSize1) - (this.getHeight()));
                    if (((scrollbarSize1 < scrollbarHeight)))
                    {
                        scrollbarSize1 = scrollbarHeight;
                    }

                    scrollbarY = (this.getHeight()) - scrollbarSize1;
                }

                Canvas2.setColor(this.backgroundColor);
                final int x = this.getAbsoluteX() + this.getWidth() - getScrollbarWidth();
                final int y = (int)(scrollbarY) + this.getAbsoluteY();
                final int scrollbarWidth = getScrollbarWidth();
                final int scrollbarSize2 = (int)(scrollbarSize1);
                final int radius = scrollbarWidth / 2;
                Canvas2.fillCircle(x + radius, y + radius, radius * 2);
                Canvas2.fillCircle(x + radius, y + scrollbarSize2 - radius, radius * 2);
                Canvas2.fillRect(x, y + radius, scrollbarWidth, scrollbarSize2 - radius * 2);
            }
        }

        super.update();

    }

    /**
     * Resets both offsets to the start; children move on the next layoutChildren.
     */
    public final void drawBackground()
    {
        this.scrollX = 0.0f;
        this.scrollY = 0.0f;
    }

    /**
     * Height needed to show every child unscrolled: 166 of stacked content with paddingY 10 gives
     * 186.
     */
    public final int drawForeground()
    {
        return this.childrenHeight + (this.paddingY * 2);
    }

    /**
     * The bounds update at once, but the children only move on the next layoutChildren.
     */
    public void setPaddingX(final int value)
    {
        this.paddingX = value;
        this.updateBounds();
    }

    public void setPaddingY(final int value)
    {
        this.paddingY = value;
        this.updateBounds();
    }

    /**
     * offsetX carries the vertical start and offsetY the horizontal start. Centring a 166 stack in
     * a 300-tall box gives (300-166)>>1 = 67; otherwise scrollY 40 starts the first child 40 px
     * above contentTop.
     */
    public final void layoutChildren()
    {
        this.updateBounds();
        this.childrenHeight = 0;
        int offsetX = 0;
        int offsetY;
        this.childrenWidth = 0;

        for (int i = 0; i < this.children2.size(); i++)
        {
            final Widget child = (Widget)this.children2.get(i);
            if (child.getWidth() > this.childrenWidth)
            {
                this.childrenWidth = child.getWidth();
            }
            // The gap between neighbours is twice MenuRenderer.PADDING and is not added after the last
            // child. Three 50 px children with margin 4 give 166.
            this.childrenHeight += child.getHeight();
            if (i < this.children2.size() - 1)
            {
                this.childrenHeight += MenuRenderer.PADDING * 2;
            }
        }
        if (this.needsLayout && !this.isOverflowY())
        {
            offsetX = (this.contentBottom - this.contentTop - this.childrenHeight >> 1);
        }
        else
        {
            offsetX = (int)(-this.scrollY);
        }
        if (this.centerHorizontally && !this.isOverflowX())
        {
            offsetY = (this.contentRight - this.contentLeft - this.childrenWidth >> 1);
        }
        else
        {
            offsetY = (int)(-this.scrollX);
        }

        for (int i = 0; i < this.children2.size(); i++)
        {
            final Widget child = (Widget)this.children2.get(i);
            // Each step adds the same gap that was summed into childrenHeight, so the last child
            // ends exactly childrenHeight below the first child's top.
            child.setPositionWithAnchor((this.contentLeft + offsetY), (this.contentTop + offsetX));
            offsetX += child.getHeight() + MenuRenderer.PADDING * 2;
        }
    }

    /**
     * True while X overflows and the fling speed is above 0.1, a drag is active, or scrollX is out
     * of range; update uses it to decide whether to draw the horizontal bar.
     */
    protected boolean isMoving()
    {
        return this.isOverflowX() && ((Math.abs(this.velocityX) > 0.1f) || (GestureTracker.isTouching() && (this.dragState == 1)) || this.isOutOfBoundsX());
    }

    /**
     * The bar thickness equals MenuRenderer.PADDING; TextListContainer subtracts it from each
     * item's width.
     */
    public int getScrollbarWidth()
    {
        return MenuRenderer.PADDING;
    }

    /**
     * Each child is disposed before the list is emptied, so removed children are not meant for
     * reuse.
     */
    public final void clearChildren()
    {
        for (int i = 0; i < this.children2.size(); i++)
        {
            ((Widget)this.children2.get(i)).dispose();
        }
        this.children2.clear();
    }

    /**
     * init runs after the superclass sets the size, so the samplers exist before the first tick.
     */
    public ScrollContainer(final int x, final int y, final int width, final int height)
    {
        super((x), (y), (width), (height));
        this.init();
    }

    public ScrollContainer(final int id, final int x, final int y, final int width, final int height)
    {
        super((x), (y), (width), (height));
        this.init();
    }
}
