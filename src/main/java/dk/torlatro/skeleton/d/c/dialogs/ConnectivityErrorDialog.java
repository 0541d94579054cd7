/*
 * Builds the dialog shown for connectivity failures. It normalises the message text, resets
 * NetworkMessageManager, reports the event through PMiPSP, and then configures itself with the
 * final text.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.skeleton.ipsp.PMiPSP;

public final class ConnectivityErrorDialog extends AlertDialog2 {
    public ConnectivityErrorDialog(String message, boolean isRemovable, boolean showRetryInMessage) {
        // message must not be null. An empty message is replaced by a looked-up default text.
        if (message.equals("")) {
            message = StringTable.lookup(786464);
        }

        // Any message containing "TIMED OUT", in any letter case, is replaced entirely by a fixed
        // text, and no retry text is appended in that case.
        if (message.toUpperCase().indexOf("TIMED OUT") != -1) {

            message = StringTable.lookup(786460);
        } else {

            if (showRetryInMessage) {
                // A full stop is added unless the text already ends in '.' or '!'. For example,
                // "Lost link" becomes "Lost link." before the retry text follows it.
                if (message.charAt(message.length() - 1) != '.' && message.charAt(message.length() - 1) != '!') {
                    message += ".";
                }
                message += " " + StringTable.lookup(786520);
            }
        }

        // The reset and the event report happen before configure, and the report uses the same
        // title lookup.
        NetworkMessageManager.reset();
        PMiPSP.EventConnectivityError(StringTable.lookup(1507335), message);

        super.configure(message, StringTable.lookup(1507335), null, 22, -1, isRemovable, 120, true);

    }
}
