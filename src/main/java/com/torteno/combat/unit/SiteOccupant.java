/*
 * Fixed, non-movable entry that places an occupant in one slot of a BarrierType site at a point.
 * create forwards to the private constructor, which wraps the slot into the site's range and
 * caches the priority, so every field is final.
 */
package com.torteno.combat.unit;

import com.toolkit.engine.system.log.Log;
import com.torteno.pathing.Point;

public final class SiteOccupant implements Prioritized {
	private final BarrierType site;
	private final int slot;
	private final Point location;

	private final float priority;
	
	private SiteOccupant(final BarrierType site, int slot, Point location) {
		this.site = site;
		// Modulo wraps an oversized slot, e.g. slot 5 of 4 stores 1, while a negative slot stays
		// negative and a zero slot count throws ArithmeticException. The warning below reports the
		// raw slot.
		this.slot = slot % site.getSlotCount();
		this.location = location;

		// Priority is the coordinate sum, fixed at construction, e.g. (2, 3) gives 5.
		priority = location.getX() + location.getY();
		if (slot >= site.getSlotCount()) {
			Log.warn("Site index is too big for " + site.getName() + ": " + slot);
		}
	}
	
	public static final SiteOccupant create(final BarrierType site, int slot, Point location) {
		return new SiteOccupant(site, slot, location);
	}

	public final BarrierType getSite() {
		return site;
	}
	public final int getSlot() {
		return slot;
	}
	public final Point getLocation() {
		return location;
	}
	
	public final boolean isFixed() {
		return true;
	}
	
	public final boolean isMovable() {
		return false;
	}
	
	@Override
	public final float getPriority() {
		return priority;
	}
}
