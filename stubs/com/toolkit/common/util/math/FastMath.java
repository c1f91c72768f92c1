/*
 * Stand-in for the maker's own math library, which no registry serves.
 * Backed by the JDK's StrictMath, so every device computes the same values.
 */
package com.toolkit.common.util.math;

public final strictfp class FastMath {
	private FastMath() {
	}

	public static int floor(float value) {
		return (int) StrictMath.floor(value);
	}

	public static float cos(float radians) {
		return (float) StrictMath.cos(radians);
	}

	public static float sin(float radians) {
		return (float) StrictMath.sin(radians);
	}

	public static float sqrt(float value) {
		return (float) StrictMath.sqrt(value);
	}
}
