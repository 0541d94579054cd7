/*
 * Checks DebugFont's measuring and wrapping against a tiny in-memory pack, and that text drawn
 * through Canvas2 stays inside the width stringWidth reports. The setup defines two glyph fonts:
 * font 0's data ids match the pack's entries and font 1's ids do not. This tests both the
 * table-driven widths and the fallback to the glyph width.
 */
package dk.torlatro.engine.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.engine.data.DataReader;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugFontTest {

    @Before
    public void fonts() {
        // a pack with font 0's data: 'a' advances 5, ' ' 3, the rest use the width; line 12, ascent 9
        byte[] advances = new byte[224];
        advances['a' - 32] = 5;
        advances[0] = 3;
        byte[] heights = { 12, 9 };
        ByteBuffer pack = ByteBuffer.allocate(4 + 24 + 224 + 2);
        // A count of 2, then three ints per entry; the offsets 28 and 252 are the 28-byte header
        // and that header plus the 224 advances, so each entry points at one of the two tables
        // that follow.
        pack.putInt(2).putInt(10).putInt(28).putInt(224).putInt(11).putInt(252).putInt(2).put(advances).put(heights);
        DataReader.release();
        // Each open gets a new stream over the same array, so repeated reads see the whole pack
        // from its start.
        DataReader.source = name -> new ByteArrayInputStream(pack.array());
        DebugFont.reserve(2);
        DebugFont.defineGlyph(0, 1733, 10, (byte) 7, 11, 0, 0, 0);
        DebugFont.defineGlyph(1, 1734, 20, (byte) 6, 21, 0, 0, 0);
    }

    @Test
    public void measuresWithTheFontsAdvances() {
        assertEquals(5 + 3 + 7, DebugFont.stringWidth("a b", 0));
        assertEquals(12, DebugFont.lineHeights[0]);
        // no data: every advance is the width, the line twice the width
        assertEquals(18, DebugFont.stringWidth("abc", 1));
        assertEquals(12, DebugFont.lineHeights[1]);
        // Font 1's characters are 6 wide, so 14 pixels hold two of them (12), and a third would
        // need 18.
        assertEquals(2, DebugFont.charsFitting(14, 0, "aaaa", 1));
    }

    @Test
    public void wrapsAtSpacesAndNewlines() {
        // With 'a' 5 and ' ' 3, "aa aa" is 23 wide and "aa aa aa" 36, past 30, so the first line
        // ends at index 5 and the last at the string's length 11.
        assertArrayEquals(new int[] { 5, 11 }, DebugFont.wrapLines(30, "aa aa aa aa", 0));
        // Each newline ends a line at its own index, 1 and 2, so the empty line between them gets
        // an entry too.
        assertArrayEquals(new int[] { 1, 2, 6 }, DebugFont.wrapLines(30, "a\n\naaa", 0));
        // a word wider than the line is cut
        assertArrayEquals(new int[] { 2, 4 }, DebugFont.wrapLines(10, "aaaa", 0));
    }

    @Test
    public void drawnTextStaysWithinItsMeasuredWidth() {
        Canvas2.width = 100;
        Canvas2.height = 40;
        Canvas2.setClearColor(0, 0, 0);
        Canvas2.clear();
        Canvas2.drawString(10, 10, "HHHH", 1);
        Canvas2.flush();
        // "HHHH" in font 1 is 4 x 6 = 24 wide, so ink may reach x 35, with one more pixel of slack
        // in the check below.
        int right = 10 + DebugFont.stringWidth("HHHH", 1) + 1;
        boolean inside = false;
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 40; y++) {
                boolean ink = Canvas2.getLastFrame().getPixel(x, y) != 0xFF000000;
                // Vertically the ink must stay within the 12-pixel line from y 10, again with one
                // pixel of slack.
                assertTrue(x + "," + y, !ink || (x >= 10 && x <= right + 1 && y >= 10 && y <= 10 + 12 + 1));
                inside |= ink;
            }
        }
        // At least one pixel must be ink, so a draw that outputs nothing cannot pass the bounds
        // check.
        assertTrue(inside);
    }
}
