/*
 * Quest details dialog built on ImageBaseDialog. It uses quest.level as the front image and group
 * and name lookups as its texts. Below the message it places a header beside a two-row RowLayout
 * showing quest.maxValue and quest.minValue with icons. layout stacks these under messageText and
 * sets the dialog height from the bottom of the rows, and onShow logs the title.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.widget.IconLabel;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.RowLayout;
import dk.torlatro.skeleton.widget.Sprite;

public final class DetailsDialog extends ImageBaseDialog {


    IconLabel header;
    RowLayout list;

    public DetailsDialog(Quest quest, Object callback, boolean isRemovable) {
        
            // quest.level is passed as the front image id, while quest.group and quest.nameKey are
            // string table keys.
            initBase(quest.level, StringTable.lookup(quest.group),StringTable.lookup(quest.nameKey), StringTable.lookup(1048576), callback, 0, -1, isRemovable, 69);
         

            // The RowLayout starts at a height of four paddings.
            int newHeight = MenuRenderer.PADDING * 4;
            header = new IconLabel(0, StringTable.lookup(589831), MenuRenderer.PADDING, 0);
            list = new RowLayout(false, 2, 0, 0, getWidth(), newHeight);
            // Each value is shown with a plus sign, so a maxValue of 25 shows as "+25". A value of
            // zero hides its label.
            IconLabel infoText = new IconLabel(Sprite.forImage(295), 0, "+" + quest.maxValue, 0, 0, Canvas2.width);
            if (quest.maxValue == 0) {
                infoText.setVisible(false);
            }
            IconLabel coin = new IconLabel(Sprite.forImage(298), 0, "+" + quest.minValue, 0, 0, Canvas2.width);
            if (quest.minValue == 0) {
                coin.setVisible(false);
            }
            // maxValue goes in row 0 and minValue in row 1.
            list.addToRow(0, infoText, false);
            list.addToRow(1, coin, false);

            addChild(header);
            addChild(list);

            // When both values are zero the header is hidden too, so neither label nor header
            // shows.
            if (quest.maxValue == 0 && quest.minValue == 0) {
                header.setVisible(false);
                header.setVisible(false);
            }


    }

   

    @Override
    public final void layout() {

        super.layout();

        // The header sits at messageText's left edge, one padding below it. The rows start one
        // padding to the right of the header and take the width left up to messageText's right
        // edge, minus one padding.
        header.setLocalX(messageText.getLeft());
        header.setLocalY(messageText.getLocalBottom() + MenuRenderer.PADDING);

        list.setLocalX(header.getLocalRight() + MenuRenderer.PADDING);
        list.setLocalY(messageText.getLocalBottom() + MenuRenderer.PADDING);
        list.setWidth(messageText.getRight() - header.getRight() - MenuRenderer.PADDING);
        list.layoutRows();
        // The height is set from the bottom of the rows plus two paddings, not grown from the
        // height super.layout left.
        setHeight(list.getLocalBottom() + (MenuRenderer.PADDING << 1));



    }

    @Override
    public final void onShow() {
		// Logs event code 8 with the title text before showing.
		GameLog.log(new LogEvent(8L, titleLabel.getText()));
			super.onShow();
		}
}
