/*
 * Builds an alert dialog that adds a second label and a row of up to three "+value" icon labels
 * below the message. Each value that is zero or less stays in its row but is hidden. layout places
 * the label and the rows below the message and then grows the dialog's height to fit them.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.skeleton.widget.IconLabel;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.RowLayout;
import dk.torlatro.skeleton.widget.Sprite;

public final class StatsPopup extends AlertDialog2 {
    IconLabel title2;
    RowLayout statList;

    public StatsPopup(final String s, final int n, final int n2, final int n3, final Object o, final int n4, final int n5, final boolean b) {
        super.configure(s, StringTable.lookup(786515), o, 23, 0, true, 72, true);
        // The initial row height is four times the padding; layoutRows recomputes it later.
        final int n6 = MenuRenderer.PADDING * 4;
        this.title2 = new IconLabel(0, StringTable.lookup(786521), MenuRenderer.PADDING, 0);
        this.statList = new RowLayout(false, 3, 0, 0, this.getWidth(), n6);
        // Rows 0, 1 and 2 show n3, n and n2, in that order, each with its own image.
        final IconLabel iconLabel = new IconLabel(Sprite.forImage(295), 0, "+" + n3, 0, 0, Canvas2.width);
        // A value of 0 or less hides the label but keeps its row, so the other rows do not shift.
        if (n3 <= 0) {
            iconLabel.setVisible(false);
        }
        final IconLabel iconLabel2 = new IconLabel(Sprite.forImage(298), 0, "+" + n, 0, 0, Canvas2.width);
        if (n <= 0) {
            iconLabel2.setVisible(false);
        }
        final IconLabel iconLabel3 = new IconLabel(Sprite.forImage(310), 0, "+" + n2, 0, 0, Canvas2.width);
        if (n2 <= 0) {
            iconLabel3.setVisible(false);
        }
        // Row indices are fixed, so a hidden entry leaves its row slot empty.
        this.statList.addToRow(0, iconLabel, false);
        this.statList.addToRow(1, iconLabel2, false);
        this.statList.addToRow(2, iconLabel3, false);
        this.addChild(this.title2);
        this.addChild(this.statList);
    }

    @Override
    public final void layout() {
        // Runs after the base layout has placed the message.
        super.layout();
        this.title2.setLocalX(this.messageText.getLeft());
        this.title2.setLocalY(this.messageText.getBottom() + MenuRenderer.PADDING);
        // The rows sit to the right of the label on the same line, both one padding below the
        // message.
        this.statList.setLocalX(this.title2.getRight() + MenuRenderer.PADDING);
        this.statList.setLocalY(this.messageText.getBottom() + MenuRenderer.PADDING);
        // The rows take the width left of the message after the label and one padding. For
        // example, with a message right edge of 300, a label right edge of 120 and padding 4, the
        // width is 176.
        this.statList.setWidth(this.messageText.getRight() - this.title2.getRight() - MenuRenderer.PADDING);
        this.statList.layoutRows();
        // Height grows to the bottom of the rows plus two paddings, so layoutRows must run first.
        this.setHeight(this.statList.getBottom() + (MenuRenderer.PADDING << 1));
    }
}
