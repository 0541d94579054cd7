/*
 * Shows a sliding panel that holds two text lines: a version string built from Logger's version
 * numbers, and a game ID derived from PMiPSP's Mayhem ID. The action button switches to another
 * view.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.TextListContainer;
import dk.torlatro.skeleton.widget.TextWidget;

public final class GameIdScreen extends SlidingPanel {
    /**
     * Adds 32 to each character code. Uppercase ASCII letters become lowercase, for example 'A'
     * (65) becomes 'a' (97), while other characters are shifted by the same 32.
     */
    private static String getLowerMayhemId() {
        final StringBuffer sb = new StringBuffer();
        final String mayhemID = PMiPSP.GetMayhemID();
        for (int length = mayhemID.length(), i = 0; i < length; ++i) {
            sb.append((char)(mayhemID.charAt(i) + 32));
        }
        return sb.toString();
    }

    @Override
    public final void reset() {
        super.setTitle(StringTable.lookup(1900579));
        // The animated frame is inset by one padding on every side of the scroll area.
        final AnimatedWidget animatedWidget = new AnimatedWidget(false, MenuRenderer.pressedFrames, 255, MenuRenderer.PADDING, MenuRenderer.PADDING, this.scrollArea.getWidth() - MenuRenderer.PADDING * 2, this.scrollArea.getHeight() - MenuRenderer.PADDING * 2);
        this.scrollArea.addChild(animatedWidget);
        final int[] version = Logger.getVersion();
        // Joins the first three version numbers with dots, so {1, 4, 2} becomes "1.4.2", which
        // then fills the first placeholder of the looked-up string.
        final String version2 = version[0] + "." + version[1] + "." + version[2];
        final TextWidget textWidget = new TextWidget(0, 0, animatedWidget.getWidth(), 0, 0, GameUtils.replaceFirstPlaceholder(StringTable.lookup(1900585), version2), 12);
        final TextWidget textWidget2 = new TextWidget(0, 10, animatedWidget.getWidth(), 0, 0, new String("Game ID: " + getLowerMayhemId()), 12);
        final TextListContainer textListContainer = new TextListContainer(MenuRenderer.PADDING, MenuRenderer.PADDING, animatedWidget.getWidth() - MenuRenderer.PADDING * 2, animatedWidget.getHeight() - MenuRenderer.PADDING * 2);
        // The list is inset by one more padding inside the frame and puts ten paddings of vertical
        // space between its items.
        textListContainer.setPaddingY(MenuRenderer.PADDING * 10);
        textListContainer.addItem(textWidget, true);
        textListContainer.addItem(textWidget2, true);
        animatedWidget.addChild(textListContainer);
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final void onAction() {
        // The action button switches to view 12 with argument 2.
        ScreenManager.switchView(12, 2);
    }

    @Override
    public final int update() {
        return super.update();
    }
}
