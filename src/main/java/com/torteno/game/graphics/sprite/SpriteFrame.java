package com.torteno.game.graphics.sprite;

/**
 * One rectangle of the units texture and where it is drawn, relative to the point it belongs to.
 */
public final class SpriteFrame {
	private final int offsetX;
	private final int offsetY;
	private final int sourceX;
	private final int sourceY;
	private final int width;
	private final int height;

	public SpriteFrame(int offsetX, int offsetY, int sourceX, int sourceY, int width, int height) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.sourceX = sourceX;
		this.sourceY = sourceY;
		this.width = width;
		this.height = height;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public int getSourceX() {
		return sourceX;
	}

	public int getSourceY() {
		return sourceY;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
