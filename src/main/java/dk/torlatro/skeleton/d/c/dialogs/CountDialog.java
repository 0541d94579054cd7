/*
 * Alert dialog that adds an IconLabel showing GameConfig.coins below its message. layout places
 * the label and grows the dialog to fit it, and onShow logs the first message item before the
 * dialog is shown.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.skeleton.widget.IconLabel;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class CountDialog extends AlertDialog2 {

	IconLabel countBar;

	public CountDialog(String message, boolean isRemovable) {

		super.configure(message, StringTable.lookup(1441792), null, 16, -1, isRemovable, 75, false);

		// A count of exactly 1 picks one text, and every other value, including 0, picks the
		// other. The count is written into the first placeholder.
		if (GameConfig.coins == 1) {

			countBar = new IconLabel(229, 0, GameUtils.replaceFirstPlaceholder(StringTable.lookup(786455), "" + GameConfig.coins), MenuRenderer.PADDING, getHeight() - DebugFont.lineHeights[0], getWidth());
		}else {

			countBar = new IconLabel(229, 0, GameUtils.replaceFirstPlaceholder(StringTable.lookup(786454), "" + GameConfig.coins), MenuRenderer.PADDING, getHeight() - DebugFont.lineHeights[0], getWidth());
		}

		addChild(countBar);

	}

	@Override
	public final void layout() {

		super.layout();

		// This runs after super.layout, so messageText has its final bounds. The label sits one
		// padding below the message and is two paddings narrower than it.
		countBar.setLocalX(messageText.getLeft());
		countBar.setLocalY(messageText.getBottom() + MenuRenderer.PADDING);
		countBar.setWidth(messageText.getWidth() - (MenuRenderer.PADDING << 1));

                // The label's height is added to whatever height super.layout left.
                setHeight(getHeight() + countBar.getHeight());

	}
	@Override
	public final void onShow() {
                        // Logs event code 64 with the text of the first message item, so
                        // messageText must hold at least one item.
                        GameLog.log(new LogEvent(64L, messageText.getItem(0).getText()));
			super.onShow();
		}
}
