package com.torteno.game.engine;

/**
 * The isometric projection of the map: tile x runs down to the right and tile y down to the left,
 * so a tile w wide and h high on screen has its corner (x, y) at ((x - y) w / 2, (x + y) h / 2).
 */
public final strictfp class IsoMath {
	private IsoMath() {
	}

	public static float toScreenX(float x, float y, int width) {
		return (x - y) * width / 2;
	}

	public static float toScreenY(float x, float y, int height) {
		return (x + y) * height / 2;
	}

	/**
	 * The tile x of a screen point, the inverse of toScreenX and toScreenY.
	 */
	public static float toTileX(float screenX, float screenY, int width, int height) {
		return screenX / width + screenY / height;
	}

	public static float toTileY(float screenX, float screenY, int width, int height) {
		return screenY / height - screenX / width;
	}
}
