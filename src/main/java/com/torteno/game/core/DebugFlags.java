package com.torteno.game.core;

/**
 * The developer's switches. While they are on, the map screen reads the mouse as a desktop has it
 * (hover, the right button, the settings for right-click commands and dragging); while they are
 * off, it reads touches. The Android start turns them off.
 */
public final class DebugFlags {
	private static boolean enabled;

	private DebugFlags() {
	}

	public static void setEnabled(boolean enabled) {
		DebugFlags.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Applies the game's debug options, which a desktop reads every frame: on or off, or null to keep
	 * the switches as they are.
	 */
	public static void apply(Boolean options) {
		if (options != null) {
			enabled = options;
		}
	}
}
