/*
 * Builds and runs a modal message box. configure clears the widget's children and rebuilds a
 * title, a message list, a page counter and up to two buttons from the given ids. layout then
 * sizes and centers those controls. tick turns a pressed button into an action, passed to
 * ActionHandler together with the stored data. onShow runs layout and can pause the game, and
 * resumeGame resumes it only when pausesGame is set. The no-argument constructor builds no
 * controls, so configure must run before updateCounter, layout or update, which all use them.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.dailybonus.ActionHandler;
import dk.torlatro.skeleton.dailybonus.ScreenManager;

public class AlertDialog2 extends Widget {

  /**
   * A button id of -1 means that button is not created; tick compares returned ids against these
   * two.
   */
  protected int primaryButtonId;
  private int secondaryButtonId;

  protected TextWidget titleLabel;
  protected TextListContainer messageText;
  protected Button2 primaryButton;
  protected TextWidget counterLabel;

  public int soundId = -1;
  public boolean pending;
  public boolean pausesGame;
  public boolean cancellable;
  public boolean shown;

  private String message;
  private String title;

  protected Button2 secondaryButton;

  private Object data;

  public AlertDialog2() {
    super(0, 0, Canvas2.width, Canvas2.height);
  }

  public AlertDialog2(String message, String title, Object data, int primaryButtonId,
      int secondaryButtonId, boolean pausesGame, int soundId, boolean cancellable) {
    super(0, 0, Canvas2.width, Canvas2.height);

    configure(message, title, data, primaryButtonId, secondaryButtonId, pausesGame, soundId,
        cancellable);
  }

  @Override
  public void dispose() {
    titleLabel = null;
    messageText = null;
    primaryButton = null;
    secondaryButton = null;
    data = null;

    super.dispose();
  }

  public final void updateCounter(int index, int total) {
    // Totals below five leave the counter blank. For example, index 3 of total 7 shows "3 / 7",
    // and index 9 of total 7 is capped to "7 / 7".
    if (total < 5) {
      counterLabel.setText("");
    } else {
      counterLabel.setText(Math.min(index, total) + " / " + total);
      // Right-aligns the counter: its x is the dialog width minus the text width, the padding and
      // half the gap.
      counterLabel.setLocalX(getWidth() - (counterLabel.getTextWidth()) - MenuRenderer.PADDING
          - (Dimens.gap >> 1));

      if (primaryButton != null) {
        primaryButton.setLocalPosition(getWidth(), (int) (0.75f * getHeight()));
      }
      // Until the last item, a secondary button with action id 10 is shown, and tick handles 10
      // like a button id. If the button already exists, it is reset to that slot and icons instead
      // of being recreated.
      if (index != total) {
        if (secondaryButton == null) {
          secondaryButton = new Button2(false, ScreenManager.getCodeOffset(29), 0, 0);
          secondaryButton.setSlot(1, 10, -1);
          addChild(secondaryButton);
        } else {
          secondaryButton.setSlot(1, 10, -1);
          secondaryButton.setBaseIconId(226);
          secondaryButton.setActiveIconId(226);
          secondaryButton.setIdleIconId(226);
          secondaryButton.setIconId(ScreenManager.getCodeOffset(29));
        }
        secondaryButton.setLocalPosition(getWidth(), (int) (0.3f * getHeight()));
      }
    }
  }

  public void configure(String message, String title, Object data, int primaryButtonId,
      int secondaryButtonId, boolean pausesGame, int soundId, boolean cancellable) {
    // Replace raw Internet reachability errors with a text from the string table
    if (message.indexOf("isInternetReachable()") >= 0) {
      message = StringTable.lookup(786516);
    }

    // Removes the previous controls, so a reconfigured dialog holds only the set built below.
    clearChildren(true);
    Logger.log("Creating dialog: " + title + " : " + message);

    // Store parameters
    this.message = message;
    this.title = title;
    this.data = data;
    this.primaryButtonId = primaryButtonId;
    this.secondaryButtonId = secondaryButtonId;
    this.pausesGame = pausesGame;
    this.cancellable = cancellable;
    this.soundId = soundId;
    shown = true;

    // Initialize controls
    messageText = new TextListContainer(0, 0, Canvas2.width, Canvas2.height);
    messageText.addText(message, 4, false, false);
    messageText.setPaddingX(MenuRenderer.PADDING * 2);
    messageText.setPaddingY((MenuRenderer.PADDING * 2) / 2);
    addChild(messageText);

    titleLabel =
        new TextWidget(0, 0, Canvas2.width, Canvas2.height, 0, this.title, 7);
    titleLabel.setCentered(true);
    titleLabel.setOffset(0);
    addChild(titleLabel);

    counterLabel =
        new TextWidget(0, MenuRenderer.PADDING, Canvas2.width, DebugFont.lineHeights[12], 0,
            "", 12);
    counterLabel.setCentered(false);
    counterLabel.setOffset(0);
    addChild(counterLabel);

    // Reset to null so that hasTwoButtons and getDefaultButton only see buttons created by this
    // call.
    secondaryButton = null;
    // With both ids set, each button gets its own icons. A button on its own uses icon 238
    // instead.
    if (secondaryButtonId != -1) {
      if (primaryButtonId != -1) { // 2 buttons
        secondaryButton = new Button2(false, null, -1, -1, 293, 293, 0, 0);
      } else { // Single OK button
        secondaryButton = new Button2(false, 238, 0, 0);
      }
      secondaryButton.setSlot(1, secondaryButtonId, -1);
      addChild(secondaryButton);
    }

    primaryButton = null;
    if (primaryButtonId != -1) {
      if (secondaryButtonId != -1) { // 2 buttons
        primaryButton =
            new Button2(false, null, ScreenManager.getCodeOffset(13), -1, 226, 227, 0, 0);
      } else { // Single OK button
        primaryButton = new Button2(false, null, 238, -1, 226, 227, 0, 0);
      }
      primaryButton.setSlot(1, primaryButtonId, 122);
      addChild(primaryButton);
    }

    // A freshly configured dialog always starts as not pending.
    pending = false;
  }

  @Override
  public int tick() {
    int retValue = super.tick();
    // A result matching either button id or the counter's id 10 runs the action with the stored
    // data. It is then mapped to 1 for the primary button and to 2 for anything else. Other
    // results pass through unchanged.
    if (retValue == primaryButtonId || retValue == secondaryButtonId || retValue == 10) {
      ActionHandler.handleAction(retValue, data);
      if (retValue == primaryButtonId) {
        retValue = 1;
      } else {
        retValue = 2;
      }
    }
    return retValue;
  }

  @Override
  public void update() {
    // Draws the dialog frame, then the inset message panel, and only then the children, so both
    // frames sit behind text and buttons.
    MenuRenderer.drawNineSlice(MenuRenderer.normalFrames, 255, getAbsoluteX(), getAbsoluteY(),
        getWidth(), getHeight());
    MenuRenderer.drawNineSlice(MenuRenderer.pressedFrames, 255, messageText.getAbsoluteX(),
        messageText.getAbsoluteY(), messageText.getWidth(), messageText.getHeight());

    super.update();
  }

  public void layout() {
    int pad = MenuRenderer.PADDING * 2;

    Button2 btn;

    setWidth(getDialogWidth());

    // With two buttons, the secondary one sits at the top-right corner and the title stops short
    // of it. Otherwise the title spans the dialog width minus four pads.
    if (hasTwoButtons()) {
      secondaryButton.setLocalPosition(getWidth() - secondaryButton.getWidth(),
          secondaryButton.getHeight());
      titleLabel.setWidth(secondaryButton.getLeft() - (pad << 1));
    } else {
      titleLabel.setWidth(getDialogWidth() - (pad << 2));
    }

    int textLeftMargin;
    // Half the default button's width is reserved because that button is later placed at x =
    // getWidth(), overlapping the right side of the message column.
    if (getDefaultButton() == null) {
      textLeftMargin = pad * 2;
    } else {
      textLeftMargin = (getDefaultButton().getWidth() >> 1) + pad;
    }
    messageText.setWidth(getDialogWidth() - (pad << 1) - textLeftMargin);

    titleLabel.setHeight(titleLabel.getTextHeight());

    // Keep the height of the message within its screen part
    int minimum = MenuRenderer.textSpan(messageText.getItem(0).getFont(), 4);
    int maximum = Canvas2.height * 2 / 4;
    messageText.setHeight(GameUtils.clampInt(messageText.drawForeground(), minimum, maximum));

    titleLabel.setLocalPosition((pad << 1), (pad << 1));
    messageText.setLocalPosition((pad << 1), titleLabel.getBottom());
    setHeight(messageText.getBottom() + (pad << 1));
    btn = getDefaultButton();
    if (btn != null) {
      // The default button is centered vertically on the message panel.
      btn.setLocalPosition(getWidth(), messageText.getTop() + (messageText.getHeight() >> 1));
    }

    centerOnScreen();
  }

  public final void resumeGame() {
    if (pausesGame) {
      Main.resume();
    }
  }

  public final int getMessageFont() {
    return messageText.getItem(0).getFont();
  }

  public int getDialogWidth() {
    return (int) (0.6f * Canvas2.width);
  }

  public final boolean hasTwoButtons() {
    return primaryButton != null && secondaryButton != null;
  }

  public final Button2 getDefaultButton() {
    // Returns the primary button when it exists, otherwise the secondary one, and null when the
    // dialog has neither.
    return hasTwoButtons() ? primaryButton : primaryButton != null ? primaryButton : secondaryButton;
  }

  /**
   * Lays the dialog out before pausing. When closing, resumeGame undoes the pause only if this
   * dialog requested it.
   */
  public void onShow() {
    layout();
    if (pausesGame) {
      Main.pause();
    }
  }

  public final String describe() {
    return "{ Title:\"" + title + "\" Msg:\"" + message + "\" }";
  }

  /**
   * Centers this widget within its parent, or within the screen if it has no parent.
   */
  protected final void centerOnScreen() {
    int w, h;

    if (parent != null) {
      w = parent.getWidth();
      h = parent.getHeight();
    } else {
      w = GameConfig.screenWidth;
      h = GameConfig.screenHeight;
    }

    // Shift binds looser than subtraction, so this is (w - width) / 2; a 480-wide parent and a
    // 288-wide dialog give x = 96.
    setLocalPosition(w - getWidth() >> 1, h - getHeight() >> 1);
  }

  public final boolean isCancellable() {
    return cancellable;
  }

}
