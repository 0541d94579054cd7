/*
 * Base for panels that slide up from the bottom of the screen. build lays out a padded panel with
 * a title, a scroll area beneath it and a close button, all inside an overlay parked below the
 * canvas. Subclasses call it from reset, either directly or through setTitle. update asks the
 * overlay for the pressed code, and while showing or hiding it moves the overlay's y along a
 * smooth-step curve over a 250-unit timer. When fully shown, update routes close code 1 to
 * activate and so to onAction. show and hide set the start and target y that the animation
 * follows.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.HiddenWidget;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.TextWidget;

public class SlidingPanel extends TransitionState {

    protected HiddenWidget overlay;
    protected AnimatedWidget panel;
    protected HiddenWidget scrollArea;
    protected TextWidget titleLabel;
    protected Button2 closeButton;
    protected Carousel selectedItem = null;

    public final void setTitle(String title) {
        // The height fills the canvas below the top rectangle, minus two paddings. For example,
        // canvas 800, top rect 100 and padding 8 give 684.
        build(title, Canvas2.height - MenuRenderer.topRect.height - (MenuRenderer.PADDING * 2) );
    }

    public final void build(String title, int height) {
        // Each build starts from the hidden state with cleared timers.
        super.reset();

        int panelWidth = (int) ((float) Canvas2.width - (MenuRenderer.PADDING * 2));
        // The panel's top is height above the canvas bottom, so it fills the lower part of its
        // overlay.
        panel = new AnimatedWidget(true, MenuRenderer.normalFrames, 255, MenuRenderer.PADDING, Canvas2.height - height, panelWidth, height);
        panel.setOffset(0, 0, 0, MenuRenderer.frameBottom(MenuRenderer.normalFrames));

        titleLabel = new TextWidget((int) ((float) 20 * Dimens.textScale), MenuRenderer.PADDING, panel.getWidth(), DebugFont.lineHeights[ 6], 0, title, 6);
        titleLabel.setOffset(0);
        panel.addChild(titleLabel);

        // The scroll area starts two paddings below the title and ends one padding above the panel
        // bottom, which is why three paddings are subtracted.
        int scrollY = titleLabel.getLocalBottom() + (MenuRenderer.PADDING * 2);
        int scrollWidth = panelWidth - (MenuRenderer.PADDING * 2);
        int scrollHeight = height - titleLabel.getLocalBottom() - (MenuRenderer.PADDING * 3);

        scrollArea = new HiddenWidget(MenuRenderer.PADDING, scrollY, scrollWidth, scrollHeight);
        scrollArea.setVisible(true);
        panel.addChild(scrollArea);

        // The close button sits six paddings from the panel's right edge and returns code 1.
        closeButton = new Button2(false, null, -1, 240, 240, 240, (panel.getWidth() - (MenuRenderer.PADDING * 6 )), MenuRenderer.PADDING * 6);
        closeButton.setSlot(1, 1, 122);
        panel.addChild(closeButton);

        overlay = new HiddenWidget();
        overlay.addChild(panel);
        // The overlay starts a full canvas height down, out of view, until show animates it up.
        overlay.setAbsolutePosition(0, Canvas2.height);
        overlay.setVisible(true);
    }

    @Override
    public void release() {
        super.release();

        panel = null;
        scrollArea = null;
        titleLabel = null;
        selectedItem = null;
        closeButton = null;

        // release disposes the overlay, so build must have run before release.
        overlay.dispose();
        overlay = null;
    }

    public void onOpening() {
    }

    public void onClosed() {
    }

    public void onAction() {
    }

    @Override
    public int update() {
        int b = super.update();

        // The base update always returns the no-button value 16777214, so the overlay's tick
        // supplies the pressed code.
        if (b == 16777214) b = overlay.tick();

        switch (state) {
            case 0:
                break;

            case 1:
                // The timer counts down from 250 and progress is 1 - timer/250. With 125 left,
                // progress is 0.5 and y lies at the curve's midpoint.
                timer -= Main.clampedDelta;
                // When the timer expires, the overlay snaps exactly to targetY and the panel
                // becomes fully shown.
                if (timer <= 0) {
                    timer = 0;
                    state = 2;
                    overlay.setAbsolutePosition(overlay.getAbsoluteX(), targetY);
                }else {
                    float time = 1.0f - (timer / 250.0f);
                    int y = (int) GameUtils.smoothStep(startY, targetY, time);
                    overlay.setAbsolutePosition(overlay.getAbsoluteX(), y);
                }
                break;

            case 2:
                // The close code reaches activate only in the fully shown state.
                switch (b) {
                    case 1:
                        activate( );
                        break;
                }
                break;

            case 3:
                // Slide-out progress uses the timer value from before this frame's decrement,
                // capped at 250.
                int time = 250;
                if (timer <= time) time = timer;

                timer -= Main.clampedDelta;
                if (timer <= 0) {
                    timer = 0;
                    // After the slide-out, the state returns to hidden and onClosed runs once.
                    state = 0;
                    overlay.setAbsolutePosition(overlay.getAbsoluteX(), targetY);
                    onClosed();
                }else {
                    float p = 1.0f - (time / 250.0f);
                    int y = (int) GameUtils.smoothStep(startY, targetY, p);
                    overlay.setAbsolutePosition(overlay.getAbsoluteX(), y);
                }
                break;

        }

        return b;
    }

    @Override
    public final void show() {
        // onOpening runs before the base check, so it is called even when the panel is already
        // shown or showing.
        onOpening();
        super.show();

        // Starting from the overlay's current y lets a show that interrupts a slide-out continue
        // from where the panel is.
        startY = (int) overlay.getAbsolutePosition().y;
        targetY = 0;
    }

    @Override
    public void hide() {
        super.hide();

        startY = (int) overlay.getAbsolutePosition().y;
        // Hiding moves the overlay down by the panel height, which puts a panel built at the
        // canvas bottom just out of view.
        targetY = panel.getHeight();
    }

    @Override
    public void refresh() {
        panel.render();
    }

    public void activate() {
        onAction();
    }

    public final int getItemHeight() {
        // Item height is one third of the panel width; for example, a 450-wide panel gives 150.
        return panel.getWidth() / 3;
    }

}
