/*
 * Shows an image dialog for a quest's level. It draws a scaled background image with icon n
 * centred on top of it, and logs the first message line as a game event when the dialog is shown.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.social.ranking.RewardRow;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.ImageDialog;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class RewardButton extends ImageDialog {
    public RewardButton(final Quest quest, final String s, final Object o, final boolean b) {
        super.init(quest.level, false, s, null, StringTable.lookup(1048634), o, 0, -1, b, 110, false);
    }

    @Override
    public final void drawImage(final int n, int n2, int n3, final int n4, final int n5) {
        // Moves the origin from the box corner to its centre, for example a box at x 10 that is
        // 100 wide gives 60.
        n2 += n4 >> 1;
        n3 += n5 >> 1;
        // Fits the reward icon size into a box 1.2 times the given size, so a box 100 by 50
        // becomes 120 by 60.
        final int scale = Carousel.fitScale(Dimens.rewardIconWidth, Dimens.rewardIconHeight, (int)(n4 * 1.2f), (int)(n5 * 1.2f));
        // BAR_W * 65536 turns the bar size into a 16.16 value, and the product shifted right 16
        // gives whole pixels. Subtracting that from the centre places the image back from the
        // centre point.
        Draw.drawImageScaled(312, n2 - (FixedPoint.fixedMul(scale, RewardRow.BAR_W * 65536) >> 16), n3 - (FixedPoint.fixedMul(scale, RewardRow.BAR_H * 65536) >> 16), scale);
        MenuRenderer.drawScaled(n, n2, n3, scale, 0.5f, 0.5f);
    }

    @Override
    public final void layout() {
        super.layout();
    }

    @Override
    public final void onShow() {
        GameLog.log(new LogEvent(32L, this.messageText.getItem(0).getText()));
        super.onShow();
    }
}
