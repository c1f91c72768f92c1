/*
 * Stand-in for the maker's own trigonometry class, which no registry serves.
 * Backed by the JDK's StrictMath, so every device computes the same values.
 */
package com.toolkit.base.math.trig;

public final strictfp class FastTrig {
	private FastTrig() {
	}

	public static float cos(float radians) {
		return (float) StrictMath.cos(radians);
	}

	public static float sin(float radians) {
		return (float) StrictMath.sin(radians);
	}
}
