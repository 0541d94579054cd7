package dk.torlatro.engine.graphics;

import dk.torlatro.engine.data.DataReader;

import java.util.Arrays;

/**
 * Metrics of the game's bitmap fonts: advances, line heights, measuring and word wrapping. Canvas2
 * draws text with the same advances.
 */
public final class DebugFont {

    /** Line height of each font in pixels. */
    public static int[] lineHeights;
    /** Extra gap between lines. */
    public static int[] lineSpacing;
    /** Pixels below the baseline: line height less the ascent. */
    public static int[] descents;

    private static byte[][] advances;
    private static int[] defaultAdvances;

    public static void reserve(int n) {
        lineHeights = new int[n];
        lineSpacing = new int[n];
        descents = new int[n];
        advances = new byte[n][];
        defaultAdvances = new int[n];
    }

    /**
     * Font data: dataIdA holds the advances of chars 32..255 (0 = not in the font, use width);
     * dataIdB the line height then the ascent. A font whose data is missing uses width as every
     * advance and 2 * width as line height.
     */
    public static void defineGlyph(int font, int imageId, int dataIdA, byte width, int dataIdB, int xOff, int yOff, int flags) {
        advances[font] = DataReader.readResource(dataIdA);
        defaultAdvances[font] = width;
        byte[] heights = DataReader.readResource(dataIdB);
        if (heights != null) {
            lineHeights[font] = heights[0] & 0xFF;
            descents[font] = (heights[0] & 0xFF) - (heights[1] & 0xFF);
        } else {
            lineHeights[font] = 2 * width;
            descents[font] = width / 2;
        }
    }

    static int advance(char c, int font) {
        byte[] a = advances[font];
        int w = (a != null && c >= 32 && c < 32 + a.length) ? a[c - 32] & 0xFF : 0;
        return w != 0 ? w : defaultAdvances[font];
    }

    public static int stringWidth(String text, int font) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += advance(text.charAt(i), font);
        }
        return w;
    }

    /** How many chars from start fit in width. */
    public static int charsFitting(int width, int font, String text, int start) {
        int i = start;
        for (int w = 0; i < text.length() && (w += advance(text.charAt(i), font)) <= width; i++) {
        }
        return i - start;
    }

    /**
     * Breaks text into lines no wider than maxWidth, at a newline or else at the last space that
     * fits; a word wider than the line is cut. Returns the end index of each line.
     */
    public static int[] wrapLines(int maxWidth, String text, int font) {
        int[] ends = new int[8];
        int n = 0;
        int len = text.length();
        for (int start = 0; start < len; start = nextLineStart(text, ends[n - 1])) {
            int end = start + charsFitting(maxWidth, font, text, start);
            int newline = text.indexOf('\n', start);
            if (newline >= 0 && newline <= end) {
                end = newline;
            } else if (end < len) {
                int space = text.lastIndexOf(' ', end);
                end = space > start ? space : Math.max(end, start + 1);
            }
            if (n == ends.length) {
                ends = Arrays.copyOf(ends, n * 2);
            }
            ends[n++] = end;
        }
        return Arrays.copyOf(ends, n);
    }

    /** Where the line after one ending at end starts: past the space or newline it broke at. */
    static int nextLineStart(String text, int end) {
        return end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
    }
}
