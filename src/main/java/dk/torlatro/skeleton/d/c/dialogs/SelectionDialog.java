/*
 * Quest selection dialog built on ImageBaseDialog. Its message area is replaced by a MenuList of
 * the quest's descriptions, and below that it builds and lays out a header beside a two-row value
 * list. onShow logs the title with event code 4.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.widget.IconLabel;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.MenuList;
import dk.torlatro.skeleton.widget.RowLayout;
import dk.torlatro.skeleton.widget.Sprite;
import dk.torlatro.skeleton.widget.TextEntry;

public final class SelectionDialog extends ImageBaseDialog {

    IconLabel header;
    RowLayout list;

    public SelectionDialog(Quest quest, boolean isRemovable) {
        // The title text is the literal "tmp" and stringName is null. The quest name goes in the
        // action slot, and quest.level is the front image.
        initBase(quest.level, "tmp", null, quest.getName(), null, 0, -1, isRemovable, 70);
        final MenuList menu = new MenuList(0, 0, Canvas2.width, Canvas2.height, MenuRenderer.PADDING * 2, getMessageFont());
        // Every description line is added, with true passed only for the last one. An empty array
        // leaves the menu empty.
        final TextEntry[] menuText = quest.buildDescriptions(true, false);
        for (int i = 0; i < menuText.length; ++i) {
            menu.addItem(menuText[i].text, (i == (menuText.length - 1)));
        }


            // The rows start four paddings high, and each value shows with a plus sign, so a
            // minValue of 10 shows as "+10". A zero value hides its label.
            int newHeight = MenuRenderer.PADDING * 4;
            header = new IconLabel(0, StringTable.lookup(589831), MenuRenderer.PADDING, 0);
            list = new RowLayout(false, 2, 0, 0, getWidth(), newHeight);
            IconLabel infoText = new IconLabel(Sprite.forImage(295), 0, "+" + quest.maxValue, 0, 0, Canvas2.width);
            if (quest.maxValue == 0) {
                infoText.setVisible(false);
            }
            IconLabel coin = new IconLabel(Sprite.forImage(298), 0, "+" + quest.minValue, 0, 0, Canvas2.width);
            if (quest.minValue == 0) {
                coin.setVisible(false);
            }
            list.addToRow(0, infoText, false);
            list.addToRow(1, coin, false);

            addChild(header);
            addChild(list);

            // When both values are zero the header is hidden as well.
            if (quest.maxValue == 0 && quest.minValue == 0) {
                header.setVisible(false);
                header.setVisible(false);
            }


        // The value rows are added to the dialog itself, while messageText keeps only the
        // description menu, added with true.
        messageText.clearChildren();
        messageText.addItem(menu, true);




    }

    @Override
    public final void layout() {

        super.layout();

        // The header sits at messageText's left edge, one padding below it. The rows take the
        // width from one padding right of the header up to messageText's right edge, minus one
        // padding.
        header.setLocalX(messageText.getLeft());
        header.setLocalY(messageText.getLocalBottom() + MenuRenderer.PADDING);

        list.setLocalX(header.getLocalRight() + MenuRenderer.PADDING);
        list.setLocalY(messageText.getLocalBottom() + MenuRenderer.PADDING);
        list.setWidth(messageText.getRight() - header.getRight() - MenuRenderer.PADDING);
        list.layoutRows();
        // The height comes from the bottom of the rows plus two paddings. For example, a rows
        // bottom of 200 with PADDING 4 gives a height of 208.
        setHeight(list.getLocalBottom() + (MenuRenderer.PADDING << 1));
    }
    

    @Override
    public final void onShow() {
		// Logs event code 4 with the title text before showing.
		GameLog.log(new LogEvent(4L, titleLabel.getText()));
			super.onShow();
		}
}
