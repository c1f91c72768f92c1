package com.torteno.game.graphics.sprite;

import com.torteno.combat.unit.Unit;

/**
 * Finds the sprites of a unit by its type: the units texture holds one 96 x 96 cell per unit type,
 * in the order of the scenario's types along its top row.
 */
public final class SpriteLookup {
	private final SpriteSet[] sets = new SpriteSet[2048 / 96];

	public SpriteSet getSpriteSet(Unit unit) {
		int index = unit.getHex().getIndex();
		if (sets[index] == null) {
			// The body stands on the unit's point, and the marks start at its top centre.
			sets[index] = new SpriteSet(new SpriteFrame(-48, -72, index * 96, 0, 96, 96), 0, -72);
		}
		return sets[index];
	}
}
