/*
 * Alert dialog that draws an optional image above its message and pushes in-game state 21 when
 * tick returns 1.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class EntryDialog extends AlertDialog2 {

	int imageId;
	int centerX;
	int centerY;

	public EntryDialog(String message, Object callback, int buttonArea1, int buttonArea2, boolean isRemovable, int imageId) {
		this.imageId = imageId;

		// A looked-up text goes in the first configure slot and the caller's message in the
		// second.
		super.configure(StringTable.lookup(2949142), message, callback, buttonArea1, buttonArea2, isRemovable, 86, true);
		titleLabel.setOffset(1);
		// primaryButton may be null after configure. When it exists, it loses its icon, shows "OK"
		// and is given slot 1 with buttonArea1.
		if (primaryButton != null) {
			primaryButton.setIconId( -1);
			primaryButton.setLabel("OK");
			primaryButton.setSlot(1, buttonArea1, 122);
		}

		// These are half the image size and are used by update to place the image. They are
		// computed even when imageId is -1.
		centerX = (Draw.getImageWidth(this.imageId) / 2);
		centerY = (Draw.getImageHeight(this.imageId) / 2);
	}

	@Override
	public final int tick() {

		int result = super.tick();

		// A result of 1 pushes state 21, and the result is still returned unchanged.
		if (result == 1) {
			StateInGame.pushState(21);
		}

		return result;
	}

	@Override
	public final void update() {

		if (imageId != -1) {

			// The image is drawn before super.update, so the dialog paints after it. Its x is
			// messageText's origin plus a quarter of the image width, and its y is half the image
			// height above the dialog origin, plus two paddings.
			Draw.drawImage(this.imageId, messageText.getOriginX() + centerX / 2, getOriginY() - centerY + (MenuRenderer.PADDING << 1));
		}

		super.update();
	}
}
