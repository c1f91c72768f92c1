package com.torteno.game.world.mode;

/**
 * The last side standing wins.
 */
public final strictfp class SupremacyMode extends GameMode {

	public static SupremacyMode create() {
		return new SupremacyMode();
	}
}
