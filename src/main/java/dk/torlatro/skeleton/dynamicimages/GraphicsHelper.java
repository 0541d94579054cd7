package dk.torlatro.skeleton.dynamicimages;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.FixedPoint;

/**
 * Graphics utility methods wrapping {@link Draw} and {@link Canvas2}.
 * <p>
 * Draws sprites to fit the screen or at specific positions, and draws thick lines.
 */
public final class GraphicsHelper {

    /**
     * Draws a sprite at a position with alpha and scale. Flipping and rotation are ignored.
     *
     * @param spriteId The sprite to draw
     * @param x X position in pixels
     * @param y Y position in pixels
     * @param flipH Ignored; never flipped
     * @param rotation Ignored; always 0
     * @param alpha Alpha transparency
     * @param scaleX Horizontal scale
     * @param scaleY Vertical scale
     */
    public static void drawSprite(int spriteId, float x, float y, boolean flipH, float rotation, float alpha, float scaleX, float scaleY) {
        // Flip and rotation are dropped; only position, alpha and scale reach Draw.
        Draw.drawImageScaled(spriteId, x, y, false, 0.0f, alpha, scaleX, scaleY);
    }

    /**
     * Sets the color to white and the clip to the whole screen, then draws a sprite
     * centered and scaled to fit the screen, up to the max value.
     *
     * @param spriteId The sprite to draw
     * @param unused1 not used
     * @param unused2 not used
     * @param maxScale The maximum scale factor allowed in 16.16 fixed-point
     */
    public static void drawSpriteFitted(int spriteId, int unused1, int unused2, int maxScale) {
        Canvas2.setColor(0x00FFFFFF);
        // Resetting the clip first keeps an earlier clip rectangle from cutting off the sprite.
        Canvas2.setClip(0, 0, Canvas2.width, Canvas2.height);
        // Pixel sizes become 16.16 values, which fit only for sizes up to 32767.
        int screenW = Canvas2.width * 65536;
        int screenH = Canvas2.height * 65536;
        int spriteW = Draw.getImageWidth(spriteId) * 65536;
        int spriteH = Draw.getImageHeight(spriteId) * 65536;
        
        // Compute desired scale based on width & height
        int scale = GameUtils.clampInt(
                Math.min(
                        FixedPoint.fixedDiv(screenW, spriteW),
                        FixedPoint.fixedDiv(screenH, spriteH)
                ),
                0,
                maxScale
        );

        // The smaller of the two ratios fits the whole sprite while keeping its aspect, so a
        // 240x240 sprite on a 480x320 screen gets about 1.33, not 2. Pivot 32768 is 0.5, which
        // centres the sprite on the screen centre.
        GraphicsHelper.drawSpriteAt(spriteId, Canvas2.width / 2, Canvas2.height / 2, scale, scale, 32768, 32768);
    }

    /**
     * Draws a thick line between two points by rendering two triangles.
     *
     * @param x1 Start X
     * @param y1 Start Y
     * @param x2 End X
     * @param y2 End Y
     * @param thickness Line width in pixels; uses drawLine if thickness <= 1
     */
    public static void drawThickLine(int x1, int y1, int x2, int y2, float thickness) {
        if (thickness > 1) {
            // The offsets are ±thickness/2 along (sin θ, −cos θ), perpendicular to the line, so a
            // horizontal line of thickness 4 gets dy -2 and +2. The two triangles share a diagonal
            // and together fill the quad.
            float theta = (float) Math.atan2((float) (y2 - y1), (float) (x2 - x1));
            float perpDX = (float) Math.sin(theta + 0.5f * Math.PI);
            float perpDY = (float) Math.cos(theta + 0.5f * Math.PI);
            int dx0 = (int) (-thickness * perpDY * 0.5f);
            int dy0 = (int) (-thickness * perpDX * 0.5f);
            int dx1 = (int) (thickness * perpDY * 0.5f);
            int dy1 = (int) (thickness * perpDX * 0.5f);
            Canvas2.fillTriangle(dx0 + x1, dy0 + y1, dx1 + x1, dy1 + y1, dx1 + x2, dy1 + y2);
            Canvas2.fillTriangle(dx1 + x2, dy1 + y2, dx0 + x2, dy0 + y2, dx0 + x1, dy0 + y1);
        } else {
            Canvas2.drawLine(x1, y1, x2, y2);
        }
    }

    /**
     * Draws a sprite at a specific position with scale and pivot offset.
     *
     * @param spriteId The sprite to draw
     * @param x X position in pixels
     * @param y Y position in pixels
     * @param scaleX Horizontal scale in 16.16 fixed-point
     * @param scaleY Vertical scale in 16.16 fixed-point
     * @param pivotOffsetX Horizontal pivot offset in 16.16 fixed-point
     * @param pivotOffsetY Vertical pivot offset in 16.16 fixed-point
     */
    public static void drawSpriteAt(int spriteId, int x, int y, int scaleX, int scaleY, int pivotOffsetX, int pivotOffsetY) {
        // With pivot 32768 (0.5) and a zero sprite offset, a 40-px-wide sprite gets -20 px, so at
        // scale 1 x marks the sprite's centre. The offset is scaled along with the sprite before
        // >> 16 returns it to pixels.
        int spriteOffsetX = Draw.getAnchorX(spriteId) * 0x10000 - FixedPoint.fixedMul(Draw.getImageWidth(spriteId) * 0x10000, pivotOffsetX);
        int scaledOffsetX = FixedPoint.fixedMul(spriteOffsetX, scaleX) >> 16;
        int spriteOffsetY = Draw.getAnchorY(spriteId) * 0x10000 - FixedPoint.fixedMul(Draw.getImageHeight(spriteId) * 0x10000, pivotOffsetY);
        int scaledOffsetY = FixedPoint.fixedMul(spriteOffsetY, scaleY) >> 16;
        drawSprite(spriteId, (float) scaledOffsetX + x, (float) scaledOffsetY + y, false, 0.0F, 1.0F, (float) scaleX / 65536.0F, (float) scaleY / 65536.0F);
    }

}
