package com.torteno.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Bitmap font read from an AngelCode .fnt file. Its glyph page is not loaded from the file: the
 * glyphs are read from the texture page at (pageX, pageY).
 */
public class Font {
	private final BitmapFont.BitmapFontData data;
	private final int pageX;
	private final int pageY;
	private int spacing;
	private int lineHeight;

	public Font(FileHandle file, int pageX, int pageY) {
		// Flipped data keeps each glyph's offset from the top of the line, as y-down drawing needs.
		data = new BitmapFont.BitmapFontData(file, true);
		this.pageX = pageX;
		this.pageY = pageY;
		lineHeight = Math.round(data.lineHeight);
	}

	/**
	 * Extra pixels after every glyph; may be negative.
	 */
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	int getWidth(String text) {
		int width = 0;
		for(int i = 0; i < text.length(); i++) {
			width += advance(text, i);
		}
		return width;
	}

	/**
	 * Draws one line with its top at y.
	 */
	void draw(Batch batch, String text, float x, float y, int z) {
		for(int i = 0; i < text.length(); i++) {
			BitmapFont.Glyph glyph = data.getGlyph(text.charAt(i));
			if(glyph != null && glyph.width > 0) {
				batch.draw(x + glyph.xoffset, y + glyph.yoffset, pageX + glyph.srcX, pageY + glyph.srcY, glyph.width, glyph.height, z);
			}
			x += advance(text, i);
		}
	}

	private int advance(String text, int i) {
		BitmapFont.Glyph glyph = data.getGlyph(text.charAt(i));
		if(glyph == null) {
			return 0;
		}
		int kerning = i + 1 < text.length() ? glyph.getKerning(text.charAt(i + 1)) : 0;
		return glyph.xadvance + kerning + spacing;
	}
}
