/*
 * Stand-in for the maker's own math library, which no registry serves.
 * Backed by the JDK's StrictMath, so every device computes the same values.
 */
package com.gamekit.base.math.util;

public final strictfp class Trig {
	private static final float PI = (float) StrictMath.PI;
	private static final float TWO_PI = (float) (2 * StrictMath.PI);

	private Trig() {
	}

	public static float atan2(float y, float x) {
		return (float) StrictMath.atan2(y, x);
	}

	/** a - b wrapped to (-pi, pi]. */
	public static float angleDiff(float a, float b) {
		float d = (a - b) % TWO_PI;
		if (d > PI) {
			d -= TWO_PI;
		} else if (d <= -PI) {
			d += TWO_PI;
		}
		return d;
	}

	public static float abs(float value) {
		return StrictMath.abs(value);
	}

	public static float sqrt(float value) {
		return (float) StrictMath.sqrt(value);
	}

	public static float cos(float angle) {
		return (float) StrictMath.cos(angle);
	}

	public static float sin(float angle) {
		return (float) StrictMath.sin(angle);
	}
}
