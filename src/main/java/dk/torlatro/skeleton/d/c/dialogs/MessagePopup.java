/*
 * Builds an alert dialog whose body is a list of text lines held in a MenuList. The no-argument
 * form fills the list with fixed sample text. The Quest form fills it with the quest's description
 * lines and sets up the dialog with button id -1.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.skeleton.widget.MenuList;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.TextEntry;

public final class MessagePopup extends AlertDialog2 {
    private Quest pages;

    public MessagePopup() {
        super.configure("message!", "Title!", null, -1, 0, false, -1, false);
        // The list spans the full canvas and uses the dialog's message font, with a gap of twice
        // the renderer padding.
        MenuList menuList = new MenuList(0, 0, Canvas2.width, Canvas2.height, MenuRenderer.PADDING * 2, this.getMessageFont());
        menuList.addItem("BUILD 1 X BOUNCY CASTLE", false);
        menuList.addItem("Aliquam sed ante leo, at fringilla leo. Proin sagittis, nibh eget lobortis ultrices, enim erat sollicitudin neque, eu porta lacus diam in neque. Aliquam ac ante est. Duis sollicitudin tristique ante nec ultricies. Nulla facilisi.", false);
        // Clears the text that configure placed in the message area, so the list is the only thing
        // in the body.
        this.messageText.clearChildren();
        this.messageText.addItem(menuList, false);
    }

    public MessagePopup(final String s, final Quest pages, final Object o, final int leftSource, final int iconWidth, final boolean b) {
        this.pages = pages;
        // The base button id is set to -1 before configure, and -1 is passed to configure as well.
        super.primaryButtonId = -1;
        super.configure("", s, null, -1, 0, false, 70, true);
        final MenuList menuList = new MenuList(0, 0, Canvas2.width, Canvas2.height, MenuRenderer.PADDING * 2, this.getMessageFont());
        // Requires a non-null Quest; it is used here without a check.
        final TextEntry[] buildDescriptions = this.pages.buildDescriptions(false, false);
        for (int i = 0; i < buildDescriptions.length; ++i) {
            // Only the last description line is flagged true when it is added.
            menuList.addItem(buildDescriptions[i].text, i == buildDescriptions.length - 1);
        }
        this.messageText.clearChildren();
        this.messageText.addItem(menuList, true);
    }

    @Override
    public final int tick() {
        return super.tick();
    }

    @Override
    public final void update() {
        super.update();
    }
}
