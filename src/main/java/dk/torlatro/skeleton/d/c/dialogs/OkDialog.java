/*
 * Alert dialog with a looked-up first text and an "OK" button. When tick returns 1, it opens the
 * job, resets PartManager and pops the in-game state.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.widget.AlertDialog2;

public final class OkDialog extends AlertDialog2 {

	public OkDialog(String message, Object callback, int buttonArea1, int buttonArea2, boolean isRemovable) {
		super.configure(StringTable.lookup(2949140), message, callback, buttonArea1, buttonArea2, isRemovable, 86, true);
		titleLabel.setOffset(1);
		if (primaryButton != null) {
			primaryButton.setIconId( -1);
			primaryButton.setLabel("OK");
			primaryButton.setSlot(1, buttonArea1, 122);
		}

	}

	@Override
	public final int tick() {

		int result = super.tick();

		// openJob runs before reset, and the state pop comes last. The result 1 is still returned
		// to the caller.
		if (result == 1) {
			
			PartManager.openJob();		
			PartManager.reset();
			StateInGame.popState();			
		}

		return result;
	}

	@Override
	public final void update() {

		super.update();

	}
}
