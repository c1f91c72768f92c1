/*
 * Stand-in for the maker's own math library, which no registry serves.
 * Backed by the JDK's StrictMath, so every device computes the same values.
 */
package com.toolkit.core.util.math;

public final strictfp class MathUtil {
	private MathUtil() {
	}

	public static float sqrt(float value) {
		return (float) StrictMath.sqrt(value);
	}

	/**
	 * Drops the fraction, toward zero.
	 */
	public static int toInt(float value) {
		return (int) value;
	}
}
