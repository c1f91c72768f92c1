/*
 * Raw ArrayList of Agent objects; resetAll resets each element in place, and a non-Agent element
 * makes it throw ClassCastException.
 */
package com.torteno.combat.unit;

import java.util.ArrayList;

public final strictfp class AgentList extends ArrayList {
	public AgentList() {
		
	}
	
	public AgentList(int size) {
		super(size);
	}
	
	public final void resetAll() {
		for (int i = 0; i < size(); i++) {
			((Agent) get(i)).reset();
		}
	}
}
