/*
 * Checks combat, movement, supply and mode rules. Each test spawns units for red and blue on a
 * small island, builds the map and runs the simulation with Worlds.run or runUntil. Outcomes are
 * read from unit state, player ratings and the Events recorder, which lists hits, destructions,
 * flag changes and each target's strength after a hit. Every test that runs the world builds its
 * map first. The flag and trimming tests make worlds of their own.
 */
package com.torteno.game;

import static com.torteno.game.Worlds.hex;
import static com.torteno.game.Worlds.island;
import static com.torteno.game.Worlds.player;
import static com.torteno.game.Worlds.run;
import static com.torteno.game.Worlds.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torteno.combat.unit.Unit;
import com.torteno.game.Worlds.Events;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerList;
import com.torteno.game.world.mode.CaptureFlagMode;
import com.torteno.game.world.mode.SupremacyMode;
import com.torteno.pathing.TileMap;
import org.junit.Test;

/** The simulation's rules, on a small island whose players see everything. */
public class WorldRulesTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty recorder and a
	 * new island.
	 */
	private final Events events = new Events();
	private final MapGenerator world = island(12, 2, SupremacyMode.create());
	/**
	 * red is player 0 and blue is player 1 of the island.
	 */
	private final Player red = player(world, 0);
	private final Player blue = player(world, 1);

	/**
	 * Spawns only on this class's world; the flag test calls spawnUnit on its own world.
	 */
	private Unit spawn(char symbol, float x, float y, Player owner) {
		return world.spawnUnit(hex(symbol), x, y, owner);
	}

	@Test
	public void damageGrowsWithTheShootersRankAndShrinksWithTheTargets() {
		Unit veteran = spawn('T', 4.5f, 5.5f, red);
		Unit recruit = spawn('T', 6.5f, 5.5f, blue);
		veteran.setRank(2);
		recruit.setRank(1);
		recruit.setHeading((float) Math.PI);
		world.buildMap(null);
		run(world, events, 4);
		// 100 a shot: x 6/4 for rank 2, then x 3/4 against rank 1; the other way x 5/4, then x 2/4.
		assertEquals(888, (int) events.strengthAfterHit.get(events.hit.indexOf(recruit)));
		assertEquals(938, (int) events.strengthAfterHit.get(events.hit.indexOf(veteran)));
	}

	@Test
	public void aKillCountsForBothSidesRanksTheKillerAndTheWreckSmokesBeforeItGoes() {
		Unit tank = spawn('T', 4.5f, 5.5f, red);
		Unit infantry = spawn('I', 6.5f, 5.5f, blue);
		tank.setExperience(3);
		infantry.setStrength(10);
		world.buildMap(null);
		// Stops as soon as anything is destroyed, at the latest after 5.
		runUntil(world, events, 5, () -> !events.destroyed.isEmpty());
		// The tank started at experience 3, and this one kill brings it to rank 1.
		assertEquals(1, tank.getRank());
		assertEquals(1, red.getRatings().getUnitsKilled());
		assertEquals(1, blue.getRatings().getUnitsLost());
		assertTrue(infantry.hasSmokeFlag());
		// The wreck is still in the world after one more run and is gone after a second.
		run(world, events, 1);
		assertTrue(world.getUnits().contains(infantry));
		run(world, events, 1);
		assertFalse(world.getUnits().contains(infantry));
	}

	@Test
	public void aDestroyedBaseLosesItsCargoAndStaysAsAFreeBase() {
		Unit tank = spawn('T', 4.5f, 5.5f, red);
		Unit base = spawn('B', 7.5f, 5.5f, blue);
		// The tank is cloned into the base, so it is the base's cargo.
		Unit cargo = world.cloneUnit(hex('T'), base, blue);
		base.setStrength(10);
		world.buildMap(null);
		run(world, events, 3);
		assertTrue(events.destroyed.contains(base));
		// The base stays in the world without an owner, free to be taken.
		assertNull(base.getOwner());
		assertEquals(0, cargo.getStrength());
		assertTrue(world.getUnits().contains(base));
		assertFalse(world.getUnits().contains(cargo));
		// The base's cargo counts as the kill; the base counts as a base lost.
		assertEquals(1, red.getRatings().getUnitsKilled());
		assertEquals(1, blue.getRatings().getBasesLost());
	}

	@Test
	public void losingTheLastCapitalLosesEverything() {
		Unit base = spawn('B', 3.5f, 3.5f, blue);
		Unit airfield = spawn('A', 3.5f, 7.5f, blue);
		Unit tank = spawn('T', 7.5f, 7.5f, blue);
		Unit capital = world.cloneUnit(hex('Q'), base, blue);
		spawn('T', 6.5f, 3.5f, red);
		world.buildMap(null);
		// The base's shell is on its way when the capital goes.
		runUntil(world, events, 3, base::hasShot);
		assertTrue(base.hasShot());
		capital.setStrength(0);
		run(world, events, 2);
		assertFalse(world.getUnits().contains(capital));
		// Losing the capital also removes blue's far-off tank, frees the base and airfield,
		// cancels the base's shell and puts blue out of the game.
		assertFalse(world.getUnits().contains(tank));
		assertNull(base.getOwner());
		assertFalse(base.hasShot());
		assertNull(airfield.getOwner());
		assertFalse(blue.isActive());
		assertTrue(red.isActive());
	}

	@Test
	public void anAttackerStopsHalfATileInsideItsReachAndFiresOnTheWay() {
		Unit tank = spawn('T', 2.5f, 5.5f, red);
		Unit target = spawn('B', 9.5f, 5.5f, blue);
		world.buildMap(null);
		// The target starts 9.5 − 2.5 = 7 tiles away. The tank stops at 3.5, half a tile inside
		// its reach of 4.
		tank.moveToUnit(target);
		run(world, events, 8);
		// A tank reaches 4 tiles.
		assertEquals(3.5f, tank.getPosition().distanceTo(target.getPosition()), 0.05f);
		assertTrue(events.hit.contains(target));
	}

	@Test
	public void infantryTanksAndTrucksOrderedOntoATransportGoAboard() {
		Unit transport = spawn('N', 1.5f, 5.5f, red);
		Unit[] cargo = { spawn('I', 4.5f, 3.5f, red), spawn('T', 4.5f, 5.5f, red), spawn('K', 4.5f, 7.5f, red) };
		world.buildMap(null);
		for (Unit unit : cargo) {
			unit.moveToUnit(transport);
		}
		run(world, events, 8);
		for (Unit unit : cargo) {
			// The message is the unit's name, so a failure shows which kind did not board.
			assertSame(unit.getHex().getName(), transport, unit.getPosition().getSource());
		}
		assertEquals(3, transport.getChildren().size());
	}

	@Test
	public void anAircraftOutOfFuelFalls() {
		Unit fighter = spawn('F', 5.5f, 5.5f, red);
		// With 1 tile of range left and a target 5 tiles off on each axis, the fighter runs dry
		// long before arriving.
		fighter.setRangeLeft(1);
		world.buildMap(null);
		fighter.moveToPoint(10.5f, 10.5f);
		run(world, events, 0.5f);
		assertEquals(0, fighter.getStrength());
		assertTrue(fighter.hasSmokeFlag());
	}

	@Test
	public void anIdleAircraftFliesToItsAirfieldAndIsRepairedRefuelledAndRearmedThere() {
		Unit airfield = spawn('A', 3.5f, 3.5f, red);
		Unit fighter = spawn('F', 8.5f, 8.5f, red);
		fighter.setRangeLeft(30);
		fighter.setAmmo(0);
		fighter.setStrength(700);
		world.buildMap(null);
		// Runs until the fighter is docked somewhere, at the latest after 5.
		runUntil(world, events, 5, () -> fighter.getPosition().getSource() != null);
		assertSame(airfield, fighter.getPosition().getSource());
		// The values are taken on arrival, so the next second measures only the servicing: 5 × 15
		// = 75 strength and 5 × 0.5 = 2.5 tiles of fuel.
		int strength = fighter.getStrength();
		float fuel = fighter.getRangeLeft();
		run(world, events, 1);
		// Five services of a fifth of a second: 15 strength and half a tile of fuel each.
		assertEquals(strength + 75, fighter.getStrength());
		assertEquals(fuel + 2.5f, fighter.getRangeLeft(), 0.001f);
		// Ammo goes from 0 to 6 in the same second.
		assertEquals(6, fighter.getAmmo());
	}

	@Test
	public void aNewAircraftIsReadyWithFullFuel() {
		Unit airfield = spawn('A', 3.5f, 3.5f, red);
		Unit fighter = world.cloneUnit(hex('F'), airfield, red);
		// A unit cloned into an airfield starts at full strength and 60 range, ready before any
		// run.
		assertEquals(1000, fighter.getStrength());
		assertEquals(60f, fighter.getRangeLeft(), 0f);
		assertTrue(fighter.isReady());
	}

	@Test
	public void aTruckRepairsItsOwnersUnitsCloseBy() {
		spawn('K', 5.5f, 5.5f, red);
		Unit near = spawn('T', 7.5f, 5.5f, red);
		Unit far = spawn('T', 9.5f, 9.5f, red);
		near.setStrength(500);
		far.setStrength(500);
		world.buildMap(null);
		run(world, events, 3.2f);
		// Each unit is served once in 3.2 s: 12000 over the tank's cost of 200.
		assertEquals(560, near.getStrength());
		assertEquals(500, far.getStrength());
	}

	@Test
	public void theFlagCountsFromItsCaptureAndLosingItIsReported() {
		// The mode is made first so the test can set the flag holder and read its capture time.
		CaptureFlagMode mode = CaptureFlagMode.create();
		MapGenerator world = island(12, 2, mode);
		Unit flag = world.spawnUnit(hex('C'), 5.5f, 5.5f, null);
		mode.setFlagHolder(flag);
		Unit infantry = world.spawnUnit(hex('I'), 8.5f, 5.5f, player(world, 0));
		// Far off, a tank and an airfield keep both players in the game.
		world.spawnUnit(hex('T'), 3.5f, 9.5f, player(world, 0));
		world.spawnUnit(hex('A'), 9.5f, 2.5f, player(world, 1));
		world.buildMap(null);
		infantry.moveToUnit(flag);
		// The infantry starts three tiles from the ownerless flag city and moves onto it.
		run(world, events, 6);
		assertSame(player(world, 0), events.flagTaken.get(0));
		assertTrue(mode.getCaptureTime() > 0);
		// A bomber flattens the city: the flag is lost and its count stops.
		Unit bomber = world.spawnUnit(hex('W'), 8.5f, 8.5f, player(world, 1));
		flag.setStrength(10);
		bomber.moveToUnit(flag);
		run(world, events, 6);
		assertSame(player(world, 0), events.flagLost.get(0));
		assertNull(flag.getOwner());
		// Moving the clock past the capture time plus the hold time does not end the game, because
		// losing the flag stopped the count.
		world.setTime(mode.getCaptureTime() + mode.getHoldTime());
		assertFalse(mode.isOver());
	}

	@Test
	public void aHarbourOnTheBoardsEdgeReadsNoTileOutsideIt() {
		TileMap map = world.getTileMap();
		// The corner tile is land with the sea to its right.
		map.setLand(0, 0, true);
		map.setLand(0, 1, true);
		Unit harbour = spawn('H', 0.5f, 0.5f, red);
		// Two of the corner harbour's neighbours lie off the board, yet it takes a heading of 0
		// without reading outside it.
		assertEquals(0f, harbour.getHeading(), 0f);
	}

	@Test
	public void trimmingTeamsRemovesOnePlayerPerTeamAndHandsTheHumanSlotOn() {
		MapGenerator world = island(12, 4, SupremacyMode.create());
		// The first call sets up teams. The second, made after the human has taken player 0's
		// template, trims the players.
		world.applyOptions(true, 0, false, 2, true, false, true, 0L, true, 0L, true, false, true, false, true, null,
				true, 0f, com.torteno.game.session.Difficulty.NORMAL);
		world.setHuman(player(world, 0).getTemplate());
		// The list is taken before the trim and checked after it, so the trim must change this
		// same list.
		PlayerList players = world.getPlayers();
		// Players 2 and 3 are held beforehand so the survivors can be checked by identity.
		Player third = player(world, 2);
		Player fourth = player(world, 3);
		world.applyOptions(false, 2, true, 0, true, false, true, 0L, true, 0L, true, false, true, false, true, null,
				true, 0f, com.torteno.game.session.Difficulty.NORMAL);
		assertEquals(2, players.size());
		assertSame(third, players.get(0));
		assertSame(fourth, players.get(1));
		// Player 0, which held the human slot, was removed, and the slot passed to the first
		// remaining player.
		assertSame(com.torteno.game.session.PlayerType.HUMAN, third.getController());
	}
}
