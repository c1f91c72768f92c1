package com.torteno.pathing;

import com.torteno.combat.unit.SiteOccupant;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;

/** Represents a group of units. */
final strictfp class UnitGroup 
{
	/**
	 * state, target and focus all start null, so a new group has no orders.
	 */
	private IdMarker state;
	private SiteOccupant target;
	private Unit focus;
	
	private UnitList members;
	
	public UnitGroup()
	{
		super();
		
		this.members = new UnitList(8);
	}
	
	/** @return the group's {@link IdMarker}. */
	public IdMarker getState() { return this.state; }
	/** @param state this <code>UnitGroup</code>'s {@link IdMarker}. */
	public void setState(IdMarker state) { this.state = state; }

	/** @return the group's target. */
	final SiteOccupant getTarget() { return this.target; }
	/** @param target the group's target, or <code>null</code> to give the group no orders. */
	final void setTarget(SiteOccupant target) 
	{ 
		// The group has orders while either target or focus is non-null, so clearing both removes
		// its orders.
		this.target = target; 
	}

	/** @return the group's focus. */
	final Unit getFocus() { return this.focus; }
	/** @param focus the group's focus, or <code>null</code> to give the group no orders. */
	final void setFocus(Unit focus)
	{ 
		this.focus = focus; 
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
	
	/** Whether the group is following any orders or not. */
	final boolean hasOrders() { return (this.target != null) || (focus != null); }
}
