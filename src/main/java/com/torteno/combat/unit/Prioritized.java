/*
 * Contract for entries ordered by EventQueue, which reads only getPriority.
 */
package com.torteno.combat.unit;

public interface Prioritized {
	boolean isFixed();
	
	boolean isMovable();
	
	float getPriority();
}
