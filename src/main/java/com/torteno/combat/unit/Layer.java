/*
 * Three layers in declaration order UNDER, BASE, UPPER, each printing its label.
 */
package com.torteno.combat.unit;

public enum Layer {
	UNDER("Under[i18n]: Under"),
	BASE("Base[i18n]: Base"),
	UPPER("Upper[i18n]: Upper");

	private String label;
	
	Layer(String label) {
		this.label = label;
	}
	
	public final String toString() {
		return label;
	}
}
