package com.torteno.game.core;

/**
 * Build-wide switches and the places of the game's files.
 */
public final class Assets {
	private static boolean profiling;

	private Assets() {
	}

	/**
	 * Slow frames are logged while this is on.
	 */
	public static boolean isProfiling() {
		return profiling;
	}
}
