/*
 * Static drawing toolkit for menus. It builds layout rectangles from Dimens and the screen size,
 * keeps a stack of saved clip rectangles, draws images from frame-id arrays as nine-slice or
 * three-slice boxes, and lays out and draws text. The frame arrays put image ids first and pixel
 * sizes after them; the sizes are derived from Dimens when the class loads. The rects stay null
 * until init runs. drawClipped and releaseClip must be called in matched, nested pairs, because
 * they share clipStack.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.scene.ObjectStack;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.GraphicsHelper;

public final class MenuRenderer
{
	// ── Static rects ──
	public static Rect3 topRect;
	/**
	 * Like the other rects, this is null until initRects runs.
	 */
	public static Rect3 sideRect;
	public static Rect3 bottomRect;
	public static Rect3 contentRect;
	public static Rect3 screenBounds;

	// ── Style ──
	public static final int PADDING       = Dimens.padding;
	/**
	 * Holds one saved clip per open drawClipped; releaseClip pops the newest.
	 */
	private static ObjectStack clipStack = new ObjectStack();

	// ── Frame arrays for sliced rendering ──
	public static int[] normalFrames   = { 244, 245, 246, 247, 248, 249, 250, 251, 252, Dimens.padA * 22 / 32, Dimens.padB * 20 / 32, Dimens.padC * 22 / 32, Dimens.padD * 20 / 32 };
	/**
	 * Nine-slice layout: corners at 0, 2, 4 and 6 (TL, TR, BR, BL), edges at 1 (top), 3 (right), 5
	 * (bottom) and 7 (left), center at 8, then left, top, right and bottom border sizes at 9–12.
	 * Sizes use integer multiply-then-divide, so padA 64 gives 64 × 22 / 32 = 44.
	 */
	public static int[] hoverFrames    = { 255, 256, 257, 258, 259, 260, 261, 262, 263, Dimens.padA * 22 / 32, Dimens.padB * 20 / 32, Dimens.padC * 22 / 32, Dimens.padD * 20 / 32 };
	public static int[] pressedFrames  = { 264, 265, 266, 267, 268, 269, 270, 271, 272, Dimens.glyphSizeA * 64 / 64, Dimens.glyphSizeB * 64 / 64, Dimens.glyphSizeC * 64 / 64, Dimens.glyphSizeD * 64 / 64 };
	/**
	 * A center of -1 makes drawNineSlice skip the center and size the middle from the top edge's
	 * width and the left edge's height.
	 */
	public static int[] disabledFrames = { 273, 274, 275, 276, 277, 278, 279, 280, -1, Dimens.cellSizeA * 52 / 64, Dimens.cellSizeB * 55 / 64, Dimens.cellSizeC * 52 / 64, Dimens.cellSizeD * 54 / 64 };
	/**
	 * Three-slice layout: start, middle and end image ids at 0–2, then start width, height and end
	 * width at 3–5. drawHorizontalFrame does not read index 6, but innerWidth does.
	 */
	public static int[] primaryPanel     = { 281, 284, 285, Dimens.gridHeight * 243 / 256, Dimens.boardWidth * 165 / 192, Dimens.slotSize * 45 / 64, Dimens.gridSpacing * 158 / 192 };
	public static int[] secondaryPanel   = { 282, 284, 285, Dimens.panelHeightB * 243 / 256, Dimens.boardHeight * 165 / 192, Dimens.slotSize * 45 / 64, Dimens.gridSpacing * 158 / 192 };
	public static int[] tertiaryPanel = { 283, 284, 285, Dimens.panelHeightB * 243 / 256, Dimens.boardHeight * 165 / 192, Dimens.slotSize * 45 / 64, Dimens.gridSpacing * 158 / 192 };
	public static int[] arrowFrames    = { 289, 290, 291, Dimens.labelHeightA * 70 / 75, Dimens.labelHeightB * 75 / 75, Dimens.labelHeightC * 70 / 75, Dimens.labelHeightD * 75 / 75 };

	// ── Text dimension helpers ──
	public static int textSpan(int font, int numLines) { int h = DebugFont.lineHeights[font] * numLines; if (numLines > 1) h += (numLines - 1) * DebugFont.lineSpacing[font]; return h; }
	/**
	 * textSpan is line height × lines, plus spacing between lines. Two lines of height 10 with
	 * spacing 2 give 22, and padding 4 raises that to 30.
	 */
	public static int textSpanPadded(int font, int numLines, int padding) { return textSpan(font, numLines) + 2 * padding; }
	/**
	 * Measured in font 12 and never below minLabelWidth, plus two PADDING on each side. Null text
	 * gets minLabelWidth + 4 × PADDING.
	 */
	public static int labelWidth(String text) { return ((text != null) ? Math.max(Dimens.minLabelWidth, DebugFont.stringWidth(text, 12)) : Dimens.minLabelWidth) + 4 * PADDING; }
	public static int wrappedHeight(String text, int font, int maxWidth, int padding) { return textSpanPadded(font, wrappedLines(text, font, maxWidth, padding), padding); }
	/**
	 * Index 12 is the bottom border size in the nine-slice layout.
	 */
	public static int frameBottom(int[] frames) { return frames[12]; }
	/**
	 * Index 4 is the height in the three-slice layout.
	 */
	public static int getPanelHeight(int[] frames) { return frames[4]; }
	/**
	 * The padding narrows the wrap width on both sides. A null result from wrapLines counts as one
	 * line.
	 */
	public static int wrappedLines(String text, int font, int maxWidth, int padding) { int[] lines = DebugFont.wrapLines(maxWidth - 2 * padding, text, font); return lines != null ? lines.length : 1; }

	// ── Init ──
	public static void init()
	{
		initRects();
	}

	/**
	 * Reads Dimens.textScale and the screen size, so those must be set first. At scale 1.0 the top
	 * rect is 300x114.
	 */
	public static void initRects()
	{
		// Top bar
		int topW = (int)(Dimens.textScale * 300.0f);
		// Truncated after scaling, so a textScale of 1.5 gives 171.
		int topH = (int)(Dimens.textScale * 114.0f);
		topRect = new Rect3(0, 0, topW, topH);

		// Side panel: right of top
		sideRect = new Rect3(topRect.getRight(), 0,
			GameConfig.screenWidth - topRect.getRight(), topRect.height);

		// Bottom bar: half of the configured bar height
		float bs = Dimens.bottomBarHeight * 0.5f;
		// Half the configured height, truncated: 61 gives 30.
		int bottomH = (int) bs;
		bottomRect = new Rect3(0, GameConfig.screenHeight - bottomH,
			GameConfig.screenWidth, bottomH);

		// Content area fills the space between the top and bottom bars
		int contentY = Math.max(topRect.getBottom(), 0);
		// Not clamped, so the height reaches zero or below when the top and bottom bars meet or
		// overlap.
		int contentH = bottomRect.y - contentY;
		contentRect = new Rect3(0, contentY, GameConfig.screenWidth, contentH);
		screenBounds = new Rect3(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	// ── Clip accessors ──
	public static void drawClipped(int x, int y, int w, int h)
	{
		// The current clip is saved before narrowing so releaseClip can restore it exactly.
		Rect2 r = new Rect2();
		r.height = Canvas2.getClipHeight();
		r.width = Canvas2.getClipWidth();
		r.x = Canvas2.getClipX();
		r.y = Canvas2.getClipY();
		clipStack.push(r);
		// Intersect with current clip
		int left = GameUtils.clampInt(x, r.x, r.x + r.width);
		// The left and top edges are clamped into the current clip, and the size is trimmed at its
		// far edge. With a clip of (0, 0, 100, 100), a request of x = -10, w = 50 gives left 0 and
		// width 40. A request of x = 80, w = 50 gives width 20.
		int top = GameUtils.clampInt(y, r.y, r.y + r.height);
		int width = Math.min(x - left + w, r.x + r.width - left);
		int height = Math.min(y - top + h, r.height + r.y - top);
		Canvas2.setClip(left, top, width, height);
	}

	public static void releaseClip()
	{
		// Restores the clip saved by the matching drawClipped, then discards it.
		Rect2 prev = (Rect2) clipStack.peek();
		clipStack.pop();
		Canvas2.setClip(prev.x, prev.y, prev.width, prev.height);
	}


	// ── Drawing helpers ──

	public static void drawScaled(int frame, int cx, int cy, int xScale, float posOffsetRatioX, float posOffsetRatioY)
	{
		// xScale is 16.16 and scales both axes, and the scaled anchor is added as well. The ratios
		// shift the image by a fraction of its scaled size. A 40-wide image at scale 32768 becomes
		// 20 wide, and ratio 0.5 moves it left by 10 to center it.
		final int origWidth = Draw.getImageWidth(frame);
		final int origHeight = Draw.getImageHeight(frame);
		final int widthScale = FixedPoint.fixedMul(origWidth * 65536, xScale) >> 16;
		final int heightScale = FixedPoint.fixedMul(origHeight * 65536, xScale) >> 16;

		Draw.drawImageScaled(frame,
						(FixedPoint.fixedMul(Draw.getAnchorX(frame) * 65536, xScale) >> 16) + cx
								- (int) (widthScale * posOffsetRatioX),
						cy + (FixedPoint.fixedMul(Draw.getAnchorY(frame) * 65536, xScale) >> 16)
								- (int) (heightScale * posOffsetRatioY),
						xScale);
	}

	public static void drawPlain(int frame, int cx, int cy, int colorRGB, int frameScale) {
		// The color passed on is fixed at 255, and there is no sub-frame.
		drawFrameAt(frame, cx, cy, 255, frameScale, null, 0);
	}

	/**
	 * Adds the scaled anchor, then subtracts half the scaled size, so the image is centered on
	 * (cx, cy). A 40 × 20 image at 65536 shifts left 20 and up 10.
	 */
	public static void drawFrameAt(int frame, int cx, int cy, int colorRGBA, int frameSize, int[] subFrame, int zValue) {
		final int origWidth = Draw.getImageWidth(frame);
		final int origHeight = Draw.getImageHeight(frame);

		int w = FixedPoint.fixedMul(origWidth * 65536, frameSize) >> 16;
		int h = FixedPoint.fixedMul(origHeight * 65536, frameSize) >> 16;
		cx += (FixedPoint.fixedMul(Draw.getAnchorX(frame) * 65536, frameSize) >> 16);
		cy += (FixedPoint.fixedMul(Draw.getAnchorY(frame) * 65536, frameSize) >> 16);

		cx -= w >> 1;
		cy -= h >> 1;

		Draw.drawImageScaled(frame, cx,
			cy,
			false, 0,
			colorRGBA,
			frameSize);
	}

	public static void drawText(String text, int font, int cx, int cy, boolean handlePosX, boolean handlePosY)
	{
		if(handlePosX)
		{
			// A true flag centers on that axis: half the string width for x, half the font's line
			// height for y.
			cx -= (DebugFont.stringWidth(text, font) >> 1);
		}

		if(handlePosY)
		{
			cy -= (DebugFont.lineHeights[font] >> 1);
		}

		Canvas2.drawString(cx, cy, text, font);
	}

	/**
	 * Draws a start cap, a stretched middle and an end cap across width; only horizontal scale
	 * changes. With start 20 and end 20, a width of 100 stretches the middle to 60 pixels. A width
	 * of 30 leaves no middle, so each cap is squeezed to 15 / 20 = 0.75 and the middle is skipped.
	 */
	public static void drawHorizontalFrame(int[] frames, int colorRGBA, int x, int y, int width) {
		int startWidth = frames[3];
		int midHeight = frames[4];
		int endWidth = frames[5];
		int midWidth = width - (startWidth + endWidth);

		float scaleInnerX = 1.0f;
		float scaleStartX = 1.0f;
		float scaleEndX = 1.0f;

		if (midWidth > 0)
		{
			scaleInnerX = (float) midWidth / Draw.getImageWidth(frames[1]);
		}
		else
		{
			scaleStartX = (float) width * 0.5f / startWidth;
			scaleEndX = (float) width * 0.5f / endWidth;
			scaleInnerX = 0.0f;
		}

		// A width of zero or below makes the cap scale zero or negative, and then nothing is
		// drawn.
		if(scaleStartX > 0)
		{
			final int innerX = x + (int) (startWidth * scaleStartX);
			// A cap image wider than its slot is shifted left so its right side meets the middle.
			// Every piece is bottom-aligned to the height at index 4.
			final int posX = x + (int) ((startWidth - Draw.getImageWidth(frames[0])) * scaleStartX) + 0;
			final int posY = y + (midHeight - Draw.getImageHeight(frames[0]));
			// This value is the middle's scale in 16.16.
			final int fixedPointScaleStartX = (int) (65536.0f * scaleInnerX);

			Draw.drawImageScaled(frames[0], posX, posY, false, 0, colorRGBA, (int) (65536 * scaleStartX), 65536);
			// The end cap is placed so its scaled width ends exactly at x + width.
			Draw.drawImageScaled(frames[2], x + width - (int) (endWidth * scaleEndX), posY, false, 0, colorRGBA, (int) (65536 * scaleEndX), 65536);

			if(scaleInnerX > 0)
			{
				Draw.drawImageScaled(frames[1], innerX
					, posY, false, 0, colorRGBA, fixedPointScaleStartX, 65536);
			}
		}
	}

	/**
	 * Borders keep their size when the box is large enough, and the middle strips stretch to fill
	 * it. When a dimension is too small for both borders, each border is squeezed to half of it
	 * and that middle is dropped.
	 */
	public static void drawNineSlice(int[] frames, int alpha, int x, int y, int width, int height) {
		int innerWidth, innerHeight;
		if (frames[8] != -1) {
			// The middle is sized from the center image, or from the top edge and left edge when
			// the center is -1.
			innerWidth = Draw.getImageWidth(frames[8]);
			innerHeight = Draw.getImageHeight(frames[8]);
		} else {
			innerWidth = Draw.getImageWidth(frames[1]);
			innerHeight = Draw.getImageHeight(frames[7]);
		}

		int left = frames[9];
		int top = frames[10];
		int right = frames[11];
		int bottom = frames[12];

		int midWidth = width - (left + right);
		int midHeight = height - (top + bottom);

		float scaleInnerH = 1.0f;
		float scaleInnerW = 1.0f;
		float scaleLeft = 1.0f;
		float scaleTop = 1.0f;
		float scaleRight = 1.0f;
		float scaleBottom = 1.0f;

		if (midWidth > 0)
		{
			scaleInnerW = (float) midWidth / innerWidth;
		}
		else
		{
			// Border sizes of 44 and 44 in a box 60 wide give a scale of 30 / 44 ≈ 0.68 on each
			// side.
			scaleLeft = (float) width * 0.5f / left;
			scaleRight = (float) width * 0.5f / right;
			scaleInnerW = 0.0f;
		}

		if (midHeight > 0)
		{
			scaleInnerH = (float) midHeight / innerHeight;
		}
		else
		{
			scaleTop = (float) height * 0.5f / top;
			scaleBottom = (float) height * 0.5f / bottom;
			scaleInnerH = 0.0f;
		}

		// Nothing is drawn when either dimension squeezes to a zero or negative scale.
		if (scaleLeft > 0 && scaleTop > 0)
		{
			float alphaF = alpha / 255.0f;

			// Each 9-slice corner/edge scales independently (stretch to fill width/height).
			float sx0 = left * scaleLeft;
			float sy0 = top * scaleTop;
			float sx2 = right * scaleRight;
			float sy2 = bottom * scaleBottom;

			// A corner image larger than its border is pulled outward, so its inner side lines up
			// with the middle. Border 44 with a 50-wide image at scale 1 gives -6.
			float cx = scaleLeft * (left - Draw.getImageWidth(frames[0]));
			float cy = scaleTop * (top - Draw.getImageHeight(frames[0]));
			GraphicsHelper.drawSprite(frames[0], x + cx, y + cy, false, 0.0f, alphaF, scaleLeft, scaleTop); // TL
			GraphicsHelper.drawSprite(frames[2], x + width - sx2, y + cy, false, 0.0f, alphaF, scaleRight, scaleTop); // TR
			GraphicsHelper.drawSprite(frames[4], x + width - sx2, y + height - sy2, false, 0.0f, alphaF, scaleRight, scaleBottom); // BR
			GraphicsHelper.drawSprite(frames[6], x + cx, y + height - sy2, false, 0.0f, alphaF, scaleLeft, scaleBottom); // BL

			// Edge strips are drawn only along a dimension that has a positive middle.
			if (scaleInnerW > 0)
			{
				GraphicsHelper.drawSprite(frames[1], x + sx0, y + cy, false, 0.0f, alphaF, scaleInnerW, scaleTop); // Top edge
				GraphicsHelper.drawSprite(frames[5], x + sx0, y + height - sy2, false, 0.0f, alphaF, scaleInnerW, scaleBottom); // Bottom edge
			}
			if (scaleInnerH > 0)
			{
				GraphicsHelper.drawSprite(frames[7], x + cx, y + sy0, false, 0.0f, alphaF, scaleLeft, scaleInnerH); // Left edge
				GraphicsHelper.drawSprite(frames[3], x + width - sx2, y + sy0, false, 0.0f, alphaF, scaleRight, scaleInnerH); // Right edge
			}

			// The center needs an image and a middle in both directions.
			if (frames[8] != -1 && scaleInnerW > 0 && scaleInnerH > 0)
				GraphicsHelper.drawSprite(frames[8], x + sx0, y + sy0, false, 0.0f, alphaF, scaleInnerW, scaleInnerH);
		}
	}

	public static void drawLabelButton(String label, int cx, int cy)
	{
		// (cx, cy) is used as the top-left corner. The button is at least square.
		int height = buttonHeight();
		int width = labelWidth(label);
		width = Math.max(height, width); // at least as wide as it is tall

		drawNineSlice(MenuRenderer.normalFrames, 255, cx, cy, width, height);

		if (label != null) {
			// With a label, the animated hint sits near the top and the label's last line ends 2 ×
			// PADDING above the bottom. Without one, the hint is centered.
			drawHint(cx + (width >> 1), cy + PADDING * 2 + (Dimens.hintSize >> 1));
			drawText(label, 12, cx + (width >> 1), cy + height - PADDING * 2 - DebugFont.lineHeights[12], true, false);
		} else {
			drawHint(cx + (width >> 1), cy + (height >> 1));
		}
	}

	public static void drawWrappedText(String text, int font, int x, int y,
			int width, int height, int padding, int align, boolean vCenter)
	{
		// Everything is laid out inside the padding. With vCenter, the text block is moved down by
		// half the free space: innerH 100 and text 40 tall adds 30.
		int left = x + padding;
		int top = y + padding;
		int innerW = width - 2 * padding;
		int innerH = height - 2 * padding;

		if (vCenter) {
			int thBound = wrappedHeight(text, font, innerW, 0);
			top += (innerH - thBound) >> 1;
		}

		if(align == 0)
		{
			// Alignments 0 and 1 both go to Canvas2.drawText, differing only in the final flag;
			// any other value takes the manual path below.
			Canvas2.drawText(left, top, innerW, innerH, text, font, 0, 1024, false);
		}
		else if(align == 1)
		{
			Canvas2.drawText(left, top, innerW, innerH, text, font, 0, 1024, true);
		}
		else
		{
			// Right-aligned: wrap manually and draw each line flush with the right edge.
			int len = text.length();
			// 1024 is the same limit passed to Canvas2.drawText; no line break at or past it is
			// used.
			int currentIx = 0;
			// The last top at which a whole line still fits. With top 10, innerH 100, line height
			// 12 and spacing 2, that is 10 + 100 - 13 = 97.
			int maxHeight = innerH + top - (DebugFont.lineHeights[font] + DebugFont.lineSpacing[font] - 1);
			boolean wordPending = false;
			boolean first = true;
			int newlineRun = 0;

			// Each pass either consumes one space or newline, or draws one line that starts at
			// currentIx.
			while (currentIx < len && top < maxHeight)
			{
				switch (text.charAt(currentIx))
				{
					case '\n':
						// Consecutive line breaks after some text produce blank lines
						if (!first && newlineRun > 0)
						{
							top += DebugFont.lineHeights[font] + DebugFont.lineSpacing[font];
							if (top > maxHeight)
							{
								return;
							}
						}
						newlineRun++;
						currentIx++;
						break;
					case ' ':
						currentIx++;
						break;
					default:
						newlineRun = 0;
						wordPending = true;
						break;
				}

				if (wordPending)
				{
					first = false;
					// end is the index just past the characters that fit in innerW from currentIx,
					// clamped to the text length.
					int end = DebugFont.charsFitting(innerW, font, text, currentIx) + currentIx;
					if (end > len) end = len;

					// Break at a newline, or else at the last space that still fits
					int breakIx = -1;
					int wordIx;
					// The scan stops at the first newline and otherwise remembers the last space
					// inside the fitting span.
					for (wordIx = currentIx; wordIx < end; wordIx++)
					{
						if (text.charAt(wordIx) == '\n')
						{
							breakIx = wordIx;
							break;
						}
						if (text.charAt(wordIx) == ' ')
						{
							breakIx = wordIx;
						}
					}
					// The break moves to the end of the span when the text ends inside it, when no
					// break past index 0 was found, or when the next character is a space.
					if (wordIx >= len || breakIx <= 0 || text.charAt(wordIx) == ' ')
					{
						breakIx = wordIx;
					}

					if (breakIx >= 1024)
					{
						// Setting len to 0 ends the loop after this line, so text beyond index
						// 1024 is never drawn.
						len = 0;
						breakIx = 1024;
					}

					// The start is limited to breakIx, so the substring never begins after its
					// end.
					String part = text.substring((currentIx > breakIx) ? breakIx : currentIx, breakIx);
					// Each line is placed so its right end meets the right inner edge.
					int tx = left + innerW - DebugFont.stringWidth(part, font);
					Canvas2.drawString(tx, top, part, font);
					top = DebugFont.lineHeights[font] + DebugFont.lineSpacing[font] + top;
					wordPending = false;
					// The next pass starts on the break character, which the switch then consumes
					// as a space or newline.
					currentIx = breakIx;
				}
			}

			if (currentIx >= len || text.charAt(currentIx) == ' ')
			{
				int nextIx = currentIx + 1;
			}
		}
	}

	public static void drawHint(int cx, int cy) {
		// Cycles through eight frames from 1376, one step per 100 units of Logger.now(): 1250
		// gives (12 & 7) + 1376 = 1380.
		int frameIndex = ((int) (Logger.now() / 100) & 0x7) + 1376;
		Draw.drawImage(frameIndex, cx, cy);
	}

	public static int innerWidth(int[] frames) {
		// For the three-slice arrays, this is the value at index 4 plus the value at index 6,
		// minus the middle image's height.
		return frames[4] + frames[6] - Draw.getImageHeight(frames[1]);
	}

	public static int buttonHeight()
	{
		// Three 2 × PADDING gaps surround the hint and one line of font 12. PADDING 4, hintSize 32
		// and line height 14 give 8 + 32 + 8 + 14 + 8 = 70.
		return PADDING * 2 + Dimens.hintSize + PADDING * 2 + DebugFont.lineHeights[12] + PADDING * 2;
	}

}
