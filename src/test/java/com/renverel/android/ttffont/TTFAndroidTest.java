/*
 * Checks under Robolectric's native graphics mode that TTFAndroid loads a bundled TrueType font
 * into numbered handles and reports its metrics and glyph bitmaps. The first test checks that
 * those metrics agree with the rendered pixels. The second test checks how handles are handed out,
 * freed and reused.
 */
package com.renverel.android.ttffont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TTFAndroidTest {
	private final String font = TTFAndroidTest.class.getResource("/DejaVuSans.ttf").getPath();

	@Test
	public void glyphsComeWithMetricsThatMatchTheirPixels() {
		TTFAndroid fonts = new TTFAndroid();
		// Handles are numbered from 1 in order of creation.
		assertEquals(1, fonts.createTTFFont(font, 32));
		assertEquals(2, fonts.createTTFFont(font, 16));
		int ascent = fonts.getFontAscent(1);
		int descent = fonts.getFontDescent(1);
		assertTrue(ascent > 20 && descent < 0);
		assertEquals(ascent - descent + 1, fonts.getFontHeight(1));
		assertTrue(fonts.getGlyphAdvance(1, 'W') > fonts.getGlyphAdvance(2, 'W'));

		long metrics = fonts.getGlyphMetrics(1, 'A');
		// Four 16-bit fields are packed from low to high as left, right, bottom, top, each biased
		// by 32768, so a stored 32778 decodes to 10.
		int left = (int) (metrics & 0xffff) - 32768;
		int right = (int) (metrics >> 16 & 0xffff) - 32768;
		int bottom = (int) (metrics >> 32 & 0xffff) - 32768;
		int top = (int) (metrics >> 48 & 0xffff) - 32768;
		assertTrue(top > 20 && bottom == 0);
		Bitmap glyph = fonts.obtainSurface(1, 'A');
		assertEquals(right - left, glyph.getWidth());
		assertEquals(top - bottom, glyph.getHeight());
		int[] pixels = fonts.getSurfacePixels(glyph);
		assertEquals(glyph.getWidth() * glyph.getHeight(), pixels.length);
		int ink = 0;
		for (int pixel : pixels)
			ink = Math.max(ink, pixel >>> 24);
		assertEquals(255, ink);
		// A space draws no ink, so no surface comes back.
		assertNull(fonts.obtainSurface(1, ' '));
	}

	@Test
	public void handlesAreReusedAndAFreedOrMissingFontIsRefused() {
		TTFAndroid fonts = new TTFAndroid();
		// Zero stands for a font that could not be loaded.
		assertEquals(0, fonts.createTTFFont(font + ".missing", 32));
		fonts.createTTFFont(font, 32);
		fonts.createTTFFont(font, 32);
		fonts.destroyTTFFont(1);
		try {
			fonts.getFontAscent(1);
			fail();
		} catch (TTFAndroid.FontIndexException e) {
			assertEquals(0, e.fontIndex);
		}
		// The freed handle 1 is given out again instead of a new number 3.
		assertEquals(1, fonts.createTTFFont(font, 32));
		assertTrue(fonts.getFontAscent(1) > 0);
	}
}
