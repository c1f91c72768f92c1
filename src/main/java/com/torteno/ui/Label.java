package com.torteno.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Text in one font and colour. A width set by setWidth, setMaxWidth or setWrapWidth wraps the text
 * at spaces and is the box each line is aligned in; with none, the box is the widest line.
 */
public class Label extends Widget {
	private final Font font;
	private final boolean shadow;
	private String text;
	private int color;
	private int maxWidth;
	private Alignment alignment;
	private int padding;

	public Label(Font font) {
		this(font, false);
	}

	/**
	 * With shadow set, every line is drawn a second time in black, one pixel right and down, under
	 * the coloured text.
	 */
	public Label(Font font, boolean shadow) {
		this.font = font;
		this.shadow = shadow;
		color = 0xFFFFFFFF;
		alignment = Alignment.LEFT;
	}

	/**
	 * Null shows nothing.
	 */
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void setValue(Object value) {
		super.setValue(value);
		setText(value == null ? null : String.valueOf(value));
	}

	/**
	 * ARGB, like 0xFFA0A0A0.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

	/**
	 * Space kept free at the left and right of the text.
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}

	@Override
	public void setWidth(float width) {
		maxWidth = Math.round(width);
		super.setWidth(width);
	}

	public void setMaxWidth(int width) {
		setWidth(width);
	}

	public void setWrapWidth(int width) {
		setWidth(width);
	}

	/**
	 * Drops the set width, so the label takes the size of its text.
	 */
	public void pack() {
		maxWidth = 0;
		update();
	}

	public float getPreferredWidth() {
		int width = 0;
		for(String line : lines()) {
			width = Math.max(width, font.getWidth(line));
		}
		return width + 2 * padding;
	}

	@Override
	public void update() {
		super.setWidth(maxWidth > 0 ? maxWidth : getPreferredWidth());
		setHeight(lines().size() * font.getLineHeight());
	}

	@Override
	public boolean processTouch(WidgetListener listener, float touchX, float touchY, boolean down) {
		return false;
	}

	@Override
	public void drawAt(Batch batch, float x, float y) {
		List<String> lines = lines();
		float box = maxWidth > 0 ? maxWidth : getPreferredWidth();
		for(int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			int width = font.getWidth(line);
			float left = getX() + x + (alignment == Alignment.LEFT ? padding : alignment == Alignment.RIGHT ? box - padding - width : (box - width) / 2);
			float top = getY() + y + i * font.getLineHeight();
			if(shadow) {
				batch.setColor(color & 0xFF000000);
				font.draw(batch, line, left + 1, top + 1, getZIndex());
			}
			batch.setColor(color);
			font.draw(batch, line, left, top, getZIndex());
		}
		batch.setColor(0xFFFFFFFF);
	}

	/**
	 * The text split at line breaks and, with a width set, wrapped at the last space that fits. A
	 * word wider than the box gets a line of its own.
	 */
	private List<String> lines() {
		List<String> lines = new ArrayList<String>();
		if(text == null || text.isEmpty()) {
			return lines;
		}
		int room = maxWidth - 2 * padding;
		for(String paragraph : text.split("\n", -1)) {
			String line = "";
			for(String word : paragraph.split(" ", -1)) {
				String longer = line.isEmpty() ? word : line + " " + word;
				if(maxWidth > 0 && !line.isEmpty() && font.getWidth(longer) > room) {
					lines.add(line);
					line = word;
				}
				else {
					line = longer;
				}
			}
			lines.add(line);
		}
		return lines;
	}
}
