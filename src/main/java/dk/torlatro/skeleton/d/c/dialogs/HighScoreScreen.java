/*
 * Builds an image dialog for a given level and logs its subtitle text as a game event each time
 * the dialog is shown.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.widget.ImageDialog;

public final class HighScoreScreen extends ImageDialog {
    int level;

    public HighScoreScreen(final int level, final boolean b, final String s, final String s2, final int n, final boolean b2) {
        this.level = level;
        // The two string arguments reach init in swapped order: s2 goes before s.
        super.init(level, b, s2, s, StringTable.lookup(786497), null, 0, -1, true, 72, false);
    }

    @Override
    public final void onShow() {
        // Logging runs before the base onShow, so it reads the subtitle that init set.
        GameLog.log(new LogEvent(16L, this.subtitleLabel.getText()));
        super.onShow();
    }
}
