/*
 * Movement domains, each printing its display label, with supports deciding whether one domain can
 * use another.
 */
package com.torteno.combat.unit;

public enum Domain {
	GROUND("Ground[i18n]: Ground"),
	WATER("Water[i18n]: Water"),
	AIR("Air[i18n]: Air"), 
	AMPHIBIAN("Amphibian[i18n]: Amphibian");

	private String label;
	
	Domain(String label) {
		this.label = label;
	}
	
	public final String toString() {
		return label;
	}

	/**
	 * An amphibian moves on ground and on water alike.
	 */
	public final boolean supports(Domain domain) {
		// && binds tighter than ||, so a domain always supports itself, and AIR is never supported
		// by AMPHIBIAN.
		return this == domain || this == AMPHIBIAN && (domain == GROUND || domain == WATER);
	}
}
