/*
 * Stand-in for the maker's own math library, which no registry serves.
 * Backed by the JDK's StrictMath, so every device computes the same values.
 */
package com.toolkit.core.util.math;

public final strictfp class FloatMath {
	private FloatMath() {
	}

	public static float sqrt(float value) {
		return (float) StrictMath.sqrt(value);
	}

	public static int sign(int value) {
		return Integer.signum(value);
	}
}
