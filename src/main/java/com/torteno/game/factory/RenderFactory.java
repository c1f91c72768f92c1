package com.torteno.game.factory;

import com.torteno.game.graphics.sprite.EffectCache;
import com.torteno.game.graphics.sprite.SpriteLookup;
import com.torteno.pathing.TileMap;

/**
 * Makes the sprite finders of the map screen. The sprites follow the scenario's unit and barrier
 * types, which every map of the scenario shares, so the map itself chooses nothing.
 */
public final class RenderFactory {
	private RenderFactory() {
	}

	public static EffectCache createEffectCache(TileMap map) {
		return new EffectCache();
	}

	public static SpriteLookup createSpriteLookup(TileMap map) {
		return new SpriteLookup();
	}
}
