package com.torteno.game.world.mode;

import com.torteno.pathing.Point;

/**
 * The last side standing wins.
 */
public final strictfp class SupremacyMode extends GameMode {

	public static SupremacyMode create() {
		return new SupremacyMode();
	}

	/**
	 * The area the map screen marks for the players to take; supremacy marks none.
	 */
	public Point getTargetArea() {
		return null;
	}
}
