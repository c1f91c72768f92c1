package com.torteno.game.graphics.sprite;

/**
 * The sprites of one unit type: its body, and the origin of the flag and status marks drawn
 * above it.
 */
public final class SpriteSet {
	private final SpriteFrame body;
	private final int originX;
	private final int originY;

	public SpriteSet(SpriteFrame body, int originX, int originY) {
		this.body = body;
		this.originX = originX;
		this.originY = originY;
	}

	/**
	 * The frame of a moving unit; null while it stands, when the idle frame is drawn instead.
	 */
	public SpriteFrame getFrame(boolean moving, float speed) {
		return moving ? body : null;
	}

	public SpriteFrame getIdleFrame(long time) {
		return body;
	}

	public int getOriginX() {
		return originX;
	}

	public int getOriginY() {
		return originY;
	}
}
