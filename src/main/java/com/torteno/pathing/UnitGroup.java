package com.torteno.pathing;

import com.torteno.combat.unit.SiteOccupant;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;

/** Represents the contents of one tile: its marker, its barrier, the unit holding it and the units on it. */
final strictfp class UnitGroup 
{
	/**
	 * object, barrier and unit all start null, so a new tile is not occupied.
	 */
	private IdMarker object;
	private SiteOccupant barrier;
	private Unit unit;
	
	private UnitList members;
	
	public UnitGroup()
	{
		super();
		
		this.members = new UnitList(8);
	}
	
	/** @return the tile's {@link IdMarker}. */
	public IdMarker getObject() { return this.object; }
	/** @param object this tile's {@link IdMarker}. */
	public void setObject(IdMarker object) { this.object = object; }

	/** @return the tile's barrier. */
	final SiteOccupant getBarrier() { return this.barrier; }
	/** @param barrier the tile's barrier, or <code>null</code> to clear it. */
	final void setBarrier(SiteOccupant barrier) 
	{ 
		// The tile is occupied while either barrier or unit is non-null, so clearing both frees
		// it.
		this.barrier = barrier; 
	}

	/** @return the unit holding the tile. */
	final Unit getUnit() { return this.unit; }
	/** @param unit the unit holding the tile, or <code>null</code> to clear it. */
	final void setUnit(Unit unit)
	{ 
		this.unit = unit; 
	}
	
	/** @return the <code>UnitGroup</code>'s {@link Unit Units}. */
	final UnitList getMembers() { return this.members; }
	/** @param unit a new <code>Unit</code> to add. */
	final void addMember(Unit unit) { this.members.add(unit); }
	/** @param unit a <code>Unit</code> to remove. */
	final void removeMember(Unit unit) 
	{ 
		this.members.remove(unit);
	}
	
	/** Whether a barrier or a unit holds the tile. */
	final boolean isOccupied() { return (this.barrier != null) || (unit != null); }
}
