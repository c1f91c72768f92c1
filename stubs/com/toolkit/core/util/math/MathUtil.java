/*
 * Stand-in for the maker's own math library, which no registry serves.
 * Backed by the JDK's StrictMath, so every device computes the same values.
 */
package com.toolkit.core.util.math;

import com.toolkit.engine.util.hash.Hash;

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

	public static int floor(float value) {
		return (int) StrictMath.floor(value);
	}

	public static int round(float value) {
		return StrictMath.round(value);
	}

	public static int abs(int value) {
		return StrictMath.abs(value);
	}

	public static long absLong(long value) {
		return StrictMath.abs(value);
	}

	/**
	 * Mixes two values into one; equal arguments always give the same hash.
	 */
	public static int hash(int x, int y) {
		return Hash.hash(x, y);
	}
}
