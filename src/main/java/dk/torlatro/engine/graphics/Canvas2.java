package dk.torlatro.engine.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The 2D layer the UI draws through, in screen pixels with the origin top-left. It draws onto an
 * android.graphics.Canvas over a Bitmap, the frame; flush() completes a frame.
 */
public final class Canvas2 {

    /** Size of the frame in pixels, set by the surface. */
    public static int width;
    public static int height;

    static Canvas canvas;
    static final Paint paint = new Paint();
    private static Bitmap frame;
    private static Bitmap lastFrame;
    private static int clearColor = 0xFF000000;
    private static int clipX, clipY, clipWidth, clipHeight;

    /** The last frame that flush() completed, or null before the first. */
    public static Bitmap getLastFrame() {
        return lastFrame;
    }

    /** The thread that completes frames; like a GL context, the frame is drawn only from it. */
    private static Thread frameThread;
    private static Canvas offThread;

    /**
     * Makes a frame of the current size when there is none or the size changed. Another thread (a
     * task drawing its own spinner) draws on a canvas of its own that never reaches the screen.
     */
    static Canvas canvas() {
        if (frameThread != null && Thread.currentThread() != frameThread) {
            if (offThread == null) {
                offThread = new Canvas(Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888));
            }
            return offThread;
        }
        if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(frame);
            canvas.save();
            setClip(0, 0, width, height);
        }
        return canvas;
    }

    public static void resize(int size, boolean force) {
        canvas();
    }

    /** The images are decoded when first drawn, so there is nothing to load up front. */
    public static void loadResources() {
    }

    /** The GL blend mode; a Canvas needs none. */
    public static void setMode(int mode) {
    }

    public static void setClearColor(int r, int g, int b) {
        clearColor = 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public static void clear() {
        canvas();
        frame.eraseColor(clearColor);
    }

    public static void clear(int rgb) {
        canvas();
        frame.eraseColor(0xFF000000 | rgb);
    }

    /** Colours are 0xRRGGBB and drawn opaque. */
    public static void setColor(int rgb) {
        paint.setColor(0xFF000000 | rgb);
    }

    public static void reset() {
        setColor(0xFFFFFF);
        setClip(0, 0, width, height);
    }

    public static void setClip(int x, int y, int w, int h) {
        Canvas c = canvas();
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
        c.restore();
        c.save();
        c.clipRect(x, y, x + w, y + h);
    }

    public static int getClipX() {
        return clipX;
    }

    public static int getClipY() {
        return clipY;
    }

    public static int getClipWidth() {
        return clipWidth;
    }

    public static int getClipHeight() {
        return clipHeight;
    }

    public static void fillRect(int x, int y, int w, int h) {
        paint.setStyle(Paint.Style.FILL);
        canvas().drawRect(x, y, x + w, y + h, paint);
    }

    public static void drawRect(int x, int y, int w, int h) {
        paint.setStyle(Paint.Style.STROKE);
        canvas().drawRect(x + 0.5f, y + 0.5f, x + w - 0.5f, y + h - 0.5f, paint);
    }

    public static void drawLine(int x0, int y0, int x1, int y1) {
        canvas().drawLine(x0 + 0.5f, y0 + 0.5f, x1 + 0.5f, y1 + 0.5f, paint);
    }

    public static void fillTriangle(int x0, int y0, int x1, int y1, int x2, int y2) {
        Path p = new Path();
        p.moveTo(x0, y0);
        p.lineTo(x1, y1);
        p.lineTo(x2, y2);
        p.close();
        paint.setStyle(Paint.Style.FILL);
        canvas().drawPath(p, paint);
    }

    public static void fillCircle(int cx, int cy, int diameter) {
        paint.setStyle(Paint.Style.FILL);
        canvas().drawCircle(cx, cy, diameter / 2f, paint);
    }

    /**
     * One line of text with its top-left at x, y. Each char moves on by its advance in the font, so
     * DebugFont.stringWidth measures what is drawn; the text is white on a dark shadow, so it reads
     * on any background.
     */
    public static void drawString(int x, int y, String text, int font) {
        Canvas c = canvas();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(DebugFont.lineHeights[font] - DebugFont.descents[font]);
        float baseline = y + DebugFont.lineHeights[font] - DebugFont.descents[font];
        char[] one = new char[1];
        for (int i = 0; i < text.length(); i++) {
            one[0] = text.charAt(i);
            p.setColor(0xFF000000);
            c.drawText(one, 0, 1, x + 1, baseline + 1, p);
            p.setColor(0xFFFFFFFF);
            c.drawText(one, 0, 1, x, baseline, p);
            x += DebugFont.advance(one[0], font);
        }
    }

    /**
     * Word-wrapped text in a box: at most maxChars chars from start, lines as DebugFont.wrapLines
     * breaks them, as many as fit in the box's height, each centred in the width when centre is set.
     */
    public static void drawText(int x, int y, int w, int h, String text, int font, int start, int maxChars, boolean centre) {
        String s = text.substring(start, Math.min(text.length(), start + maxChars));
        int[] ends = DebugFont.wrapLines(w, s, font);
        int bottom = y + h;
        int from = 0;
        for (int i = 0; i < ends.length && y + DebugFont.lineHeights[font] <= bottom; i++) {
            String line = s.substring(from, ends[i]);
            drawString(centre ? x + ((w - DebugFont.stringWidth(line, font)) >> 1) : x, y, line, font);
            y += DebugFont.lineHeights[font] + DebugFont.lineSpacing[font];
            from = DebugFont.nextLineStart(s, ends[i]);
        }
    }

    /** Completes the frame: it becomes the last frame, and drawing goes on over a copy of it. */
    public static void flush() {
        frameThread = Thread.currentThread();
        canvas();
        lastFrame = frame.copy(Bitmap.Config.ARGB_8888, false);
    }
}
