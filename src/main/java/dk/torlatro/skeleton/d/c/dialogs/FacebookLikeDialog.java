/*
 * Dialog that takes the player through signing in and liking through PMiPSP, driven by the integer
 * state. State 0 is the start, 1 waits for sign-in after fbLogin, 2 waits for the like after
 * likeThemePark, 3 disables the dialog permanently, and 4 makes tick return 2. drawBackground
 * advances from state 0 or 1 by checking the sign-in and like status, and from 3 to 4, while tick
 * polls states 1 and 2. Inside this class, changeState is the only place that changes state, and
 * it also rewrites the infoText lines and the action button text.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.skeleton.widget.MenuList;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.TextWidget;
import dk.torlatro.skeleton.ipsp.PMiPSP;

public final class FacebookLikeDialog extends AlertDialog2 {

	public int state = 0;
	private MenuList infoText;
	private TextWidget actionButton;
	/**
	 * Frame and timer are static, so every instance shares one spinner phase.
	 */
	private static int animFrame = 0;
	private static int animTimer = 0;
	public FacebookLikeDialog() {

		// This path goes straight to state 3. The action button must exist first because
		// changeState(3) sets its text. infoText stays null here, and leaving state 0 does not
		// touch it.
		if (PMiPSP.isSignedInToFacebook() && PMiPSP.hasLikedThemePark(0)) {
			actionButton = new TextWidget(MenuRenderer.PADDING, getHeight() - DebugFont.lineHeights[0], getWidth(), DebugFont.lineHeights[0], 0, "", 0);
			changeState(3);
			super.configure(StringTable.lookup(786445), StringTable.lookup(786441), null, -1, 0, false, -1, false);
			PMiPSP.PermanantlyDisableFBLikeDialog();
		}else {
			// This path passes this as the callback, with button area 36.
			super.configure(StringTable.lookup(786444), StringTable.lookup(786441), this, 36, 0, false, -1, false);
			infoText = new MenuList(0, 0, Canvas2.width, Canvas2.height, MenuRenderer.PADDING * 2, getMessageFont());
			// When already signed in, the first line starts with the same appended text that
			// changeState uses to mark a step done.
			if (PMiPSP.isSignedInToFacebook()) {
				infoText.addItem(StringTable.lookup(786446) + " " + StringTable.lookup(786448), false);
			}else {
				infoText.addItem(StringTable.lookup(786446), false);
			}

			if (PMiPSP.isSignedInToFacebook() && PMiPSP.hasLikedThemePark(0)) {
				infoText.addItem(StringTable.lookup(786447) + " " + StringTable.lookup(786448), false);
			}else {
				infoText.addItem(StringTable.lookup(786447), false);
			}
			messageText.addChild(infoText, false);
			primaryButton.setIconId(238);

			// Here the button is added as a child. changeState(0) from the initial state 0 changes
			// nothing, so the button text stays empty.
			actionButton = new TextWidget(MenuRenderer.PADDING, getHeight() - DebugFont.lineHeights[0], getWidth(), DebugFont.lineHeights[0], 0, "", 0);
			addChild(actionButton);
			changeState(0);

		}	
	}

	// Marks the step of the state being left as done, then enters the new state
	private void changeState(final int newState) {
		switch (state) {
			case 0 : {

				break;
			}
			// Leaving state 1 for another state marks the sign-in line done. Any change out of
			// state 2 marks the like line done.
			case 1 : {
				if (newState != 1) {
					infoText.getItem(0).text = StringTable.lookup(786446) + " " + StringTable.lookup(786448);
				}

				break;
			}
			case 2 : {
				infoText.getItem(1).text = StringTable.lookup(786447) + " " + StringTable.lookup(786448);

				break;
			}
			default : {
				break;
			}
		}

		state = newState;
		switch (state) {
			case 1 : {
				// Entering state 1 starts the sign-in. Entering 2 sets the button text before
				// starting the like. Entering 3 clears the text and disables the dialog for good.
				PMiPSP.fbLogin();
				actionButton.setText(StringTable.lookup(786449));
				break;
			}
			case 2 : {
				actionButton.setText(StringTable.lookup(786450));
				PMiPSP.likeThemePark();
				break;
			}
			case 3 : {
				actionButton.setText("");
				PMiPSP.PermanantlyDisableFBLikeDialog();
				break;
			}
			default : {
				break;
			}
		}
	}

	@Override
	public final int tick() {

		int result = super.tick();
		// A result of 1 from super.tick becomes 0. In state 4 the result is forced to 2, whatever
		// super.tick returned.
		if (result == 1) {
			result = 0;
		}

		switch (state) {
			case 1 : {
				// State 1 polls sign-in on each tick. Once signed in, it jumps to 3 if the like is
				// already there and to 2 otherwise. The 5000 argument is passed straight to
				// hasLikedThemePark.
				if (PMiPSP.isSignedInToFacebook()) {
					if (PMiPSP.hasLikedThemePark(5000)) {
						changeState(3);
					}else {
						changeState(2);
					}
				}
				break;
			}
			case 2 : {
				if (PMiPSP.hasLikedThemePark(5000)) {
					changeState(3);
				}
				break;
			}
			case 4 : {
				result = 2;
				break;
			}
			default : {
				break;
			}
		}

		return result;
	}
	
	

	@Override
	public final void update() {
		super.update();
		//animate
		if(state == 0 || state ==3) return;
		if ((animTimer += Main.effectiveDelta) > 100) {
		 	if (++animFrame >= 8) {
		 		animFrame = 0;
		 	}
		 	animTimer -= 100;
		}
		
		// The frames use consecutive image ids starting at 1376, drawn centred one padding in from
		// the bottom-right corner.
		Draw.drawImage(1376+animFrame, getAbsoluteX() + getWidth() - (Dimens.loadingIconWidth >> 1) - MenuRenderer.PADDING, getAbsoluteY() + getHeight() - (Dimens.loadingIconHeight >> 1) - MenuRenderer.PADDING);
	}

	public final void drawBackground() {
		
		// Despite its name, this advances the flow. State 0 falls through to the state 1 check,
		// which enters 3, 2 or 1 based on the current sign-in and like status. State 3 moves to 4.
		switch (state) {
			case 0 : {
			}
			case 1 : {
				if (PMiPSP.isSignedInToFacebook()) {
					if (PMiPSP.hasLikedThemePark(0)) {
						changeState(3);
					}else {
						changeState(2);
					}
				}else {
					changeState(1);
				}
				break;
			}
			case 3 : {
				changeState(4);
				break;
			}
			default : {
				break;
			}
		}
	}

	@Override
	public final void layout() {

		super.layout();

		// In state 3 the button is not placed and the height is not grown. On the constructor path
		// that starts in state 3, the button is never added as a child.
		if (state != 3) {
			actionButton.setLocalX(messageText.getLeft());
			actionButton.setLocalY(messageText.getBottom() + MenuRenderer.PADDING);
			actionButton.setWidth(messageText.getWidth() - MenuRenderer.PADDING * 2);
			setHeight(getHeight() + actionButton.getHeight());
		}
	}
}
