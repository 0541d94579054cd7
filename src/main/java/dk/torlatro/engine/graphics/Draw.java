package dk.torlatro.engine.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import dk.torlatro.engine.data.DataReader;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Sprites and images by numeric id, drawn onto Canvas2's frame. A sprite's anchor lands on the
 * given position; scales are 16.16 fixed point, rotation is in degrees about the anchor, mirroring
 * flips about the anchor and alpha is 0..255. An id whose image no data supplies is drawn as a
 * solid rectangle of the sprite's size in a colour of its own, with its word (spriteWords) on it.
 */
public final class Draw {

    private static final int DEFAULT_SIZE = 32;

    /** Decoded images by id; null where the pack holds none. */
    private static final HashMap<Integer, Bitmap> images = new HashMap<Integer, Bitmap>();
    private static final HashSet<Integer> loaded = new HashSet<Integer>();
    /** spriteMetrics records by id: width, height, anchorX, anchorY. */
    private static final HashMap<Integer, int[]> metrics = new HashMap<Integer, int[]>();
    /** spriteWords: the word a placeholder shows for what its button does. */
    private static final HashMap<Integer, String> words = new HashMap<Integer, String>();
    /** spriteMetrics' last three ints, first, size, count: ids of later blocks take block 0's entries. */
    private static int blockFirst, blockSize, blockCount;
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Matrix matrix = new Matrix();

    /**
     * Reads the sprite sizes and anchors, [n, then n x (id, width, height, anchorX, anchorY), then
     * the language blocks' first id, size and count], and the placeholder words, lines "id word".
     */
    public static void init() {
        int[] table = DataReader.readIntArray("spriteMetrics");
        for (int i = 0; table != null && i < table[0]; i++) {
            metrics.put(table[1 + i * 5], new int[] { table[2 + i * 5], table[3 + i * 5], table[4 + i * 5], table[5 + i * 5] });
        }
        if (table != null && table.length == table[0] * 5 + 4) {
            blockFirst = table[table.length - 3];
            blockSize = table[table.length - 2];
            blockCount = table[table.length - 1];
        }
        byte[] text = DataReader.readResource(DataReader.idOf("spriteWords"));
        for (String line : text == null ? new String[0] : new String(text, StandardCharsets.UTF_8).split("\n")) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+", 2);
            if (f.length == 2) {
                words.put(Integer.parseInt(f[0]), f[1]);
            }
        }
    }

    /** The id in language block 0 that stands for id (ScreenManager.getCodeOffset's blocks). */
    private static int base(int id) {
        boolean inBlock = blockSize > 0 && id >= blockFirst && id < blockFirst + blockSize * blockCount;
        return inBlock ? blockFirst + (id - blockFirst) % blockSize : id;
    }

    private static Bitmap image(int id) {
        if (!images.containsKey(id)) {
            byte[] bytes = DataReader.readResource(id);
            images.put(id, bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        return images.get(id);
    }

    private static int metric(int id, int field) {
        int[] m = metrics.get(base(id));
        if (m != null) {
            return m[field];
        }
        Bitmap b = field < 2 ? image(id) : null;
        return b != null ? (field == 0 ? b.getWidth() : b.getHeight()) : (field < 2 ? DEFAULT_SIZE : 0);
    }

    public static int getImageWidth(int id) {
        return metric(id, 0);
    }

    public static int getImageHeight(int id) {
        return metric(id, 1);
    }

    public static int getAnchorX(int id) {
        return metric(id, 2);
    }

    public static int getAnchorY(int id) {
        return metric(id, 3);
    }

    /**
     * The placeholder colour of an id: the nine-slice frame sets of a control's normal, hover,
     * pressed and disabled states each share one colour; any other id gets its own hue.
     */
    private static int placeholderColor(int id) {
        int key = id < 244 || id > 280 ? id : id < 255 ? 1 : id < 264 ? 2 : id < 273 ? 3 : 4;
        return Color.HSVToColor(new float[] { (key * 47) % 360, 0.5f, 0.8f });
    }

    public static void drawImage(int id, int x, int y) {
        drawImageScaled(id, x, y, false, 0, 255, 65536, 65536);
    }

    public static void drawImage(int id, int x, int y, boolean flip, int rotation) {
        drawImageScaled(id, x, y, flip, rotation, 255, 65536, 65536);
    }

    public static void drawImage(int id, int x, int y, boolean flip, int rotation, int alpha) {
        drawImageScaled(id, x, y, flip, rotation, alpha, 65536, 65536);
    }

    public static void drawImageScaled(int id, int x, int y, int scale) {
        drawImageScaled(id, x, y, false, 0, 255, scale, scale);
    }

    /** A negative scale mirrors along its axis. */
    public static void drawImageScaled(int id, int x, int y, int scaleX, int scaleY) {
        drawImageScaled(id, x, y, false, 0, 255, scaleX, scaleY);
    }

    public static void drawImageScaled(int id, int x, int y, boolean flip, int rotation, int alpha, int scale) {
        drawImageScaled(id, x, y, flip, rotation, alpha, scale, scale);
    }

    public static void drawImageScaled(int id, int x, int y, boolean flip, int rotation, int alpha, int scaleX, int scaleY) {
        drawImageScaled(id, (float) x, (float) y, flip, (float) rotation, alpha / 255f, scaleX / 65536f, scaleY / 65536f);
    }

    /** The float form: alpha 0..1, scales 1.0 = natural size. */
    public static void drawImageScaled(int id, float x, float y, boolean flip, float rotation, float alpha, float scaleX, float scaleY) {
        Canvas c = Canvas2.canvas();
        matrix.setTranslate(-getAnchorX(id), -getAnchorY(id));
        matrix.postScale(flip ? -scaleX : scaleX, scaleY);
        matrix.postRotate(rotation);
        matrix.postTranslate(x, y);
        c.save();
        c.concat(matrix);
        Bitmap b = image(id);
        paint.setColor(b != null ? 0xFF000000 : placeholderColor(id));
        paint.setAlpha(Math.max(0, Math.min(255, Math.round(alpha * 255))));
        if (b != null) {
            c.drawBitmap(b, 0, 0, paint);
        } else {
            int w = getImageWidth(id), h = getImageHeight(id);
            c.drawRect(0, 0, w, h, paint);
            String word = words.get(base(id));
            if (word != null) {
                drawWord(c, word, w, h, paint.getAlpha());
            }
        }
        c.restore();
    }

    /** The word centred on a w x h placeholder, as large as fits, white on a dark shadow. */
    private static void drawWord(Canvas c, String word, int w, int h, int alpha) {
        Paint p = wordPaint;
        p.setTextSize(100);
        float size = Math.min(h * 0.6f, 100 * w * 0.9f / p.measureText(word));
        p.setTextSize(size);
        float x = (w - p.measureText(word)) / 2, y = (h + size * 0.7f) / 2;
        p.setColor(0xFF000000);
        p.setAlpha(alpha);
        c.drawText(word, x + 1, y + 1, p);
        p.setColor(0xFFFFFFFF);
        p.setAlpha(alpha);
        c.drawText(word, x, y, p);
    }

    /** Makes the ids first..first+n-1 resident. */
    public static void loadImages(int first, int n) {
        for (int id = first; id < first + n; id++) {
            image(id);
            loaded.add(id);
        }
    }

    public static void unloadImages(int first, int n) {
        for (int id = first; id < first + n; id++) {
            images.remove(id);
            loaded.remove(id);
        }
    }

    public static boolean isImageLoaded(int id) {
        return loaded.contains(id);
    }

    /** Decodes encoded image bytes (PNG, JPEG) into a slot, replacing what it held. */
    public static void setImage(int slot, byte[] bytes) {
        images.put(slot, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        loaded.add(slot);
    }

    /** Drawing is immediate, so there is no batch to submit. */
    public static void flush() {
    }

    /** The images live in memory, not on a GPU, so nothing is lost with the context. */
    public static void reset() {
    }

    /** A GL-side parameter of an image run; the Canvas has none. */
    public static void setParam(int first, int n) {
    }

    /** A GL-side setting for an image; the Canvas has none. */
    public static void configure(int id, int value) {
    }
}
