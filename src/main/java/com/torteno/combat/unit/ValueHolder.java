/*
 * Mutable box for one float; it starts at 0 and is created through a package-private factory.
 */
package com.torteno.combat.unit;

public final strictfp class ValueHolder {
	private float value;

	static final ValueHolder create() {
		return new ValueHolder();
	}

	public final float getValue() {
		return value;
	}

	public final void setValue(float value) {
		this.value = value;
	}
}
