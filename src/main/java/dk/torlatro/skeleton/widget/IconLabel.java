/*
 * Shows an optional icon Sprite followed by one line of text in a given font. setContent sizes the
 * label to fit when its width equals the canvas width. setParent moves the icon into the parent,
 * and the position setters and setVisible forward to the icon so both stay together. align and
 * setPadding shift the icon so that icon and text are centered in the label's width, and update
 * draws the text just right of the icon.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;

public final class IconLabel extends Widget {

  String text;
  int fontId;
  Sprite icon;
  int padding = 0;
  boolean aligned = false;

  public IconLabel(int iconId, int textId, String text, int x, int y, int width) {
    super(x, y, width, Canvas2.height);
    setContent(new Sprite(iconId, x, y), textId, text);
  }

  /**
   * The width argument is not used; starting at the canvas width makes setContent size the label
   * to its content.
   */
  public IconLabel(int fontId, String text, int x, int width) {
    super(x, 0, Canvas2.width, Canvas2.height);
    setContent(null, fontId, text);
  }

  public IconLabel(Sprite icon, int fontId, String text, int x, int y, int width) {
    super(x, y, width, Canvas2.height);
    setContent(icon, fontId, text);
  }

  private boolean hasIcon() {
    return icon != null;
  }

  private boolean hasText() {
    return text != null && text.length() > 0;
  }

  @Override
  public final void dispose() {
    icon = null;

    super.dispose();
  }

  public final void setPadding(int padding) {
    int totaleWidth;
    int off;

    this.padding = padding;
    // Recentering happens only after align has run, and the padding then counts toward the
    // centered width.
    if (aligned) {
      totaleWidth = 0;
      // Calculate offset so that text and image are centered in the available space
      if (hasIcon()) {
        totaleWidth += icon.getWidth();
      }
      if (hasText()) {
        totaleWidth += DebugFont.stringWidth(text, fontId);
      }
      totaleWidth += this.padding;
      off = (getWidth() - totaleWidth) >> 1;

      // Position the image; the text is drawn after it
      if (hasIcon()) {
        icon.setLocalX(off + getLocalX());
      }
    }
  }

  public final void setContent(Sprite icon, int fontId, String text) {
    int textHeight;
    this.icon = icon;

    if (icon != null) {
      addChild(icon);
    }
    this.fontId = fontId;
    this.text = text;

    // Auto width is icon width plus PADDING plus text width when both exist. Height is the larger
    // of the icon height and the font's line height.
    if (Canvas2.width == getWidth()) {
      setWidth(hasIcon() && hasText() ? this.icon.getWidth() + MenuRenderer.PADDING
          + DebugFont.stringWidth(this.text, this.fontId) : hasIcon() ? this.icon.getWidth() : hasText() ? DebugFont
          .stringWidth(this.text, this.fontId) : 0);
    }

    if (hasText()) {
      textHeight = DebugFont.lineHeights[this.fontId];
    } else {
      textHeight = 0;
    }
    setHeight(Math.max(hasIcon() ? this.icon.getHeight() : 0, textHeight));
  }

  @Override
  public final void setParent(Widget parent) {
    // The icon leaves this widget and becomes the parent's first child, so it is drawn before the
    // other children and positioned in parent coordinates. A null parent throws here when an icon
    // exists.
    if (hasIcon()) {
      detachChild(icon);
      parent.addChildFirst(icon);
    }

    super.setParent(parent);
  }

  @Override
  public final void setPositionFromAnchor(int anchorX, int anchorY) {
    super.setPositionFromAnchor(anchorX, anchorY);
    if (hasIcon()) {
      icon.setPositionFromAnchor(anchorX, anchorY);
    }
  }

  @Override
  public final void setVisible(boolean visible) {
    super.setVisible(visible);
    if (icon != null) {
      icon.setVisible(visible);
    }
  }

  public final void align(boolean width) {
    int totalWidth;
    int paddingX;

    aligned = true;
    totalWidth = 0;
    // Calculate offset so that text and image are centered in the available space
    if (hasIcon()) {
      totalWidth += icon.getWidth();
    }
    if (hasText()) {
      totalWidth += DebugFont.stringWidth(text, fontId);
    }

    // Example: width 200, icon 32 and text 88 give an offset of 40. That offset is added to the
    // label's own local x because the icon lives in the parent.
    paddingX = (getWidth() - totalWidth) >> 1;

    // Position the image; the text is drawn after it
    if (hasIcon()) {
      icon.setLocalX(paddingX + getLocalX());
    }
  }

  @Override
  public final void setLocalX(int localX) {
    super.setLocalX(localX);
    if (hasIcon()) {
      icon.setLocalX(localX);
    }
  }

  @Override
  public final void update() {
    super.update();

    int ax = getAbsoluteX(), ay = getAbsoluteY();
    // Text starts padding pixels after the icon's right edge, or after the label's left edge when
    // there is no icon, and is placed at the label's vertical middle.
    int xx = hasIcon() ? icon.getRight() + padding : ax + padding;

    if (hasText()) {
      MenuRenderer.drawText(text, fontId, xx, ay + (getHeight() >> 1), false, true);
    }

  }

  @Override
  public final void setLocalY(int localY) {
    super.setLocalY(localY);
    if (hasIcon()) {
      icon.setLocalY(localY);
    }
  }

}
