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

	/**
	 * Trucks, which the computer players send on truck missions in a transport scene.
	 */
	public Hex getTruckType() {
		return roles.get("TruckType");
	}

	/**
	 * The computer players' first capturing type: a player that owns its factory plans captures.
	 */
	public Hex getPrimary() {
		return roles.get("Primary");
	}

	/**
	 * A mobile host whose units each leave it for a free tile of their own around it.
	 */
	public Hex getCityHex() {
		return roles.get("CityHex");
	}

	/**
	 * A mobile host whose units leave it for their group's position.
	 */
	public Hex getForestHex() {
		return roles.get("ForestHex");
	}

	/**
	 * A unit that leaves allied targets alone, and a host whose units leave it for their group's
	 * position.
	 */
	public Hex getRoadHex() {
		return roles.get("RoadHex");
	}

	/**
	 * A unit that leaves allied targets alone.
	 */
	public Hex getCoastHex() {
		return roles.get("CoastHex");
	}

	/**
	 * Aircraft that fly to the spot where an enemy of this type was seen, and that circle when idle.
	 */
	public Hex getSupplyHex() {
		return roles.get("SupplyHex");
	}

	/**
	 * A group leader that takes a coastal tile between itself and the target; a task fails once all
	 * of its kind are lost.
	 */
	public Hex getAnyHex() {
		return roles.get("AnyHex");
	}

	/**
	 * A group leader that takes a land tile around the target; a task fails once all of its kind are
	 * lost.
	 */
	public Hex getGroundHex() {
		return roles.get("GroundHex");
	}

	/**
	 * A group leader that takes the coastal tile nearest the target and stands off it.
	 */
	public Hex getWaterHex() {
		return roles.get("WaterHex");
	}

	/**
	 * Transports: a group leader that carries the group's land units to the target's coast.
	 */
	public Hex getTransportHex() {
		return roles.get("TransportHex");
	}

	/**
	 * Land units a transport carries; a group with a transport and none of these or fort units drops
	 * it.
	 */
	public Hex getHeavyHex() {
		return roles.get("HeavyHex");
	}

	/**
	 * Land units a transport carries, like the heavy ones.
	 */
	public Hex getFortHex() {
		return roles.get("FortHex");
	}

	/**
	 * Rogues, picked seven times in ten: lone units that the home base sends out.
	 */
	public Hex getSpawnHexA() {
		return roles.get("SpawnHexA");
	}

	/**
	 * Rogues, picked three times in ten.
	 */
	public Hex getSpawnHexB() {
		return roles.get("SpawnHexB");
	}

	/**
	 * A host that picks its units up where they stand.
	 */
	public Hex getHostHex() {
		return roles.get("HostHex");
	}

	/**
	 * A host that waits for its aircraft within their range of them.
	 */
	public Hex getCarrierHex() {
		return roles.get("CarrierHex");
	}

	/**
	 * The aircraft whose range a carrier keeps to.
	 */
	public Hex getRangeHex() {
		return roles.get("RangeHex");
	}

	/**
	 * Structures that build scouts for land.
	 */
	public Hex getLandHex() {
		return roles.get("LandHex");
	}

	/**
	 * Structures that build scouts for the sea.
	 */
	public Hex getSeaHex() {
		return roles.get("SeaHex");
	}

	/**
	 * Scouts for land.
	 */
	public Hex getInfantryHex() {
		return roles.get("InfantryHex");
	}

	/**
	 * Scouts for the sea, the first choice.
	 */
	public Hex getSupportHex() {
		return roles.get("SupportHex");
	}

	/**
	 * Scouts for the sea, the second choice.
	 */
	public Hex getRaidHex() {
		return roles.get("RaidHex");
	}

	/**
	 * Warships that escort a naval group.
	 */
	public Hex getCruiser() {
		return roles.get("Cruiser");
	}

	/**
	 * Transports: a naval group with one takes land units along.
	 */
	public Hex getTransport() {
		return roles.get("Transport");
	}

	/**
	 * Aircraft carriers.
	 */
	public Hex getCarrier() {
		return roles.get("Carrier");
	}

	/**
	 * Aircraft a carrier serves, like bombers.
	 */
	public Hex getScout() {
		return roles.get("Scout");
	}

	/**
	 * Bombers; an airfield within their range of the target makes a carrier needless.
	 */
	public Hex getBomber() {
		return roles.get("Bomber");
	}

	/**
	 * Fighters that a carrier or cruiser should be able to take along.
	 */
	public Hex getFighter() {
		return roles.get("Fighter");
	}

	/**
	 * Airfields.
	 */
	public Hex getAirfield() {
		return roles.get("Airfield");
	}

	/**
	 * Land units that defend, the first choice.
	 */
	public Hex getInfantry() {
		return roles.get("Infantry");
	}

	/**
	 * Structures that build the defending land units.
	 */
	public Hex getGroundBase() {
		return roles.get("GroundBase");
	}

	/**
	 * Land units that defend, the second choice.
	 */
	public Hex getMech() {
		return roles.get("Mech");
	}

	/**
	 * Land units that defend, the third choice.
	 */
	public Hex getArtillery() {
		return roles.get("Artillery");
	}

	/**
	 * Land units that defend, the fourth choice; null leaves them out.
	 */
	public Hex getTank() {
		return roles.get("Tank");
	}

	/**
	 * Land units that defend, the last choice; null leaves them out.
	 */
	public Hex getSupport() {
		return roles.get("Support");
	}

	/**
	 * The transport that takes an air group along.
	 */
	public Hex getAirTransportType() {
		return roles.get("AirTransportType");
	}

	/**
	 * A transport that calls for escorting ships.
	 */
	public Hex getHeavyTransportType() {
		return roles.get("HeavyTransportType");
	}

	/**
	 * The transport that takes a land group across the water.
	 */
	public Hex getGroundTransportType() {
		return roles.get("GroundTransportType");
	}

	/**
	 * Ships that escort a group with a transport.
	 */
	public Hex getShipType() {
		return roles.get("ShipType");
	}

	/**
	 * Structures that build depot transports.
	 */
	public Hex getDepotType() {
		return roles.get("DepotType");
	}

	/**
	 * The transport a depot builds for a land group.
	 */
	public Hex getDepotTransportType() {
		return roles.get("DepotTransportType");
	}

	/**
	 * The type that captures; the structures that build it are the first to take.
	 */
	public Hex getCaptureType() {
		return roles.get("CaptureType");
	}

	/**
	 * Structures that are taken as early as the capturing type's factories.
	 */
	public Hex getGuardType() {
		return roles.get("GuardType");
	}
}
