/*
 * Draws one image, or a cropped region of it, as a widget whose size is that region's size.
 * forImage builds preset crops for a few image ids from Dimens sizes. offsetX and offsetY shift
 * the image so the region's corner lands at the widget position. The anchor fractions let callers
 * pivot the sprite around a point within its own size, and all of this is scaled by the widget's
 * absolute scale.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.dynamicimages.GameUtils;

public final class Sprite extends Widget {

  int spriteId;
  float anchorX, anchorY;
  int alpha = 255;

  /**
   * Inset of the drawn region into the image, subtracted from the position when drawing.
   */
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
   * Returns null for any id without a preset. For example, 298 insets the image by 1/32 and 3/32
   * of the key pad sizes and keeps a 29/32 by 15/32 region.
   */
  public static Sprite forImage(int spriteId) {
    Sprite sprite = null;
    switch (spriteId) {
      case 295: {
        sprite =
            new Sprite(295, 0, 0, Dimens.cellSizeC * 1 / 64, Dimens.keyHeightA * 1
                / 51, Dimens.cellSizeC * 56 / 64, Dimens.keyHeightA * 42 / 51);
        break;
      }
      case 296: {
        sprite = new Sprite(296, 0, 0, 0, 0, Dimens.cellSizeA, Dimens.cellSizeB);
        break;
      }
      case 297: {
        sprite =
            new Sprite(297, 0, 0, Dimens.miniSizeA * 1 / 43, Dimens.miniSizeB * 1 / 43,
                Dimens.miniSizeA * 35 / 43, Dimens.miniSizeB * 35 / 43);
        break;
      }
      case 298: {
        sprite =
            new Sprite(298, 0, 0, Dimens.keyPadA * 1 / 32, Dimens.keyPadB * 3 / 32,
                Dimens.keyPadA * 29 / 32, Dimens.keyPadB * 15 / 32);
        break;
      }
      case 299: {
        sprite =
            new Sprite(299, 0, 0, Dimens.barHeightA * 7 / 48, Dimens.barHeightB * 10 / 48,
                Dimens.barHeightA * 33 / 48, Dimens.barHeightB * 27 / 48);
        break;
      }
      case 310: {
        sprite =
            new Sprite(310, 0, 0, Dimens.cellSizeD * 0 / 64, Dimens.keyHeightB * 0 / 49,
                Dimens.cellSizeD * 64 / 64, Dimens.keyHeightB * 49 / 49);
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
    anchorX = x;
    anchorY = y;
  }

  @Override
  public final void update() {
    int ax = getAbsoluteX(), ay = getAbsoluteY();

    // X is the absolute position plus the image's own anchor, minus the crop offset (both scaled),
    // minus this sprite's anchor; y is built the same way.
    Draw.drawImageScaled(
        spriteId,
        ax + GameUtils.fixedMultiply(Draw.getAnchorX(spriteId), getAbsoluteScaleX())
            - GameUtils.fixedMultiply(offsetX, getAbsoluteScaleX()) - getAnchorX(),
        ay + GameUtils.fixedMultiply(Draw.getAnchorY(spriteId), getAbsoluteScaleY())
            - GameUtils.fixedMultiply(offsetY, getAbsoluteScaleY()) - getAnchorY(), false, 0,
        alpha, getAbsoluteScaleX(), getAbsoluteScaleY());
    super.update();
  }

  @Override
  public final int getAnchorX() {
    // A fraction of the widget width, then scaled: anchorX 0.5 on a 40-wide sprite gives 20 before
    // scaling.
    return GameUtils.fixedMultiply((int) (anchorX * getWidth()), getAbsoluteScaleX());
  }

  @Override
  public final int getAnchorY() {
    return GameUtils.fixedMultiply((int) (anchorY * getHeight()), getAbsoluteScaleY());
  }

}
