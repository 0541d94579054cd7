/*
 * Base node of a widget tree. Each widget keeps a position relative to its parent, a 16.16
 * fixed-point scale and a child list whose members are disposed with it. Absolute positions and
 * scales are computed on demand by walking parent links, so moving a parent moves every
 * descendant. Each frame a caller runs tick for input and animation, then render, which draws
 * faders for the subtree, updates it, then draws overlays. tick asks children from last to first,
 * and addChild places each new child by zOrder.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.input.KeyState;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;

public class Widget
{

    public static boolean debug = false;
    protected int height;
    protected int width;
    protected int localX;
    protected int localY;
    /** Children with a lower value are kept in front of those with a higher one. */
    protected int zOrder;
    /** 16.16 fixed point, 65536 is a scale of 1. */
    private int scaleX;
    private int scaleY;
    private ObjectList children;
    Widget parent;
    /**
     * Written together with indices through setSlot; setColor stores -1 in the matching indices
     * slot.
     */
    protected int colors[] =
    {
        0xffffff, 0xffffff, 0xffffff
    };
    protected int indices[] =
    {
        -1, -1, -1
    };
    protected boolean visible;
    public int depth;
    protected ArrowIndicator animator;
    /**
     * Drawn beneath the subtree in drawBackground, advanced in tick, and started by fadeIn or
     * fadeOut.
     */
    private Fader fader;
    /**
     * Drawn above the subtree in drawForeground and advanced in tick.
     */
    private Fader overlay;
    /**
     * Index of the child whose tick result last became this widget's result; -1 until that
     * happens.
     */
    private int activeIndex;

    public Widget(int localX, int localY, int width, int height)
    {
        parent = null;
        scaleX = 65536;
        scaleY = 65536;
        depth = 0;
        this.localX = localX;
        this.localY = localY;
        this.width = width;
        this.height = height;
        // With equal zOrders, raiseChild stops at once, so children added with the default keep
        // their insertion order.
        zOrder = 128;
        visible = true;
        activeIndex = -1;
        children = new ObjectList();
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setLocalX(int localX)
    {
        this.localX = localX;
    }

    public void setLocalY(int localY)
    {
        this.localY = localY;
    }

    public final int getLocalX()
    {
        return localX;
    }

    public final int getLocalY()
    {
        return localY;
    }

    public final void setLocalPosition(int x, int y)
    {
        localX = x;
        localY = y;
    }

    /**
     * Adds the anchor offset to the given parent-local point; in this class the anchor is 0, so
     * the point is stored as given.
     */
    public void setPositionFromAnchor(int x, int y)
    {
        localX = getAnchorX() + x;
        localY = getAnchorY() + y;
    }

    /**
     * Converts an absolute point into parent space, then adds the anchor: with the parent at 100,
     * x at 130 and an anchor of 10, localX becomes 40.
     */
    public final void setPositionWithAnchor(int x, int y)
    {
        int xw = x;
        int yw = y;
        int px = 0;
        int py = 0;
        if (parent != null)
        {
            px = parent.getAbsoluteX();
            py = parent.getAbsoluteY();
        }
        localX = xw - px + getAnchorX();
        localY = yw - py + getAnchorY();
    }

    /**
     * The result depends on the current parent, so a call made before addChild stores the absolute
     * point as the local one.
     */
    public final void setAbsolutePosition(int x, int y)
    {
        int xw = x;
        int yw = y;
        int px = 0;
        int py = 0;
        if (parent != null)
        {
            px = parent.getAbsoluteX();
            py = parent.getAbsoluteY();
        }
        localX = xw - px;
        localY = yw - py;
    }

    /**
     * Sums the parent chain and returns a new Vector2 on each call.
     */
    public final Vector2 getAbsolutePosition()
    {
        int x = localX;
        int y = localY;
        int px = 0;
        int py = 0;
        if (parent != null)
        {
            px = parent.getAbsoluteX();
            py = parent.getAbsoluteY();
        }
        x += px;
        y += py;
        return new Vector2(x, y);

    }

    public final void setPosition(Vector2 pos)
    {
        int px = 0;
        int py = 0;
        if (parent != null)
        {
            px = parent.getAbsoluteX();
            py = parent.getAbsoluteY();
        }
        // Float coordinates are truncated by the int cast.
        localX = (int) (pos.x) - px;
        localY = (int) (pos.y) - py;
    }

    public final void setScale(int scaleX, int scaleY)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Only sets the back link; addChild also inserts the child into the list.
     */
    public void setParent(Widget parent)
    {
        this.parent = parent;
    }

    /**
     * Matches by identity and removes only the first match. Unlike detachChild, it leaves the
     * child's parent link in place.
     */
    public final void removeChild(Widget child)
    {
        int index = -1;
        for (int i = 0; i < children.size(); i++)
        {
            if (children.get(i) == child)
            {
                index = i;
                break;
            }
        }
        if (index >= 0)
        {
            children.removeAt(index);
        }
    }

    public final void clearAnimation()
    {
        if (animator != null)
        {
            animator.detach();
            animator = null;
        }
    }

    /**
     * Binds a new ArrowIndicator to this widget; update attaches it after the children, and tick
     * rescales it.
     */
    public final ArrowIndicator startAnimation(int side, boolean large)
    {
        animator = new ArrowIndicator(this, side, large);
        return animator;
    }

    public final ArrowIndicator startAnimation(int side)
    {
        return startAnimation(side, false);
    }

    /**
     * Walks children in list order, skipping null and invisible ones. The null check on the list
     * covers a widget after dispose.
     */
    public void update()
    {
        for (int i = 0; children != null && i < children.size(); i++)
        {
            if (children.get(i) != null)
            {
                Widget child = (Widget) children.get(i);
                if (child.visible)
                {
                    child.update();
                }
            }
        }
        if (animator != null)
        {
            animator.attach();
        }
    }

    /**
     * Moves the child at index toward the front of the list past each child with a higher zOrder
     * and stops at the first one with an equal or lower zOrder. Adding 150 to [100, 128, 200]
     * gives [100, 128, 150, 200].
     */
    private void raiseChild(int index)
    {
        for (int i = children.size() - 1; i >= 0; i--)
        {
            if (i != index)
            {
                if (getChild(index).zOrder >= getChild(i).zOrder)
                {
                    break;
                }
                else
                {
                    children.swap(index, i);
                    index = i;
                }
            }
        }
    }

    /**
     * Only faders are drawn in this pass, before update runs, so a fader lands beneath whatever
     * update overrides draw.
     */
    private void drawBackground()
    {
        if (fader != null)
        {
            fader.draw();
        }
        for (int i = 0; i < children.size(); i++)
        {
            if (children.get(i) != null)
            {
                Widget child = (Widget) children.get(i);
                if (child.visible)
                {
                    child.drawBackground();
                }
            }
        }
    }

    /**
     * Overlays are drawn after every child's foreground, so they sit above the subtree.
     */
    private void drawForeground()
    {
        for (int i = 0; i < children.size(); i++)
        {
            if (children.get(i) != null)
            {
                Widget child = (Widget) children.get(i);
                if (child.visible)
                {
                    child.drawForeground();
                }
            }
        }
        if (overlay != null)
        {
            overlay.draw();
        }
    }

    /**
     * The order matters: backgrounds for the whole subtree, then update, where subclasses draw,
     * then foregrounds.
     */
    public final void render()
    {
        drawBackground();
        update();
        drawForeground();
    }

    /**
     * Always restarts from alpha 0 and eases to 128 over 500 ms, even during a running fade.
     */
    public final void fadeIn()
    {
        if (fader == null)
        {
            fader = new Fader();
        }
        fader.elapsed = 0;
        fader.alpha = 0;
        fader.startAlpha = 0;
        fader.targetAlpha = 128;
        fader.duration = 500;
    }

    public final void fadeOut()
    {
        if (fader == null)
        {
            fader = new Fader();
        }
        fader.elapsed = 0;
        // Starting from the current alpha lets a fade-out that interrupts a fade-in continue
        // without a jump: alpha 90 eases to 0 over 500 ms.
        fader.startAlpha = fader.alpha;
        fader.targetAlpha = 0;
        fader.duration = 500;
    }

    public int getWidth()
    {
        return width;
    }

    /**
     * Uses only this widget's own scale, not the product with its ancestors.
     */
    public int getScaledWidth()
    {
        return GameUtils.fixedMultiply(width, scaleX);
    }

    /**
     * Multiplies this scale by each ancestor's scale, one recursion step per level.
     */
    public int getAbsoluteScaleX()
    {
        int s = scaleX;
        if (parent != null)
        {
            s = FixedPoint.fixedMul(s, (int) (parent.getAbsoluteScaleX()));
        }
        return s;
    }

    public int getAbsoluteScaleY()
    {
        int s = scaleY;
        if (parent != null)
        {
            s = FixedPoint.fixedMul(s, (int) (parent.getAbsoluteScaleY()));
        }
        return s;
    }

    public int getHeight()
    {
        return height;
    }

    public int getScaledHeight()
    {
        return GameUtils.fixedMultiply(height, scaleY);
    }

    /**
     * Recomputed by recursion on every call, so the cost grows with tree depth.
     */
    public int getAbsoluteX()
    {
        int x = localX;
        if (parent != null)
        {
            x += parent.getAbsoluteX();
        }
        return x;
    }

    public int getAbsoluteY()
    {
        int y = localY;
        if (parent != null)
        {
            y += parent.getAbsoluteY();
        }
        return y;
    }

    /**
     * Subclasses can return a point inside the widget that localX refers to; getOriginX subtracts
     * it to get the top-left corner.
     */
    public int getAnchorX()
    {
        return 0;
    }

    public int getAnchorY()
    {
        return 0;
    }

    /**
     * Reruns raiseChild at this child's current index in the parent's list.
     */
    public final void setZOrder(int zOrder)
    {
        this.zOrder = zOrder;
        if (parent != null)
        {
            Widget parent = this.parent;
            parent.raiseChild(parent.children.indexOf(this));
        }
    }

    public int getOriginX()
    {
        return getAbsoluteX() - getAnchorX();
    }

    public int getOriginY()
    {
        return getAbsoluteY() - getAnchorY();
    }

    public int getRight()
    {
        return getOriginX() + getWidth();
    }

    /**
     * Parent-local, unlike getOriginX, which is absolute.
     */
    public final int getLeft()
    {
        return localX - getAnchorX();
    }

    public final int getLocalRight()
    {
        return getLeft() + getWidth();
    }

    public final int getTop()
    {
        return localY - getAnchorY();
    }

    public final int getLocalBottom()
    {
        return getTop() + getHeight();
    }

    public final int getCenterX()
    {
        // Halving with >> 1 rounds down for positive widths: an origin of 10 and a width of 7 give
        // 13.
        int x = getOriginX() + (getWidth() >> 1);
        return x;
    }

    public final int getCenterY()
    {
        int y = getOriginY() + (getHeight() >> 1);
        return y;
    }

    /**
     * Absolute and unscaled; the height does not include scaleY.
     */
    public int getBottom()
    {
        return getOriginY() + getHeight();
    }

    public final Widget getChild(int index)
    {
        return (Widget) children.get(index);
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    /**
     * Clears the parent link even when the child is not in this list.
     */
    public final void detachChild(Widget child)
    {
        if (child != null)
        {
            int index = children.indexOf(child);
            if (index != -1)
            {
                children.removeAt(index);
            }
            child.parent = null;
        }
    }
    public final Widget getParent()
    {
        return parent;
    }

    /**
     * Returns the topmost ancestor, or this widget when it has no parent.
     */
    public final Widget getRoot()
    {
        Widget root = this;
        Widget parent = this.parent;
        while ((parent != null) && (parent.parent != null))
        {
            parent = parent.parent;
        }
        if (parent != null)
        {
            root = parent;
        }
        return root;
    }

    /**
     * Detaches from the parent first, then disposes the children. It leaves colors, indices and
     * children null, so a disposed widget must not be drawn, ticked or given children again.
     */
    public void dispose()
    {
        overlay = null;
        fader = null;
        colors = null;
        indices = null;
        if (parent != null)
        {
            parent.detachChild(this);
        }
        parent = null;
        clearAnimation();
        clearChildren(true);
        children = null;
    }

    /**
     * With dispose set, children are removed from last to first. Each is detached before its own
     * dispose, so its parent link is already null and dispose does not detach it a second time.
     * Without dispose, the list is only cleared, and the children keep their parent links.
     */
    public void clearChildren(boolean dispose)
    {
        if (children != null)
        {
            if (dispose)
            {
                while (children.size() > 0)
                {
                    // Fetched before detachChild removes the child from the list.
                    Widget child = (Widget) children.get(children.size() - 1);
                    detachChild((Widget) children.get(children.size() - 1));
                    child.dispose();
                }
            }
            else
            {
                children.clear();
            }
            // The list is replaced with an empty one in both branches.
            children = null;
            children = new ObjectList();
        }
    }

    public final void setColor(int index, int color)
    {
        setSlot(index, color, -1);
    }

    public final int getColor(int index)
    {
        return colors[index];
    }

    /**
     * The index must be 0 to 2, because both arrays hold three slots.
     */
    public final void setSlot(int index, int color, int frame)
    {
        colors[index] = color;
        indices[index] = frame;
    }

    protected final boolean hitTestFrame(int frameId, int padding)
    {
        int scaleX = this.scaleX;
        int scaleY = this.scaleY;
        // The widget's absolute position is treated as the frame's anchor point. The frame's
        // rectangle is scaled by this widget's own scale only.
        int left = getAbsoluteX() - GameUtils.fixedMultiply(Draw.getAnchorX(frameId), scaleX);
        int top = getAbsoluteY() - GameUtils.fixedMultiply(Draw.getAnchorY(frameId), scaleY);
        return GestureTracker.isTouchInside(left, top,
                GameUtils.fixedMultiply(Draw.getImageWidth(frameId), scaleX) + left,
                GameUtils.fixedMultiply(Draw.getImageHeight(frameId), scaleY) + top);
    }

    protected final boolean hitTest(int frameId, int padding)
    {
        return hitTestSized(frameId, padding, scaleX, scaleY);
    }

    protected final boolean hitTestSized(int frameId, int padding, int scaleX, int scaleY)
    {
        int left = getAbsoluteX() - GameUtils.fixedMultiply(Draw.getAnchorX(frameId), scaleX);
        int top = getAbsoluteY() - GameUtils.fixedMultiply(Draw.getAnchorY(frameId), scaleY);
        // The rectangle grows by padding on each side, so left 50 with padding 8 tests from 42.
        return GestureTracker.isTwoFingerInside(left - padding, top - padding,
                left + GameUtils.fixedMultiply(Draw.getImageWidth(frameId), scaleX) + padding,
                top + GameUtils.fixedMultiply(Draw.getImageHeight(frameId), scaleY) + padding);
    }

    protected boolean isOnScreenScaled()
    {
        // Builds the rectangle from the origin and the scaled size, then passes it to
        // GestureTracker.isTwoFingerInside.
        int x = getOriginX();
        int y = getOriginY();
        int r = x + getScaledWidth();
        int b = y + getScaledHeight();
        return GestureTracker.isTwoFingerInside(x, y, r, b);
    }

    protected boolean isOnScreen()
    {
        int x = getOriginX();
        int y = getOriginY();
        int r = x + GameUtils.fixedMultiply(width, scaleX);
        int b = y + GameUtils.fixedMultiply(height, scaleY);
        return GestureTracker.isActiveTouchInside(x, y, r, b);
    }

    public int tick()
    {
        if (overlay != null)
        {
            overlay.advance();
        }
        if (fader != null)
        {
            fader.advance();
        }
        int passive = 0xfffffe;
        // Children are asked front to back; the first result other than 0xfffffe wins.
        for (int i = children.size() - 1; i >= 0; i--)
        {
            if (children.get(i) != null)
            {
                Widget child = (Widget) children.get(i);
                if (child.visible)
                {
                    int result = child.tick();
                    // A result of 0xffffff is weak: a child at a lower index that returns any
                    // other non-passive code replaces it. Once such a code is set, later children
                    // are still ticked, but their results are ignored. If C returns 0xffffff and
                    // then B returns 5, the result is 5 with activeIndex 1.
                    if (passive == 0xffffff || passive == 0xfffffe)
                    {
                        if (result == 0xffffff)
                        {
                            activeIndex = i;
                            passive = 0xffffff;
                        }
                        else if (result != 0xfffffe)
                        {
                            activeIndex = i;
                            passive = result;
                        }
                    }
                }
            }
        }
        if (animator != null)
        {
            animator.updateScale();
        }
        // When no child gave a specific result and the fader shows, any touch, drag or pinch, or
        // key 0x7fffffff pressed, held or released, sets GameConfig.paused.
        if ((passive == 0xfffffe || passive == 0xffffff) && fader != null && (fader.alpha != 0))
        {
            if (!GameConfig.paused && (GestureTracker.isDragging() || GestureTracker.isTouching() || GestureTracker.isPinching()))
            {
                GameConfig.paused = true;
            }
            if (!GameConfig.paused && (KeyState.isPressed(0x7fffffff) || KeyState.isHeld(0x7fffffff) || KeyState.isReleased(0x7fffffff)))
            {
                GameConfig.paused = true;
            }
        }
        return passive;

    }

    /**
     * The child is placed by zOrder before its parent link is set; raiseChild does not need the
     * link.
     */
    public final void addChild(Widget child)
    {
        children.add(child);
        raiseChild(children.size() - 1);
        child.setParent(this);
    }
    public final void addChildFirst(Widget child)
    {
        // Inserts at position 0, then runs raiseChild on the last position.
        children.insert(0, child);
        raiseChild(children.size() - 1);
        child.setParent(this);
    }
}
