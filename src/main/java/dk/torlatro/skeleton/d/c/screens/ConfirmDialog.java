/*
 * Builds a short two-button confirmation panel along the bottom of the screen by calling
 * SlidingPanel's build with an empty title and header height. Once the panel is fully shown and
 * the game is not paused, button action 2 pushes in-game state 5 and action 3 switches the screen
 * manager to view 5. The close action switches to view 0 and pops the in-game state.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.widget.Button2;

public final class ConfirmDialog extends SlidingPanel {

    @Override
    public final void reset() {
        // Because the title is empty and the height is one header, the panel is only a header
        // tall; build also resets the transition state and timers.
        super.build("", Dimens.headerHeight);

        // The two buttons sit at one quarter and three quarters of the panel width, a quarter of a
        // header down. On a 400-wide panel that puts them at x 100 and x 300.
        Button2 b = new Button2(false, StringTable.lookup(1900560), -1, 301, 301, 301, (panel.getWidth() >> 2), Dimens.headerHeight >> 2);
        b.setColor(1, 2);
        panel.addChild(b);

        b = new Button2(false, StringTable.lookup(1900561), -1, 301, 301, 301, panel.getWidth() - (panel.getWidth() >> 2), Dimens.headerHeight >> 2);
        b.setColor(1, 3);
        panel.addChild(b);
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final void onAction() {
        // The close button's code 1 reaches here through SlidingPanel.activate; view 0 is switched
        // to before the state is popped.
        ScreenManager.switchView( 0, -1);
        StateInGame.popState();
    }

    @Override
    public final int update() {

        int b = super.update();

        // Codes are acted on only in state 2 (fully shown), so presses during either slide are
        // ignored.
        switch (state) {
            case 2:
                if (!Main.isPaused()) {
                    switch (b) {
                        case 2:
                            StateInGame.pushState( 5);
                            break;
                        case 3:
                            ScreenManager.switchView( 5, -1);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        return b;

    }

    @Override
    public final void hide() {
        super.hide();
    }

    @Override
    public final void onOpening() {}

}
