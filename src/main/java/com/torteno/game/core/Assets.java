package com.torteno.game.core;

/**
 * Build-wide switches and the places of the game's files.
 */
public final class Assets {
	private static boolean profiling;
	private static boolean debug;

	private Assets() {
	}

	/**
	 * Slow frames are logged while this is on.
	 */
	public static boolean isProfiling() {
		return profiling;
	}

	/**
	 * Debug builds run extra checks and report what they find.
	 */
	public static boolean isDebug() {
		return debug;
	}
}
