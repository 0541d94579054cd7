/*
 * Builds an alert dialog whose title and message are both taken from the string table, and passes
 * only the caller's selected flag through to configure.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.widget.AlertDialog2;

public final class ConfirmPopup extends AlertDialog2 {
    public ConfirmPopup(final boolean selected) {
        super.configure(StringTable.lookup(786500), StringTable.lookup(786501), null, 0, -1, selected, 82, false);
    }
}
