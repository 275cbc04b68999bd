/*
 * Measures and rasterizes TrueType glyphs through Android Paint objects for a native caller, which
 * the constructor first sets up through NativeInit. Fonts live in a list addressed by 1-based
 * handles, where destroyed slots become null and later loads reuse them. Each glyph call resolves
 * the handle, then reuses shared one-character, width, bounds and canvas fields, overwriting the
 * previous call's values.
 */
package com.renverel.android.ttffont;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;

public class TTFAndroid {
	/**
	 * Slot i holds handle i+1; a null entry is a destroyed font awaiting reuse.
	 */
	private final ArrayList<Paint> openedPaintList = new ArrayList<Paint>();
	private final char[] glyphBuffer = new char[1];
	private final float[] widthBuffer = new float[1];
	private final Rect glyphBounds = new Rect();
	private final Canvas canvas = new Canvas();

	private final Paint _getFontByIndex(int index) {
		Paint result;
        // Handle 0 or one past the list end makes get throw before the null check, which only
        // catches destroyed slots.
        result = this.openedPaintList.get(index - 1);
		if (result == null) {
            throw new FontIndexException(index - 1, this.openedPaintList.size());
        }
		return result;
	}

	native void NativeInit();

	public TTFAndroid() {
		NativeInit();
	}

	public static final class FontIndexException extends RuntimeException {
		public int fontIndex;
		public int fontCount;

		FontIndexException(int fontIndex, int fontCount) {
			super("TTFHandle Exception: " + fontIndex + " of " + fontCount);
			this.fontIndex = fontIndex;
			this.fontCount = fontCount;
		}
	}

	public synchronized int createTTFFont(String fontPath, float fontHeight) {
		if (!new File(fontPath).isFile()) {
			// 0 signals failure; no loaded font gets it because handles start at 1.
			return 0;
		}
		Typeface typeface = Typeface.createFromFile(fontPath);
		Paint paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(fontHeight);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		// Reuse the last freed slot if any; handles are 1-based.
		int result = 0;
		// Scanning from the end picks the highest freed slot: with slots [A, null, null] the new
		// handle is 3.
		for (int i = this.openedPaintList.size() - 1; i >= 0; i--) {
			if (this.openedPaintList.get(i) == null) {
				result = i + 1;
				break;
			}
		}
		if (result == 0) {
            this.openedPaintList.add(paint);
            result = this.openedPaintList.size();
        } else {
			this.openedPaintList.set(result - 1, paint);
		}
		return result;
	}

	public synchronized void destroyTTFFont(int fontIndex) {
		this.openedPaintList.set(fontIndex - 1, null);
	}

	public int getFontAscent(int fontIndex) {
		// Android reports ascent as negative above the baseline, so this is positive, while the
		// negated descent below is negative.
		return -_getFontByIndex(fontIndex).getFontMetricsInt().ascent;
	}

	public int getFontDescent(int fontIndex) {
		return -_getFontByIndex(fontIndex).getFontMetricsInt().descent;
	}

	public int getFontHeight(int fontIndex) {
		Paint paint = _getFontByIndex(fontIndex);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// Example: ascent -20 and descent 5 give 20 + 5 + 1 = 26.
		return Math.abs(metrics.ascent) + Math.abs(metrics.descent) + 1;
	}

	public int getGlyphAdvance(int fontIndex, char charCode) {
		Paint paint = _getFontByIndex(fontIndex);
		this.glyphBuffer[0] = charCode;
		paint.getTextWidths(this.glyphBuffer, 0, 1, this.widthBuffer);
		return Math.round(this.widthBuffer[0]);
	}

	// Packs left, right, -bottom and -top, each offset by 32768, into 16-bit fields.
	public long getGlyphMetrics(int fontIndex, char charCode) {
		Paint paint = _getFontByIndex(fontIndex);
		this.glyphBuffer[0] = charCode;
		paint.getTextBounds(this.glyphBuffer, 0, 1, this.glyphBounds);
		// Example: left 1 becomes 32769 in bits 0-15, and top -10 becomes 32778 in bits 48-63.
		return (this.glyphBounds.left + 32768L) | (this.glyphBounds.right + 32768L) << 16 | (-this.glyphBounds.bottom + 32768L) << 32 | (-this.glyphBounds.top + 32768L) << 48;
	}

	public int[] getSurfacePixels(Bitmap surface) {
		// One int per pixel, matching the ARGB_8888 bitmaps obtainSurface creates.
		int[] pixels = new int[surface.getWidth() * surface.getHeight()];
		surface.copyPixelsToBuffer(IntBuffer.wrap(pixels));
		return pixels;
	}

	public Bitmap obtainSurface(int fontIndex, char charCode) {
		Bitmap surface = null;
		Paint paint = _getFontByIndex(fontIndex);
		this.glyphBuffer[0] = charCode;
		paint.getTextBounds(this.glyphBuffer, 0, 1, this.glyphBounds);
		int width = this.glyphBounds.width();
		int height = this.glyphBounds.height();
		// Glyphs with empty bounds, such as a space, get no bitmap and null is returned.
		if ((width != 0) && (height != 0)) {
			surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(surface);
			// Drawing at x = -left with the baseline at height - bottom fits the bounds exactly:
			// top -10, bottom 2 gives height 12 and baseline 10.
			canvas.drawText(this.glyphBuffer, 0, 1, -this.glyphBounds.left, height - this.glyphBounds.bottom, paint);
		}
		return surface;
	}
}
