package com.torteno.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.torteno.game.core.Assets;
import com.torteno.ui.GdxTestHost;
import com.torteno.ui.GdxTestHost.RecordingBatch;
import org.junit.After;
import org.junit.Test;

public class LocalizationTest {
	@After
	public void reset() {
		GdxTestHost.start("en");
	}

	/**
	 * Glyphs drawn from the default font for a dialog with no text but its OK caption, which is
	 * drawn twice.
	 */
	private static int okGlyphs() {
		RecordingBatch batch = new RecordingBatch();
		new PlayerSelectScreen().draw(batch);
		return batch.countRows(1297, 2048) / 2;
	}

	@Test
	public void textsComeOutInTheCurrentLanguage() {
		GdxTestHost.start("en");
		assertEquals(2, okGlyphs());
		assertFalse(Assets.isLocalized());
		// German has a table that names OK "Okay"; a key it lacks keeps its default text.
		GdxTestHost.start("de");
		assertEquals(4, okGlyphs());
		assertTrue(Assets.isLocalized());
	}

	@Test
	public void koreanAndChinesePickTheirFontSets() {
		GdxTestHost.start("en");
		assertEquals("texture_font.png", Theme.getTextureFiles()[1].name());
		Object english = Theme.getDefaultFont();
		GdxTestHost.start("ko");
		assertEquals("_ko", Theme.getLocaleSuffix());
		assertEquals("texture_font_ko.png", Theme.getTextureFiles()[1].name());
		assertNotSame(english, Theme.getDefaultFont());
		assertSame(Theme.getDefaultFont(), Theme.getDefaultFont());
		GdxTestHost.start("zh");
		assertEquals("texture_font_zh.png", Theme.getTextureFiles()[1].name());
		GdxTestHost.start("fr");
		assertEquals("", Theme.getLocaleSuffix());
	}

	@Test
	public void hudPageIsTheGuiArtWithTheFontPagePasted() {
		GdxTestHost.start("zh");
		FileHandle[] files = Theme.getTextureFiles();
		GdxTestHost.hudPage();
		assertEquals(2048, GdxTestHost.textureWidth);
		// A grey menu button, and a glyph of the font at its place on the page.
		assertEquals(0x808080FF, pixel(3, 115));
		Pixmap font = new Pixmap(files[1]);
		int opaque = 0;
		for(int y = 0; y < 98; y++) {
			for(int x = 0; x < 256; x++) {
				int expected = font.getPixel(x, y);
				if((expected & 0xFF) != 0) {
					assertEquals(expected, pixel(x, 1297 + y));
					opaque++;
				}
			}
		}
		font.dispose();
		assertTrue(opaque > 1000);
	}

	private static int pixel(int x, int y) {
		int at = (y * GdxTestHost.textureWidth + x) * 4;
		byte[] p = GdxTestHost.texturePixels;
		return (p[at] & 0xFF) << 24 | (p[at + 1] & 0xFF) << 16 | (p[at + 2] & 0xFF) << 8 | p[at + 3] & 0xFF;
	}
}
