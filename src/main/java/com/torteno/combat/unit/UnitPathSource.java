package com.torteno.combat.unit;

import com.torteno.pathing.EntityPoint;

/**
 * A path source located at the unit's view point, not its position.
 */
class UnitPathSource extends AbstractPrioritized {

	final Unit unit;

	UnitPathSource(Unit u) {
		super();
		this.unit = u;
	}

	@Override
	public EntityPoint getLocation() {
		return this.unit.viewPoint;
	}

}
