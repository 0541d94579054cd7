/*
 * Text dialog with one or two buttons. Both constructors pass through layoutDialog, which chooses
 * the button areas for configure and then styles the buttons. layout grows the dialog to fit two
 * small buttons or one large one, places the buttons along the bottom, narrows the message and
 * centres the dialog on screen.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class TextDialog extends AlertDialog2 {

	/**
	 * label stays null for the first constructor and holds option1 for the second.
	 */
	public String label = null;
	public int textWidth;
        public int buttonWidth;

	public TextDialog(String labelKey, String message, String messageText, int buttonWidth, String buttonName, int textWidth) {
            this.textWidth = textWidth;
            this.buttonWidth = buttonWidth;
            // label is still null here, so option1 is null. messageText becomes the secondary
            // label and buttonName the primary one.
            layoutDialog(labelKey, message,label,messageText, buttonWidth, buttonName, textWidth) ;
            
	}

	public TextDialog(String labelKey, String message, String option1, String option2, String pathToEmail) {
		super();
		label = option1;
                textWidth = -1;
                buttonWidth = -1;
                // option1 decides below whether a primary button area is requested, and
                // pathToEmail becomes the primary label.
                layoutDialog(labelKey, message,option1,option2, -1, pathToEmail, -1) ;
		
	}

        
        private void layoutDialog(String labelKey, String message, String option1, String option2, int buttonWidth, String buttonName, int textWidth) {

          // When both ints are -1, a non-null option1 requests areas 49 and 50, while a null one
          // requests only area 50. Otherwise textWidth and buttonWidth are passed straight through
          // as the two button areas.
          if ((textWidth == -1) && (buttonWidth == -1)) {
            if (option1 != null) {
			configure(message, labelKey, this, 49, 50, false, -1, true);
            } else {
			configure(message, labelKey, this, -1, 50, false, -1, true);
            }

            } else {
			configure(message, labelKey, this, textWidth, buttonWidth, false, -1, true);
		}

		// Both branches style secondaryButton, so configure must have created it. A present
		// primary button takes icon 207, and the secondary then switches from 206 to 207 to match.
		if (primaryButton != null) {
			primaryButton.setBaseIconId(207);
			primaryButton.setActiveIconId(207);
			primaryButton.setLabel(buttonName);
			primaryButton.setIconId( -1);
			primaryButton.setFontId(0x0c);

			secondaryButton.setBaseIconId(207);
			secondaryButton.setActiveIconId(207);
			secondaryButton.setLabel(option2);
			secondaryButton.setIconId( -1);
			secondaryButton.setFontId(0x0c);

		}else {

			secondaryButton.setBaseIconId(206);
			secondaryButton.setActiveIconId(206);
			secondaryButton.setLabel(option2);
			secondaryButton.setIconId( -1);
			secondaryButton.setFontId(0x0c);
		}

	}

	@Override
	public final void layout() {
		super.layout();
		// The height grows by one large button plus two paddings to fit the button row.
		setHeight(getHeight() + Dimens.largeButtonHeight + (MenuRenderer.PADDING << 1));
		if (primaryButton != null) {
			// With two buttons, the width is two small buttons plus four paddings. The secondary
			// button goes on the left and the primary on the right, both one padding above the
			// bottom. For example, smallButtonWidth 100 with PADDING 5 gives a width of 220, a
			// secondary x of 55 and a primary x of 160.
			setWidth((Dimens.smallButtonWidth << 1) + (MenuRenderer.PADDING << 2));
			secondaryButton.setLocalPosition(MenuRenderer.PADDING + (Dimens.smallButtonWidth >> 1), getHeight() - (Dimens.smallButtonHeight >> 1) - MenuRenderer.PADDING);
			primaryButton.setLocalPosition(getWidth() - (Dimens.smallButtonWidth >> 1) - (MenuRenderer.PADDING << 1), getHeight() - (Dimens.smallButtonHeight >> 1) - MenuRenderer.PADDING);
		}else {
			// With one button, the width is a large button plus two paddings, and the button is
			// centred horizontally.
			setWidth(Dimens.largeButtonWidth + (MenuRenderer.PADDING << 1));
			secondaryButton.setLocalPosition( (getWidth() >> 1), getHeight() - (Dimens.largeButtonHeight >> 1) - MenuRenderer.PADDING);
		}
		// The message is eight paddings narrower than the dialog. Centring comes last, so it uses
		// the final size.
		messageText.setWidth(getWidth() - (MenuRenderer.PADDING << 3));
		centerOnScreen();
	}
}
