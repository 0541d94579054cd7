/*
 * Shows a message in a dialog built by DialogManager2 and makes that dialog the active one.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.skeleton.dailybonus.DialogManager2;

public final class HandymanMessenger {
    public static void sendMessage(String bMessage) {
        DialogManager2.setActive(DialogManager2.createDialog(bMessage, null, false));
    }
}
