/*
 * Holds a scrolling column of text widgets, each stretched to the list width minus padding and the
 * scrollbar, and as tall as its text. Items enter only through addItem or addText, which size them
 * and pass them to the parent's addChild. Any padding or size change resizes every item through
 * layoutItems and then relays out the stack.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Canvas2;

public final class TextListContainer extends ScrollContainer
{

    /**
     * Example: width 300, paddingX 10 and a scrollbar width of 8 give items 272 wide.
     */
    private void layoutItem(final TextWidget item)
    {
        item.setWidth(((this.getWidth() - (this.paddingX * 2) - this.getScrollbarWidth())));
        item.setHeight(item.getTextHeight());
    }

    public final int addItem(final TextWidget widget, final boolean doLayout)
    {
        widget.setCentered(false);
        this.layoutItem(widget);

        return super.addChild(widget, doLayout);
    }

    /**
     * doLayout chooses setOffset(1) or setOffset(0). centered is passed on as addItem's doLayout
     * flag, so it decides whether the list is laid out at once.
     */
    public final int addText(final String strText, final int idFont, final boolean doLayout, final boolean centered)
    {
        final TextWidget item = new TextWidget(0, 0, (Canvas2.width), Canvas2.height, 0, strText, idFont);
        if (doLayout)
        {
            item.setOffset(1);
        }
        else
        {
            item.setOffset(0);
        }

        return this.addItem(item, centered);
    }

    public TextListContainer(final int x, final int y, final int width, final int height)
    {
        super(-1, (x), (y), (width), (height));
    }

    @Override
    public final void update()
    {
        super.update();
    }

    @Override
    public final void setPaddingX(final int value)
    {
        super.setPaddingX(value);
        this.layoutItems();
    }

    @Override
    public final void setPaddingY(final int value)
    {
        super.setPaddingY(value);
        this.layoutItems();
    }

    public final TextWidget getItem(final int index)
    {
        return (TextWidget)this.children2.get(index);
    }

    /**
     * Adds nothing and returns -1, so only addItem, via super.addChild, can grow the list.
     */
    @Override
    public final int addChild(final Widget child, final boolean doLayout)
    {
        return -1;
    }

    /**
     * Counts as moving whenever the text is taller than the widget, though update draws the
     * horizontal bar only if childrenWidth also exceeds the content width.
     */
    @Override
    protected final boolean isMoving()
    {
        return this.childrenHeight > this.getHeight() || super.isMoving();
    }

    /**
     * Calls the super setters directly so layoutItems runs once instead of three times.
     */
    public final void setSize(final int width, final int height)
    {
        super.setWidth(width);
        super.setHeight(height);
        this.layoutItems();
    }

    /**
     * Items are resized before layoutChildren so the stacked height sums their new text heights.
     */
    public final void layoutItems()
    {
        for (int i = 0; i < this.children2.size(); i++)
        {
            this.layoutItem((TextWidget)this.children2.get(i));
        }
        this.layoutChildren();
    }

    @Override
    public final void setWidth(final int width)
    {
        super.setWidth(width);
        this.layoutItems();
    }

    @Override
    public final void setHeight(final int height)
    {
        super.setHeight(height);
        this.layoutItems();
    }
}
