/*
 * Alert dialog that shows an item image above its message with an "ok" button. When tick returns 1
 * and linkToGame is set, it asks DialogManager for an entry dialog with the same item id.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class ItemOkDialog extends AlertDialog2 {

    protected int itemId;
    boolean linkToGame;
    int centerX;
    int centerY;
    int count;

    public ItemOkDialog(String message, String itemName, Object callback, int buttonArea1, int buttonArea2, boolean isRemovable, boolean linkToGame, int itemId, int count) {
        // primaryButtonId is set before configure runs.
        this.primaryButtonId = buttonArea1;
        
        this.itemId = itemId;
        this.linkToGame = linkToGame;
        this.count = count;
        // itemName goes in the first configure slot and message in the second.
        super.configure(itemName, message, callback, buttonArea1, buttonArea2, isRemovable, 86, true);
        titleLabel.setOffset(1);
        if (primaryButton != null) {
            primaryButton.setIconId(-1);
            primaryButton.setLabel("ok");
            primaryButton.setSlot(1, buttonArea1, 122);
        }

        // These are half the image size, and update uses centerX/2 as its x offset. For example, a
        // 64x48 image gives centerX 32, an x offset of 16, and an image top at the origin minus
        // 24, plus two paddings.
        centerX = (Draw.getImageWidth(this.itemId) / 2);
        centerY = (Draw.getImageHeight(this.itemId) / 2);
    }

    @Override
    public final int tick() {

        int result = super.tick();

        // Only a result of 1 combined with linkToGame opens the follow-up dialog, and the result
        // is returned unchanged either way.
        if (result == 1 && linkToGame) {
           DialogManager.createEntryDialog(StringTable.lookup(786472),-1,null,55,0,false,this.itemId);
        }

        return result;
    }

    @Override
    public final void update() {

        if (itemId != -1) {

            // Drawn before super.update, so the dialog paints after the image.
            Draw.drawImage(itemId, messageText.getOriginX() + (centerX/2), getOriginY() - centerY + (MenuRenderer.PADDING << 1));
        }

        super.update();


    }
}
