/*
 * Supplies default Prioritized behaviour for movable, non-fixed objects, where a subclass only has
 * to supply a location.
 */
package com.torteno.combat.unit;

import com.torteno.pathing.EntityPoint;

public abstract class AbstractPrioritized implements Prioritized {
	@Override
	public boolean isFixed() {
		return false;
	}

	@Override
	public boolean isMovable() {
		return true;
	}

	@Override
	public float getPriority() {
		// The location is read on each call, so the priority follows the current position; e.g.
		// (2, 3) gives 5.
		EntityPoint location = getLocation();
		return location.getX() + location.getY();
	}

	public abstract EntityPoint getLocation();
}
