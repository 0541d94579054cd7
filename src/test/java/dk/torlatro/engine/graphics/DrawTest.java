/*
 * Draws images through Draw onto Canvas2's 100x100 frame and reads pixels back to check placement,
 * scaling, mirroring, rotation, alpha, placeholders and clipping. The pack is empty, so an image
 * exists only if the test registers it with setImage, and other ids draw a placeholder. Pixels are
 * read only after Canvas2.flush has produced the frame that getLastFrame returns.
 */
package dk.torlatro.engine.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import dk.torlatro.engine.data.DataReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTest {

    private static final int BLACK = 0xFF000000;

    @Before
    public void frame() {
        // an empty pack: no image comes from data
        DataReader.release();
        // Four zero bytes make a pack with no entries.
        DataReader.source = name -> new ByteArrayInputStream(new byte[4]);
        Canvas2.width = 100;
        Canvas2.height = 100;
        Canvas2.setClearColor(0, 0, 0);
        Canvas2.clear();
        Canvas2.reset();
    }

    private static int pixel(int x, int y) {
        return Canvas2.getLastFrame().getPixel(x, y);
    }

    @Test
    public void spritesLandWhereTheCallSays() throws Exception {
        Bitmap red = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG is registered under id 900, and getImageWidth reading 8 shows it was decoded.
        Draw.setImage(900, png.toByteArray());
        assertEquals(8, Draw.getImageWidth(900));

        // half width (16.16), full height: 8x4 becomes 4x4 at (10, 10)
        Draw.drawImageScaled(900, 10, 10, false, 0, 255, 32768, 65536);
        // mirrored about the anchor: it extends left of x
        Draw.drawImage(900, 40, 10, true, 0);
        // 90 degrees clockwise about the anchor: 8 wide becomes 8 tall, left of x
        Draw.drawImage(900, 60, 10, false, 90);
        // half alpha over black
        Draw.drawImage(900, 80, 10, false, 0, 128);
        // an id no data supplies: a 32x32 placeholder
        Draw.drawImage(901, 10, 50);
        Canvas2.flush();

        // The half-width copy covers x 10 to 13, so x 12 is red and x 15 black.
        assertEquals(Color.RED, pixel(12, 12));
        assertEquals(BLACK, pixel(15, 12));
        // Mirrored, the 8 columns fill x 32 to 39, left of 40.
        assertEquals(Color.RED, pixel(35, 12));
        assertEquals(BLACK, pixel(42, 12));
        // Turned, the 8x4 image becomes 4 wide and 8 tall, filling x 56 to 59 and y 10 to 17.
        assertEquals(Color.RED, pixel(58, 16));
        assertEquals(BLACK, pixel(62, 12));
        // Red at 128 of 255 over black gives a red channel near 128, within 2.
        assertEquals(128, Color.red(pixel(82, 12)), 2);
        // The 32x32 placeholder at (10, 50) spans x 10 to 41 and y 50 to 81, so (40, 80) is inside
        // and (43, 80) outside.
        assertNotEquals(BLACK, pixel(40, 80));
        assertEquals(BLACK, pixel(43, 80));
    }

    @Test
    public void controlStatesGetDistinctPlaceholderColours() {
        Draw.drawImage(244, 0, 0);
        Draw.drawImage(255, 32, 0);
        Draw.drawImage(264, 64, 0);
        Draw.drawImage(252, 0, 40);
        Canvas2.flush();
        // The first three ids give three different colours, while the first and fourth share one.
        assertNotEquals(pixel(5, 5), pixel(37, 5));
        assertNotEquals(pixel(37, 5), pixel(69, 5));
        assertEquals(pixel(5, 5), pixel(5, 45));
    }

    @Test
    public void clipKeepsDrawingInsideItsRectangle() {
        Canvas2.setClip(10, 10, 20, 20);
        Canvas2.setColor(0xFFFFFF);
        Canvas2.fillRect(0, 0, 100, 100);
        Draw.drawImage(901, 20, 20);
        Canvas2.flush();
        assertEquals(BLACK, pixel(5, 5));
        // setClip takes x, y, width and height, as getClipWidth returning 20 shows, so only x and
        // y from 10 to 29 take the white fill.
        assertEquals(0xFFFFFFFF, pixel(15, 15));
        // The placeholder at (20, 20) overdraws the white inside the clip, and at (35, 25) it is
        // clipped away.
        assertNotEquals(0xFFFFFFFF, pixel(25, 25));
        assertEquals(BLACK, pixel(35, 25));
        assertEquals(20, Canvas2.getClipWidth());
    }
}
