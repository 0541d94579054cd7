/*
 * Extends the alert dialog with an image box on the left and, to its right, a subtitle list box
 * above the message text. init runs the parent's configure and then adds a list box holding the
 * subtitle; the overridden configure does nothing, so init is what fills this dialog. layout sizes
 * the image box from the image's aspect ratio and fits the text column into the remaining width.
 * update then draws the image and an optional frame.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;

public class ImageDialog extends AlertDialog2 {

  private int imageId = -1;

  // Bounds of the preview image
  protected Rect3 contentBounds;

  protected boolean showImage;

  private ScrollPanel listBox;

  protected TextWidget subtitleLabel;

  public ImageDialog() {
    super();
  }

  public ImageDialog(int imageId, boolean showImage, String message, String subtitle, String title,
      Object data, int primaryButtonId, int secondaryButtonId, boolean pausesGame, int soundId,
      boolean cancellable) {
    super();

    init(imageId, showImage, message, subtitle, title, data, primaryButtonId, secondaryButtonId,
        pausesGame, soundId, cancellable);
  }

  /**
   * One and a half times PADDING; with a PADDING of 8 it is 12.
   */
  private static int spacing() {
    return MenuRenderer.PADDING + (MenuRenderer.PADDING >> 1);
  }

  @Override
  public final void dispose() {
    subtitleLabel = null;
    contentBounds = null;

    super.dispose();
  }

  public void drawImage(int bi, int x, int y, int w, int h) {
    int imgScale;
    int imgWidth = Draw.getImageWidth(bi);
    int imgHeight = Draw.getImageHeight(bi);
    // With showImage, the image is fitted inside the box less a two-PADDING inset on each side and
    // drawn centered. Otherwise it is fitted to the full box and drawn from its top-left corner.
    int bgPadding = showImage ? 2 * MenuRenderer.PADDING : 0;

    imgScale = Carousel.fitScale(imgWidth, imgHeight, w - (bgPadding << 1), h - (bgPadding << 1));
    if (showImage) {
      // With a background the image is inset and centered
      MenuRenderer.drawScaled(bi, x + (w >> 1), y + (h >> 1), imgScale, 0.5f, 0.5f);
    } else {
      MenuRenderer.drawScaled(bi, x, y, imgScale, 0, 0);
    }
  }

  public final void init(int imageId, boolean showImage, String message, String subtitle,
      String title, Object data, int primaryButtonId, int secondaryButtonId, boolean pausesGame,
      int soundId, boolean cancellable) {

    super.configure(message, title, data, primaryButtonId, secondaryButtonId, pausesGame,
        soundId, cancellable);
    this.imageId = imageId;
    this.showImage = showImage;

    contentBounds = new Rect3();
    listBox = new ScrollPanel(0, 0, 1, 1);
    listBox.setScrolling(false);
    addChild(listBox);
    // Initialize controls
    subtitleLabel = new TextWidget(0, 0, 1, 1, 0, subtitle, 6);
    subtitleLabel.setCentered(false);
    subtitleLabel.setOffset(0);
    listBox.addChild(subtitleLabel, false);
  }

  /**
   * Does nothing; init calls the parent's configure directly instead.
   */
  @Override
  public final void configure(String message, String title, Object data, int primaryButtonId,
      int secondaryButtonId, boolean pausesGame, int soundId, boolean cancellable) {

  }

  @Override
  public final void update() {
    super.update();

    int ax = getAbsoluteX(), ay = getAbsoluteY();

    // Drawn after super.update, so the image and its frame appear above the dialog frames and
    // children.
    if (imageId != -1) {
      drawImage(imageId, ax + contentBounds.x, ay + contentBounds.y, contentBounds.width,
          contentBounds.height);
    }

    if (showImage) {
      // Frame around the preview image
      MenuRenderer.drawNineSlice(MenuRenderer.disabledFrames, 255, contentBounds.x + ax,
          contentBounds.y + ay, contentBounds.width, contentBounds.height);
    }
  }

  @Override
  public void layout() {
    int y;

    setWidth(getDialogWidth());

    if (hasTwoButtons()) {
      secondaryButton.setLocalPosition(getWidth() - secondaryButton.getWidth(),
          secondaryButton.getHeight());
      titleLabel.setWidth(secondaryButton.getLeft() - (spacing() << 1));
    } else {
      titleLabel.setWidth(getDialogWidth() - (spacing() << 2));
    }

    titleLabel.setHeight(titleLabel.getTextHeight());

    titleLabel.setLocalPosition((spacing() << 1), (spacing() << 1));

    // First we calculate image boundaries, then we use the remaining room to
    // the right of it to position the text.
    contentBounds.width = ((getDialogWidth() - (spacing() * 3)) / 3);
    int width2 = Draw.getImageWidth(imageId);
    int height2 = Draw.getImageHeight(imageId);
    if (width2 > height2) {
      contentBounds.height = height2 * contentBounds.width / width2;
    } else {
      contentBounds.height = height2 * contentBounds.width / width2;
    }

    // getDefaultButton must not be null here, so at least one button id has to be set. Half the
    // button's width is kept free because it sits on the dialog's right edge.
    int listBoxWidth =
        (getDialogWidth() - contentBounds.width - (spacing() * 4) - (getDefaultButton()
            .getWidth() >> 1));
    messageText.setWidth(listBoxWidth);
    listBox.setWidth(listBoxWidth);

    // Subtitles of three or more lines keep their full width and scroll in the list box
    if (subtitleLabel.getText() != null
        && MenuRenderer.wrappedLines(subtitleLabel.getText(), subtitleLabel.getFont(),
            listBoxWidth, subtitleLabel.getPadding()) >= 3) {
      // Such a subtitle stays one line high and as wide as its text, and the list box scrolls it.
      // Shorter subtitles wrap to the column width instead.
      subtitleLabel.setWidth(subtitleLabel.getTextWidth());
      subtitleLabel.setHeight(MenuRenderer.textSpanPadded(subtitleLabel.getFont(), 1,
          spacing()));
      listBox.setScrolling(true);
    } else {
      subtitleLabel.setWidth(listBoxWidth);
      subtitleLabel.setHeight(subtitleLabel.getTextHeight());
      listBox.setScrolling(false);
    }

    subtitleLabel.setCentered(true);

    listBox.setHeight(subtitleLabel.getHeight());
    // Message height is what remains of the image height below the subtitle, so the text column
    // ends level with the image box.
    messageText.setHeight(contentBounds.height - listBox.getHeight());
    contentBounds.setPosition(spacing() << 1, titleLabel.getBottom() + spacing());
    subtitleLabel.setPositionFromAnchor(0, 0);
    listBox.setLocalPosition(contentBounds.getRight() + spacing(), titleLabel.getBottom()
        + spacing());
    listBox.drawBackground();

    messageText.setLocalPosition(contentBounds.getRight() + spacing(), listBox.getBottom());

    // Dialog height follows whichever column reaches lower, plus two spacings.
    setHeight(Math.max(contentBounds.getBottom(), messageText.getBottom()) + (spacing() << 1));

    Button2 btn = getDefaultButton();
    y = messageText.getTop() + (messageText.getHeight() >> 1);
    btn.setLocalPosition(getWidth(), y);

    centerOnScreen();
  }

  @Override
  public final int getDialogWidth() {
    return (int) (0.85f * Canvas2.width);
  }

}
