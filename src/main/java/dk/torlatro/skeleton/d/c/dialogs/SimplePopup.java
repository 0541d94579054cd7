/*
 * Builds an alert dialog around an IntBox with primary button id 21. It then sets the icon and
 * slot of that button.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.skeleton.dynamicimages.IntBox;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.dailybonus.StoreMenuItem;
import dk.torlatro.skeleton.widget.AlertDialog2;

public final class SimplePopup extends AlertDialog2 {
    private static boolean isShown = false;
    private static int popupCount = 0;
    private static int pendingCount = 0;
    StoreMenuItem titlePanel = null;
    StoreMenuItem buttonPanel = null;
    int selectedIndex = 0;

    public SimplePopup(final String s, final String s2, final IntBox intBox, final int slotIcon, final boolean b) {
        super.configure(s, s2, intBox, 21, slotIcon, b, 70, true);
        // Requires configure to have created primaryButton; if it is null, this line throws.
        this.primaryButton.setIconId(ScreenManager.getCodeOffset(4));
        // The slot uses id 21 again, the same id given to configure.
        this.primaryButton.setSlot(1, 21, 122);
    }
}
