/*
 * Of these modes, Unit's own code reads only PATROL, in updateOrders.
 */
package com.torteno.combat.unit;

public enum UnitOrder {

	DIRECT, 
	PATROL, 
	REPAIR, 
	AUTO
	
}
