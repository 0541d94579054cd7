package dk.torlatro.skeleton.dailybonus;

import dk.torlatro.util.StringTable;

/**
 * A message for the icon message screen: an icon cell and the text shown
 * next to it.
 */
public final class BonusDay {

    /** Icon cells indexed by row and column. */
    private static int[][] dayGrid = new int[][]{
            {0xde, 0xde, 0xde, 0xde, 0xde, 0xde}
    };

    public int row;
    public int column;
    private String text;
    /** String table key; when set, the text is looked up on first access. */
    private int textKey;

    /**
     * Row is always 0. day0 is 1-based, so day0 1 maps to column 0 and day0 6 to column 5.
     */
    public BonusDay(int jd, int day0, String lookup) {
        this.row = 0;
        this.column = day0 - 1;
        this.text = lookup;
        this.textKey = -1;
    }

    public final String getText() {
        // The key is cleared after the lookup, so the string table is read at most once per
        // object.
        if (this.textKey != -1) {
            this.text = StringTable.lookup(this.textKey);
            this.textKey = -1;
        }
        return this.text;
    }

    public final int getCell() {
        return dayGrid[this.row][this.column];
    }
}
