/*
 * Raw ArrayList subclass that adds only a no-argument constructor and a capacity constructor.
 */
package com.torteno.combat.unit;

import java.util.ArrayList;

public final strictfp class RouteList extends ArrayList {
	public RouteList() {
		
	}
	
	public RouteList(int size) {
		super(size);
	}
}
