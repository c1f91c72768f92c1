package com.torteno.combat.unit;

import com.torteno.pathing.EntityPoint;

/**
 * A marker located at the unit's rally point, not its position.
 */
class UnitPathSource extends AbstractPrioritized {

	final Unit unit;

	UnitPathSource(Unit u) {
		super();
		this.unit = u;
	}

	@Override
	public EntityPoint getLocation() {
		return this.unit.rallyPoint;
	}

}
