package com.torteno.game.combat.unit;

import com.torteno.combat.unit.Hex;

import java.util.HashMap;
import java.util.Map;

/**
 * The unit type that plays each role of a scenario, by the role names of its data file. One type
 * may play several roles; a role the data leaves out is null.
 */
public final class UnitRoles {
	private final Map<String, Hex> roles = new HashMap<String, Hex>();

	public void put(String role, Hex hex) {
		roles.put(role, hex);
	}

	/**
	 * The players' main base: players start on one, and it hosts a capital.
	 */
	public Hex getHomeHex() {
		return roles.get("HomeHex");
	}

	/**
	 * Interceptors: a docked one on automatic patrols around its base when nothing is in reach,
	 * and hunters chase one to where it was seen.
	 */
	public Hex getSpawnHex() {
		return roles.get("SpawnHex");
	}

	/**
	 * Headquarters placed in each home base by the capitals option; null leaves the option out.
	 */
	public Hex getCapitalHex() {
		return roles.get("CapitalHex");
	}

	/**
	 * Harbours: built on the coast facing the water.
	 */
	public Hex getFrontHex() {
		return roles.get("FrontHex");
	}
}
