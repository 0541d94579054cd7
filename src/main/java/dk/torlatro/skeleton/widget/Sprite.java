package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.dynamicimages.GameUtils;

/**
 * Draws one sprite, optionally showing only an inset region of it.
 */
public final class Sprite extends Widget {

  int spriteId;
  float anchorX, anchorY;
  int alpha = 255;

  int offsetX, offsetY;

  public Sprite(int spriteId, int x, int y) {
    super(x, y, Draw.getImageWidth(spriteId), Draw.getImageHeight(spriteId));

    setSpriteData(spriteId, 0, 0, Draw.getImageWidth(spriteId), Draw.getImageHeight(spriteId));
  }

  private Sprite(int spriteId, int x, int y, int insetLx, int insetLy, int sizeX, int sizeY) {
    super(0, 0, sizeX, sizeY);

    setSpriteData(spriteId, insetLx, insetLy, sizeX, sizeY);
  }

  /**
   * Returns null for any id not listed. Insets and sizes are fractions of Dimens grids; with
   * frameW 128, case 295 gives an inset of 2 and a width of 112.
   */
  public static Sprite forImage(int spriteId) {
    Sprite sprite = null;
    switch (spriteId) {
      case 295: {
        sprite =
            new Sprite(295, 0, 0, Dimens.frameW * 1 / 64, Dimens.frameH * 1
                / 51, Dimens.frameW * 56 / 64, Dimens.frameH * 42 / 51);
        break;
      }
      case 296: {
        sprite = new Sprite(296, 0, 0, 0, 0, Dimens.fullW, Dimens.fullH);
        break;
      }
      case 297: {
        sprite =
            new Sprite(297, 0, 0, Dimens.gridW43 * 1 / 43, Dimens.gridH43 * 1 / 43,
                Dimens.gridW43 * 35 / 43, Dimens.gridH43 * 35 / 43);
        break;
      }
      case 298: {
        sprite =
            new Sprite(298, 0, 0, Dimens.gridW32 * 1 / 32, Dimens.gridH32 * 3 / 32,
                Dimens.gridW32 * 29 / 32, Dimens.gridH32 * 15 / 32);
        break;
      }
      case 299: {
        sprite =
            new Sprite(299, 0, 0, Dimens.gridW48 * 7 / 48, Dimens.gridH48 * 10 / 48,
                Dimens.gridW48 * 33 / 48, Dimens.gridH48 * 27 / 48);
        break;
      }
      case 310: {
        sprite =
            new Sprite(310, 0, 0, Dimens.gridW64 * 0 / 64, Dimens.gridH49 * 0 / 49,
                Dimens.gridW64 * Dimens.gridW64 / 64, Dimens.gridH49 * Dimens.gridH49 / 49);
        break;
      }

    }
    return sprite;
  }

  private void setOffsetAndSize(int x, int y, int width, int height) {
    offsetX = x;
    offsetY = y;
    super.setWidth(width);
    super.setHeight(height);
  }

  private void setSpriteData(int spriteId, int x, int y, int width, int height) {
    this.spriteId = spriteId;

    setOffsetAndSize(0, 0, Draw.getImageWidth(spriteId), Draw.getImageHeight(spriteId));
    setOffsetAndSize(x, y, width, height);
  }

  public final void setAnchor(float x, float y) {
    anchorX = 0.5f;
    anchorY = 0.5f;
  }

  @Override
  public final void update() {
    int ax = getAbsoluteX(), ay = getAbsoluteY();

    // The inset offset is subtracted so the chosen region lands at the widget origin. Drawing
    // before super.update keeps children on top.
    Draw.drawImageScaled(
        spriteId,
        ax + GameUtils.fixedMultiply(Draw.getAnchorX(spriteId), getAbsoluteScaleX())
            - GameUtils.fixedMultiply(offsetX, getAbsoluteScaleX()) - getAnchorX(),
        ay + GameUtils.fixedMultiply(Draw.getAnchorY(spriteId), getAbsoluteScaleY())
            - GameUtils.fixedMultiply(offsetY, getAbsoluteScaleX()) - getAnchorY(), false, 0,
        alpha, getAbsoluteScaleX(), getAbsoluteScaleY());
    super.update();
  }

  @Override
  public final int getAnchorX() {
    // The anchor fraction of the width, scaled. Anchors start at 0, which means the top-left
    // corner.
    return GameUtils.fixedMultiply((int) (anchorX * getWidth()), getAbsoluteScaleX());
  }

  @Override
  public final int getAnchorY() {
    return GameUtils.fixedMultiply((int) (anchorY * getHeight()), getAbsoluteScaleY());
  }

}
