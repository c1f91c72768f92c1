/*
 * Bird species, each carrying a display label returned by toString and a fixed float speed read
 * through getSpeed.
 */
package com.torteno.combat.unit;

public enum Species {
	SPARROWS("Sparrows[i18n]: Sparrows", 0.28F),
	SEAGULLS("Seagulls[i18n]: Seagulls", 0.24F);

	private String label;
	private float speed;
	
	Species(String label, float speed) {
		this.label = label;
		this.speed = speed;
	}
	
	public final float getSpeed() {
		return speed;
	}
	
	public final String toString() {
		return label;
	}
}
