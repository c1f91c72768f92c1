/*
 * Stand-in for the maker's own random-number class, which no registry serves.
 * A java.util.Random, so the same seed gives the same sequence on every device. Its generator
 * state can be read and restored, so a world sent to another device goes on drawing the same numbers.
 */
package com.toolkit.engine.util.random;

import java.util.Random;

public class Rng extends Random {
	private static final long MULTIPLIER = 0x5DEECE66DL;
	private static final long MASK = (1L << 48) - 1;

	/** Set by setSeed, which Random's constructor calls. */
	private long state;

	@Override
	public synchronized void setSeed(long seed) {
		super.setSeed(seed);
		state = (seed ^ MULTIPLIER) & MASK;
	}

	/** Random's own linear congruential step, on a state that getState and setState reach. */
	@Override
	protected synchronized int next(int bits) {
		state = (state * MULTIPLIER + 0xBL) & MASK;
		return (int) (state >>> (48 - bits));
	}

	public synchronized long getState() {
		return state;
	}

	public synchronized void setState(long state) {
		this.state = state;
	}
}
