package com.torteno.game.graphics.sprite;

/**
 * The sprites drawn for one terrain object.
 */
public final class EffectBatch {
	private final SpriteFrame[] frames;

	public EffectBatch(SpriteFrame... frames) {
		this.frames = frames;
	}

	public int getCount() {
		return frames.length;
	}

	/**
	 * The sprite's frame at the animation time in ms; the terrain sprites stand still.
	 */
	public SpriteFrame getFrame(int index, long time) {
		return frames[index];
	}
}
