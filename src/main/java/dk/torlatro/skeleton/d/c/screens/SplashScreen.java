/*
 * Shows a single OK button in the bottom-right corner inside a backdrop that slides between half
 * the canvas height and the top. The widgets are static, so every instance shares them and each
 * reset rebuilds them. update asks the backdrop for the pressed code and animates its y over a
 * 250-unit timer while showing or hiding. When fully shown, pressing OK (code 0) starts the hide
 * and pops the in-game state.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.HiddenWidget;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class SplashScreen extends TransitionState {

    private static HiddenWidget backdrop;
    private static Button2 okButton;

    @Override
    public final void reset() {
        // reset does not call the base reset, so state, timer and y values carry over from earlier
        // use.
        backdrop = new HiddenWidget();

        okButton = new Button2(false, null, 210, 226, 226, 226, 0, 0);
        okButton.setSlot(1, 0, 122);
        // This leaves one padding between the button and the canvas's right and bottom edges.
        okButton.setAbsolutePosition( Canvas2.width - okButton.getWidth() - MenuRenderer.PADDING, Canvas2.height - okButton.getHeight() - MenuRenderer.PADDING);
        backdrop.addChild(okButton); 


        backdrop.setVisible( true);
        // The backdrop starts half a canvas down, and hide sends it back there.
        backdrop.setAbsolutePosition(0, Canvas2.height >> 1);
    }

    @Override
    public final void release() {
        super.release();
        // The shared static backdrop is disposed and cleared, so reset must run before the next
        // update or render.
        backdrop.dispose();
        backdrop = null;

    }

    @Override
    public final int update() {
        int b = super.update();

        // The base always returns the no-button code 16777214, so the backdrop's tick supplies the
        // pressed code.
        if( b == 16777214) b = backdrop.tick(); 

        switch (state) {
            case 0:
                break;

            case 1:
                // The y is applied even on the expiring frame. Because the timer is clamped to 0,
                // progress is 1 and y lands on targetY; with 50 left, progress would be 0.8.
                timer -= Main.clampedDelta;
                if (timer <= 0) {
                    timer = 0;
                    state = 2;
                }
                float time = 1.0f - (timer / 250.0f);
                int y = (int) GameUtils.smoothStep(startY, targetY, time);
                backdrop.setAbsolutePosition( backdrop.getAbsoluteX(), y);
                break;

            case 2:
                switch( b)
                {
                    case 0:
                        // hide switches to state 3 before the pop, so later updates slide the
                        // backdrop down.
                        hide();
                        StateInGame.popState();
                        break;
                }
                break;

            case 3:
                timer -= Main.clampedDelta;
                if (timer <= 0) {
                    timer = 0;
                    state = 0;
                }

                // Slide-out progress uses the timer after this frame's decrement, capped at 250.
                int time2 = 250;
                if (timer <= 250) time2 = timer;

                float time3 = 1.0f - (time2 / 250.0f);
                int y2 = (int) GameUtils.smoothStep(startY, targetY, time3);
                backdrop.setAbsolutePosition( backdrop.getAbsoluteX(), y2);

                break;
        }

        return b;
    }

    @Override
    public final void show() {
        super.show();

        // Each show sets the OK button's held flag before the slide begins.
        okButton.setHeld( true);

        startY = (int) backdrop.getAbsolutePosition().y;
        targetY = 0;
    }

    @Override
    public final void hide() {
        super.hide();
        startY = (int) backdrop.getAbsolutePosition().y;
        targetY = Canvas2.height >> 1;
    }

    @Override
    public final void refresh() {
        backdrop.render();
    }

}
