/*
 * Holds a slot's integer state, an optional string value and a duration in seconds, and turns that
 * duration into localized text. formatTime picks the largest unit the count fits in (seconds,
 * minutes, hours, days, 7-day weeks, 30-day months, 365-day years) and truncates by integer
 * division. It then fills the first placeholder of a StringTable entry with the count, using one
 * entry for a count of exactly 1 and another for any other count.
 */
package dk.torlatro.skeleton.gameplay;

import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.dynamicimages.GameUtils;

public final class Countdown {
    /**
     * Names indexed by state value 0 to 2; state starts at 0.
     */
    public static String[] stateNames = {"STATE_UNKNOWN", "STATE_NO", "STATE_YES"};
    public int seconds = 0;
    public long timestamp = 0;
    private int state = 0;
    /**
     * Null until set; getBytes then yields an empty array.
     */
    private String value = null;


    public int hintA = 0;
    public int hintB = 0;

    public final void setState(int state) {
        this.state = state;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final int getState() {
        return this.state;
    }

    public final String getValue() {
        return this.value;
    }

    public final byte[] getBytes() {
        // A null value serializes as zero bytes, which SaveData writes as a length of 0.
        return this.value != null ? this.value.getBytes() : new byte[0];
    }

    public final String formatTime() {
        String s;

        // Zero and negative durations share one entry with no count filled in.
        if (seconds <= 0) {
            s = StringTable.lookup(0x30007);
        } else if (seconds < 60) {
            if (seconds == 1) {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x30008), seconds + "");
            } else {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x30009), seconds + "");
            }
        } else if (seconds >= 60 && seconds < 3600) {
            // Integer division truncates, e.g. 119 seconds gives cnt 1 and the entry for exactly
            // one, while 120 gives 2.
            int cnt = seconds / 60;
            if (cnt == 1) {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x3000A), cnt + "");
            } else {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x3000B), cnt + "");
            }
        } else if (seconds >= 3600 && seconds < (3600 * 24)) {
            int cnt = seconds / 3600;
            if (cnt == 1) {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x3000C), cnt + "");
            } else {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x3000D), cnt + "");
            }
        } else if (seconds >= (3600 * 24) && seconds < (3600 * 24 * 7)) {
            // Example: 200000 seconds falls in the day range (86400 to 604799) and gives cnt 2.
            int cnt = seconds / (3600 * 24);
            if (cnt == 1) {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x3000E), cnt + "");
            } else {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x3000F), cnt + "");
            }
        } else if (seconds >= (3600 * 24 * 7) && seconds < (3600 * 24 * 30)) {
            int cnt = seconds / (3600 * 24 * 7);
            if (cnt == 1) {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x30010), cnt + "");
            } else {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x30011), cnt + "");
            }

        } else if (seconds >= (3600 * 24 * 30) && seconds < (3600 * 24 * 365)) {
            // Months count as 30 days, so 2592000 to 31535999 seconds land here.
            int cnt = seconds / (3600 * 24 * 30);
            if (cnt == 1) {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x30012), cnt + "");
            } else {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x30013), cnt + "");
            }

        } else {
            // Everything from 31536000 seconds up is shown in 365-day years, with no larger unit.
            int cnt = seconds / (3600 * 24 * 365);
            if (cnt == 1) {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x30014), cnt + "");
            } else {
                s = GameUtils.replaceFirstPlaceholder(StringTable.lookup(0x30015), cnt + "");
            }
        }
        return s;
    }
}
