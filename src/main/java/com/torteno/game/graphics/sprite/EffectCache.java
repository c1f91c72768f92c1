package com.torteno.game.graphics.sprite;

import com.torteno.combat.unit.SiteOccupant;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the sprites of a terrain object: below the unit row the units texture holds one row of
 * 96 x 96 cells per barrier type, in the scenario's order, with one cell per variant.
 */
public final class EffectCache {
	private final Map<Integer, EffectBatch> batches = new HashMap<Integer, EffectBatch>();

	public EffectBatch getBatch(SiteOccupant site) {
		int row = site.getSite().getIndex() + 1;
		int key = row * 64 + site.getSlot();
		EffectBatch batch = batches.get(key);
		if (batch == null) {
			batch = new EffectBatch(new SpriteFrame(-48, -64, site.getSlot() * 96, row * 96, 96, 96));
			batches.put(key, batch);
		}
		return batch;
	}
}
