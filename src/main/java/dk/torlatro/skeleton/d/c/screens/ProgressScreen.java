/*
 * Adds a progress box at the top right and a backdrop button at the bottom right to a level panel.
 * The box shows a title, a count rendered as "count/5" from the public static count, and a message
 * inside an inner framed list. update rewrites the count text from count on every call. In state
 * 2, a return value of 0 queues in-game action 5 and hides the panel.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.TextListContainer;
import dk.torlatro.skeleton.widget.TextWidget;

public final class ProgressScreen extends LevelPanel {

    private static Button2 backdrop;
    private static TextWidget countText;
    private static AnimatedWidget progressPanel;
    public static int count = 0;

    @Override
    public final void reset() {
        super.reset();
        backdrop = new Button2(false, null, 293, 226, 226, 226, 0, 0);
        backdrop.setSlot(1, 0, 122);
        // The button is anchored to the bottom-right corner of the canvas: x = canvas width −
        // button width − PADDING, and the same for y.
        backdrop.setAbsolutePosition(Canvas2.width - backdrop.getWidth() - MenuRenderer.PADDING, Canvas2.height - backdrop.getHeight() - MenuRenderer.PADDING);
        rightPane.addChild(backdrop);

        int titleWidth = DebugFont.stringWidth(StringTable.lookup(1900553), 7);
        // The count's width is measured on the fixed sample "5/5" in font 8, not on the current
        // count text.
        int count_width = DebugFont.stringWidth("5/5", 8);

        // For example, with spriteScale 1, a title width of 250, a count width of 40 and PADDING
        // 8, the fitted width is 322, so the 400 minimum wins.
        int width = Math.max((int) (400.0F * Dimens.spriteScale), titleWidth + count_width + (MenuRenderer.PADDING * 4));
        int height = (int) (200.0F * Dimens.spriteScale);
        progressPanel = new AnimatedWidget(false, MenuRenderer.normalFrames, 255, Canvas2.width - MenuRenderer.PADDING - width, MenuRenderer.PADDING, width, height);
        leftPane.addChild(progressPanel);

        // The inner panel sits below the title line, inset 2×PADDING on each side; its height is
        // the box height minus the title line and 4×PADDING.
        AnimatedWidget countPanel = new AnimatedWidget(false, MenuRenderer.pressedFrames, 255, MenuRenderer.PADDING * 2, (MenuRenderer.PADDING * 2) + DebugFont.lineHeights[7],
                width - (MenuRenderer.PADDING * 4), height - DebugFont.lineHeights[7] - (MenuRenderer.PADDING * 4));
        progressPanel.addChild(countPanel);

        TextListContainer list = new TextListContainer(0, 0, countPanel.getWidth(), countPanel.getHeight());
        countPanel.addChild(list);

        TextWidget text = new TextWidget(MenuRenderer.PADDING, MenuRenderer.PADDING, countPanel.getWidth() - (MenuRenderer.PADDING * 2),
                countPanel.getHeight(), MenuRenderer.PADDING, StringTable.lookup(1900554), 12);
        text.setOffset(0);
        text.setCentered(true);
        list.addItem(text, true);

        text = new TextWidget(MenuRenderer.PADDING * 2, MenuRenderer.PADDING, progressPanel.getWidth(), DebugFont.lineHeights[7],
                0, StringTable.lookup(1900553), 7);
        text.setOffset(0);
        progressPanel.addChild(text);

        countText = new TextWidget(MenuRenderer.PADDING, MenuRenderer.PADDING, progressPanel.getWidth() - (MenuRenderer.PADDING * 2), DebugFont.lineHeights[8], 0, count + "/5", 8);
        countText.setOffset(2);
        progressPanel.addChild(countText);
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final int update() {
        int retVal = super.update();
        // The text is set on every update, so a change to count from elsewhere shows up on the
        // next update.
        countText.setText(count + "/5");

        switch (this.state) {
            case 2:
                // Only a return value of 0 in state 2 queues the action and hides the panel; any
                // other value just passes through.
                switch (retVal) {
                    case 0:
                        StateInGame.queueAction(5);
                        hide();
                        break;
                }
                break;
        }
        return retVal;
    }
}
