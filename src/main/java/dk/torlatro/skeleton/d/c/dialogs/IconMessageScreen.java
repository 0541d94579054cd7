/*
 * Full-canvas animated widget that shows an icon beside one line of text, with a Button2 at its
 * right edge. showItem sets the icon and text and recomputes every size and position. update draws
 * two nine-slice frames and the icon before the children, and drawBackground starts the button's
 * fade-out.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.TextListContainer;

public final class IconMessageScreen extends AnimatedWidget {

    protected int iconId = -1;
    /**
     * The text box starts at full canvas size, and showItem resizes it.
     */
    protected TextListContainer text = new TextListContainer(0, 0, Canvas2.width, Canvas2.height);
    protected Button2 body;

    // constructor
    public IconMessageScreen() {
        super(true, null, 255, 0, 0, Canvas2.width, Canvas2.height);

        // One empty item is added so that showItem can always set the text of item 0.
        text.addText("", 4, false, false);
        text.setPaddingX(MenuRenderer.PADDING * 2);
        text.setPaddingY(MenuRenderer.PADDING * 2);
        addChild(text);

        body = new Button2(false, 238, 0, 0);
        body.setSlot(1, 0, 122);
        addChild(body);
        // The horizontal padding is reset to a quarter of the button width, replacing the value
        // set above. The text is then invalidated before the vertical padding is set again.
        text.setPaddingX(body.getWidth() >> 2);
        text.invalidate(true);
        text.setPaddingY(MenuRenderer.PADDING * 2);
    }

    @Override
    public final void dispose() {

        super.dispose();
    }

    public final void showItem(int iconId, String itemText) {
        this.iconId = iconId;

        // The text is laid out and drawn before the sizes below change.
        text.getItem(0).setText(itemText);
        text.layoutItems();
        text.drawBackground();
        body.setHeld(true);

        int padding = MenuRenderer.PADDING * 2;
        // padding is two paddings, so with PADDING 4 an icon 64 high gives a widget height of 56.
        setHeight(Draw.getImageHeight(this.iconId) - padding);

        // The width leaves out 340 plus sidePanelOffset, scaled by textScale, as well as half the
        // button and the padding. For example, with offset 0, scale 1, a 1024-wide canvas, a
        // 100-wide button and padding 8, the width is 1024 - 340 - 50 - 8 = 626.
        setWidth(Canvas2.width - (int) ((340.0F + GameConfig.sidePanelOffset) * Dimens.textScale) - (body.getWidth() >> 1) - padding);

        // The text box starts where the icon ends, less padding, and stops half a button width
        // plus padding before the right edge. It is four times padding shorter than the widget.
        text.setLocalX(Draw.getImageWidth(this.iconId) - padding);
        text.setWidth(getWidth() - text.getLocalX() - (body.getWidth() >> 1) - padding);
        text.setHeight(getHeight() - (padding << 2));

        // The shift binds more weakly than the minus, so this is (height - text height) / 2, which
        // centres the text vertically.
        text.setLocalY(getHeight() - text.getHeight() >> 1);

        // The button is placed at the widget's right edge, level with the vertical middle of the
        // text.
        body.setLocalPosition(getWidth(), text.getLocalY() + (text.getHeight() >> 1));
    }

    public final void setEnabledState(boolean enabled) {
        body.setHeld(enabled);
    }

    @Override
    public final int tick() {
        return super.tick();
    }

    @Override
    public final void update() {
        // Nothing extra is drawn until showItem sets an icon. The outer frame uses the normal
        // frames, the text box uses the pressed frames, and the icon is drawn at the origin x and
        // the bottom.
        if (iconId != -1) {
            MenuRenderer.drawNineSlice(MenuRenderer.normalFrames, 255, getAbsoluteX(), getAbsoluteY(), getWidth(), getHeight());
            MenuRenderer.drawNineSlice(MenuRenderer.pressedFrames, 255, text.getAbsoluteX(), text.getAbsoluteY(), text.getWidth(), text.getHeight());

            Draw.drawImage(iconId, getOriginX(), getBottom());
        }

        super.update();
    }

    public final void drawBackground() {
        body.startFadeOut();
    }
}
