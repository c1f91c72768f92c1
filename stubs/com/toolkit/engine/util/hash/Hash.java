/*
 * Stand-in for the maker's own hash helpers, which no registry serves.
 * Mixes two integers into one, the same on every device.
 */
package com.toolkit.engine.util.hash;

public final class Hash {
	private Hash() {
	}

	public static int hash(int a, int b) {
		int h = a * 0x9E3779B1 + b * 0x85EBCA77;
		h ^= h >>> 15;
		h *= 0x2C1B3C6D;
		return h ^ h >>> 13;
	}
}
