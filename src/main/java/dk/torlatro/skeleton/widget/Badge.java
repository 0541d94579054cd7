/*
 * Draws the widget's children and then, when a nonzero count is set, a badge image near its
 * top-right corner with the count centered on that point.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.skeleton.Dimens;

public class Badge extends Widget {

  public int badgeCount = 0;

  public Badge(int x, int y, int w, int h) {
    super(x, y, w, h);
  }

  @Override
  public void update() {
    super.update();

    if (badgeCount != 0) {
      int bx, by;

      bx = getOriginX() + (getWidth() + -(Dimens.badgeInsetX >> 3));
      by = getOriginY() + (Dimens.badgeInsetY >> 3);

      Draw.drawImage(239, bx, by);

      // Negative counts still show the badge image but no number, while zero hides the badge
      // entirely.
      if (badgeCount > 0) {
        String badgeText = badgeCount + "";
        Canvas2.drawString(bx - (DebugFont.stringWidth(badgeText, 4) >> 1), by
            - (DebugFont.lineHeights[4] >> 1), badgeText, 4);
      }
    }
  }

  public final void setBadgeCount(int badgeCount) {
    this.badgeCount = badgeCount;
  }

}
