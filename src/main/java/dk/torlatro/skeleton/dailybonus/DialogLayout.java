/*
 * Builds a full-screen dialog panel with two equal-width buttons along its bottom and a scrollable
 * text area above them. Each button is built from a Countdown and shows a title plus four lines of
 * that countdown's time and values. Both buttons are stretched to the taller one's height so they
 * share one baseline. The content area's height is read from the right button's final position, so
 * the buttons must be sized and placed before the content panel is created.
 */
package dk.torlatro.skeleton.dailybonus;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.gameplay.Countdown;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.TextListContainer;
import dk.torlatro.skeleton.widget.TextWidget;
import dk.torlatro.util.StringTable;

public final class DialogLayout {

    /**
     * Root widget, inset by PADDING on every side of the canvas; the buttons, content panel and
     * text list are all added to it as children.
     */
    public AnimatedWidget panel;
    public AnimatedWidget leftButton;
    public AnimatedWidget rightButton;
    public AnimatedWidget contentPanel;
    public TextListContainer scrollBar;

    public DialogLayout(final Countdown countdown, final Countdown countdown2) {
        panel = new AnimatedWidget(true, MenuRenderer.normalFrames, 255, MenuRenderer.PADDING, MenuRenderer.PADDING, Canvas2.width - MenuRenderer.PADDING * 2, Canvas2.height - MenuRenderer.PADDING * 2);
        // Each button gets half of what is left after three gaps of 2*PADDING (left edge, middle,
        // right edge). For example, panel width 400 and PADDING 5 give (400 - 30) / 2 = 185.
        final AnimatedWidget btn = createButton(countdown, StringTable.lookup(786534), (this.panel.getWidth() - (MenuRenderer.PADDING * 2) * 3) / 2, 41);
        leftButton = btn;
        rightButton = createButton(countdown2, StringTable.lookup(786533), (this.panel.getWidth() - (MenuRenderer.PADDING * 2) * 3) / 2, 42);
        leftButton.setLocalX(MenuRenderer.PADDING * 2);
        // Right-aligned, with the same 2*PADDING gap from the right edge that the left button
        // keeps from the left edge.
        rightButton.setLocalX(this.panel.getWidth() - MenuRenderer.PADDING * 2 - rightButton.getWidth());
        // A button's height comes from its wrapped text, so the two can differ; both take the
        // larger height so their tops and bottoms line up.
        final int max = Math.max(leftButton.getHeight(), rightButton.getHeight());
        leftButton.setHeight(max);
        rightButton.setHeight(max);
        leftButton.setLocalY(this.panel.getHeight() - MenuRenderer.PADDING * 2 - max);
        rightButton.setLocalY(this.panel.getHeight() - MenuRenderer.PADDING * 2 - max);
        this.panel.addChild(leftButton);
        this.panel.addChild(rightButton);
        // Spans from 2*PADDING inside the panel down to 2*PADDING above the buttons. getOriginY is
        // only meaningful here because setLocalY has already run above.
        contentPanel = new AnimatedWidget(true, MenuRenderer.pressedFrames, 255, MenuRenderer.PADDING * 2, MenuRenderer.PADDING * 2, this.panel.getWidth() - MenuRenderer.PADDING * 4, rightButton.getOriginY() - MenuRenderer.PADDING * 4);
        // The list takes contentPanel's absolute position and size, so it sits exactly over that
        // area even though it is added to panel.
        scrollBar = new TextListContainer(contentPanel.getAbsoluteX(), contentPanel.getAbsoluteY(), contentPanel.getWidth(), contentPanel.getHeight());
        final TextWidget textWidget = new TextWidget(0, 0, this.panel.getWidth(), this.panel.getHeight(), 5, StringTable.lookup(786532), 5);
        textWidget.setOffset(0);
        scrollBar.addItem(textWidget, true);
        this.panel.addChild(contentPanel);
        this.panel.addChild(scrollBar);
    }

    /**
     * Builds one button with a title on top and a centred block of four lines below it, filled
     * from the Countdown: the formatted time, hintA, timestamp with thousands separators, and
     * hintB with thousands separators. The button starts at height 0 and grows to fit both texts.
     * color goes to setColor slot 1.
     */
    private static AnimatedWidget createButton(final Countdown obj, final String s, final int n, final int color) {
        final int n2 = MenuRenderer.PADDING * 2;
        final AnimatedWidget btn = new AnimatedWidget(false, MenuRenderer.disabledFrames, 255, n2, 0, n, 0);
        final TextWidget textWidget = new TextWidget(n2, n2 / 2, btn.getWidth() - n2 * 2, 0, 0, s, 7);
        final String format = GameUtils.replaceFirstPlaceholder(StringTable.lookup(786535), obj.formatTime());
        final String str = format + "\n" + GameUtils.replaceFirstPlaceholder(StringTable.lookup(786536), obj.hintA + "") + "\n" + GameUtils.replaceFirstPlaceholder(StringTable.lookup(786537), GameUtils.formatThousandsLong(obj.timestamp)) + "\n" + GameUtils.replaceFirstPlaceholder(StringTable.lookup(786538), GameUtils.formatThousands(obj.hintB));
        final TextWidget textWidget2 = new TextWidget(n2, 0, btn.getWidth() - n2 * 2, 0, 0, str, 12);
        // The title's height must be set from its wrapped text before getBottom is read below,
        // because the detail text is placed directly under it.
        textWidget.setHeight(textWidget.getTextHeight());
        textWidget.setOffset(1);
        textWidget2.setOffset(1);
        textWidget2.setCentered(true);
        textWidget2.setHeight(textWidget2.getTextHeight());
        textWidget2.setLocalY(textWidget.getBottom() + n2 / 2);
        // Final height is the bottom of the detail text plus half a gap. This is the height the
        // constructor compares across the two buttons.
        btn.setHeight(textWidget2.getBottom() + n2 / 2);
        btn.addChild(textWidget2);
        btn.addChild(textWidget);
        btn.setColor(1, color);
        return btn;
    }
}
