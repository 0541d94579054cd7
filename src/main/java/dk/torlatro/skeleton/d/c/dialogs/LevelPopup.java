/*
 * Builds an alert dialog for a Quest, with a body made of the quest's description lines in place
 * of plain message text. The construction chooses the primary button's id and icon from the quest,
 * and tick keeps the icon in step with the quest's verified state while the dialog is open.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.skeleton.widget.MenuList;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.TextEntry;

public final class LevelPopup extends AlertDialog2 {
    private Quest pageSource;
    private int x;

    public LevelPopup(final String s, final Quest pageSource, final int leftSource, final Object o, int buttonId, final int iconWidth, final boolean b) {
        this.pageSource = pageSource;
        this.x = leftSource;
        // The base field keeps the caller's id even when the id passed to configure below is
        // changed to -1.
        super.primaryButtonId = buttonId;
        // A quest with exactly one rule whose first rule type is 32 gets -1 instead of the
        // caller's id, both in configure and in the button slot.
        if (pageSource != null && pageSource.getRuleCount() == 1 && pageSource.getFirstRuleType(0) == 32) {
            buttonId = -1;
        }
        super.configure("", s, o, buttonId, iconWidth, b, 86, true);
        if (this.primaryButton != null) {
            this.primaryButton.setIconId(pickIcon(this.pageSource));
            this.primaryButton.setSlot(1, buttonId, 122);
        }
        final MenuList menuList = new MenuList(0, 0, Canvas2.width, Canvas2.height, MenuRenderer.PADDING * 2, this.getMessageFont());
        final TextEntry[] buildDescriptions = this.pageSource.buildDescriptions(false, false);
        for (int i = 0; i < buildDescriptions.length; ++i) {
            // Only the final line is passed true, so a quest with three lines gives false, false,
            // true.
            menuList.addItem(buildDescriptions[i].text, i == buildDescriptions.length - 1);
        }
        // Removes the message children that configure created, so only the description list is
        // left in the body.
        this.messageText.clearChildren();
        this.messageText.addItem(menuList, true);
    }

    /**
     * A null quest or a verified quest gets offset 13; only a quest that is not yet verified gets
     * offset 24.
     */
    private static int pickIcon(final Quest quest) {
        if (quest != null && !quest.isVerified()) {
            return ScreenManager.getCodeOffset(24);
        }
        return ScreenManager.getCodeOffset(13);
    }

    @Override
    public final int tick() {
        // The icon is refreshed only once the quest reports verified, so a change in verified
        // state after the dialog opens shows up on the next tick.
        if (this.primaryButton != null && this.pageSource != null) {
            final boolean verified = this.pageSource.isVerified();
            if (verified) {
                this.primaryButton.setIconId(pickIcon(this.pageSource));
            }
        }
        return super.tick();
    }

    @Override
    public final void update() {
        super.update();
    }
}
