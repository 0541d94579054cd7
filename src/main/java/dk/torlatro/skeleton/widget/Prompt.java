/*
 * Shows a message panel that slides up from below the canvas, rests, then slides back down. The
 * constructor builds a button background and a text label as children and parks the panel at the
 * canvas bottom. show sizes the panel to the button, starts the slide and pauses the game when
 * asked; hide resumes it. Each frame, tick drives a state machine: 0 rises, 1 waits and 2 falls.
 * Once the panel is off screen, tick returns -1.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.dailybonus.DialogManager2;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.d.c.screens.HomeScreen;

public final class Prompt extends Widget {

    private String message;

    public ButtonWidget buttons;
    /**
     * Slide phase. It starts at 0 in both constructors, and show resets it to 0.
     */
    private int state;
    public boolean pauseGame;
    private String title;

    protected Prompt() {
        super(0, 0, Canvas2.width, Canvas2.height);
        elapsed = 0;
        state = 0;
    }

    public final void dispose() {
        super.dispose();
        buttons.dispose();
    }

    /**
     * Milliseconds spent resting in state 1. It is reset when the rise ends.
     */
    private int elapsed;

    public int tick() {
        // The speed is 100 pixels per second, so a 16 ms frame moves 1.6 pixels before the
        // position is truncated to int.
        float delta = Main.clampedDelta / 1000.0F;

        float newY;

        switch (state) {
            case -1:
                // Finished: the caller gets -1 instead of the passive 0xfffffe.
                return state;

            case 2:

                DialogManager2.rollEnabled = false;

                newY = delta * 100.0F + getAbsoluteY();
                // The rest line puts the panel's bottom a fifth of its height above the canvas
                // bottom: a canvas of 800 and a panel of 100 give a top of 680.
                if (newY <= Canvas2.height - getHeight() * 1.2F) {
                    newY = Canvas2.height - getHeight() * 1.2F;
                }
                // When the top reaches the canvas bottom the panel is fully hidden, and state -1
                // ends the prompt.
                if (newY >= Canvas2.height) {
                    newY = Canvas2.height;
                    state = -1;
                }
                setAbsolutePosition(getAbsoluteX(), (int) newY);
                break;

            case 0:

                DialogManager2.rollEnabled = true;
                newY = getAbsoluteY() - delta * 100.0F;
                // Reaching the rest line snaps the panel onto it and starts the wait.
                if (newY <= Canvas2.height - getHeight() * 1.2F) {
                    elapsed = 0;
                    state = 1;
                    newY = Canvas2.height - getHeight() * 1.2F;
                }
                setAbsolutePosition(getAbsoluteX(), (int) newY);
                break;

            case 1:
                elapsed += Main.clampedDelta;
                // Keeps the panel pinned to the rest line while it waits.
                if (getAbsoluteY() <= Canvas2.height - getHeight() * 1.2F) {
                    setAbsolutePosition(getAbsoluteX(), (int) (Canvas2.height - getHeight() * 1.2F));
                }
                // After more than 10000 ms of accumulated frame time the panel starts to fall.
                if (elapsed > 10000) {
                    state = 2;
                }
                break;
            default:

        }

        // This override does not call Widget.tick, so children, fader and overlay are not advanced
        // here. It reports the passive code until the prompt ends.
        return 0xfffffe;
    }

    protected TextListContainer messageLabel;

    public Prompt(String message, String title, boolean pauseGame) {

        super(0, 0, Canvas2.width, Canvas2.height);

        // A message that mentions isInternetReachable() is replaced by a string-table entry before
        // it is logged or shown.
        if (message.indexOf("isInternetReachable()") >= 0) {

            message = StringTable.lookup(786516);
        }

        // Drops any children before the button and label are added.
        clearChildren(true);
        Logger.log("Creating prompt: " + title + " : " + message);
        this.title = title;
        this.pauseGame = pauseGame;
        this.message = message;

        int frames[] =
                {
                    699, 700, 701
                };
        Draw.getImageWidth(frames[0]);
        Draw.getImageWidth(frames[1]);
        Draw.getImageWidth(frames[2]);

        // Frames for the button, then widths and heights scaled by 70/75 and 75/75 of the first
        // and last frames.
        int iconIds[] = new int[]
                {
                    699, 700, 701, Draw.getImageWidth(699) * 70 / 75, Draw.getImageHeight(699) * 75 / 75, Draw.getImageWidth(701) * 70 / 75, Draw.getImageHeight(701) * 75 / 75
                };

        // Assumes view 1 is a HomeScreen; the cast throws if it is not.
        HomeScreen home = ((HomeScreen) ScreenManager.getView(1));

        buttons = new ButtonWidget(iconIds, false, "", 0, 0, home.getContentPanel().getWidth() - MenuRenderer.PADDING * 4);
        buttons.setLabel("");
        addChild(buttons);
        // The top starts at the canvas bottom, so the panel stays hidden until tick raises it. X
        // lines up with the home content panel, inset by twice the padding.
        setAbsolutePosition(home.getContentPanel().getAbsoluteX() + MenuRenderer.PADDING * 2, Canvas2.height);

        // The label matches the button's width and the height of frame 699.
        messageLabel = new TextListContainer(0, 0, home.getContentPanel().getWidth() - MenuRenderer.PADDING * 4, Draw.getImageHeight(699));
        messageLabel.addText(message, 10, false, false);
        messageLabel.setPaddingX(MenuRenderer.PADDING * 2);
        messageLabel.setPaddingY(MenuRenderer.PADDING * 2 / 2);
        addChild(messageLabel);

    }

    public void update() {

        buttons.render();
        super.update();
    }

    public void show() {
        // The button's size feeds the rest-line math in tick.
        setWidth(buttons.getWidth());
        setHeight(buttons.getHeight());
        state = 0;
        // Pairs with the resume in hide, so call hide once for each show while pauseGame is
        // unchanged.
        if (pauseGame) {
            Main.pause();
        }
    }

    public void hide() {
        if (pauseGame) {
            Main.resume();
        }
    }

    /**
     * Used in log text. Quotes inside the title or message are not escaped.
     */
    public String describe() {
        return "{ Title:\"" + title + "\" Msg:\"" + message + "\" }";
    }
}
