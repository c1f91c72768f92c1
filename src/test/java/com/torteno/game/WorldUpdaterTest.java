/*
 * Plays whole matches through WorldUpdater.update and checks what they leave behind in units,
 * player ratings, the game mode and the Events listener. Each test builds its own generated world
 * with match. It then sets up a situation, steps the clock with Worlds.run or runUntil in
 * 1/32-second steps, and asserts on the outcome. The clock can also be moved close to a deadline
 * with setTime, so that only the last step is taken.
 */
package com.torteno.game;

import static com.torteno.game.Worlds.SCENARIO;
import static com.torteno.game.Worlds.STEP;
import static com.torteno.game.Worlds.first;
import static com.torteno.game.Worlds.hex;
import static com.torteno.game.Worlds.player;
import static com.torteno.game.Worlds.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torteno.combat.unit.Unit;
import com.torteno.game.Worlds.Events;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.Player;
import com.torteno.game.session.Ratings;
import com.torteno.game.world.mode.GameMode;
import com.torteno.pathing.Point;
import org.junit.Test;

/** A match as the game plays it: a generated world, the lobby options, the path tables, then frames. */
public class WorldUpdaterTest {
	/**
	 * JUnit creates a new instance for each test method, so every test starts with empty event
	 * lists and a zero income count.
	 */
	private final Events events = new Events();

	/**
	 * Builds a 32 x 32 generated world for the given mode and player count. The human is assigned
	 * and the difficulty set before buildMap, which is the order used for every match here.
	 */
	private static MapGenerator match(com.torteno.game.GameMode mode, int players) {
		MapGenerator world = MapGenerator.create(SCENARIO, "Match", mode, 32, 32, players);
		world.assignHuman();
		world.setDifficulty(Difficulty.NORMAL);
		world.buildMap(null);
		return world;
	}

	@Test
	public void aTankDrivesOutOfItsBaseAlongAPathToItsDestination() {
		MapGenerator world = match(com.torteno.game.GameMode.SURVIVAL, 4);
		Unit base = first(world, 'B', player(world, 1));
		// Relies on the base starting with at least one child unit, which is the tank taken here.
		Unit tank = base.getChildren().get(0);
		// The goal is the centre of a free land tile 2.5 to 4 tiles from the base that the tank
		// can reach on its own terrain.
		Point goal = Worlds.freeLand(world, tank, base.getPosition(), 2.5f, 4);
		tank.moveToPoint(goal.getX(), goal.getY());
		// Twelve seconds is round(12 / STEP) = 384 steps.
		run(world, events, 12);
		// A null source means the tank's position no longer follows the base it started in.
		assertNull(tank.getPosition().getSource());
		assertFalse(base.getChildren().contains(tank));
		// Allows 0.01 of float error between the final position and the tile centre.
		assertEquals(0f, tank.getPosition().distanceTo(goal), 0.01f);
		assertFalse(tank.isMoving());
	}

	@Test
	public void anIntruderIsShotAtUntilItIsDestroyed() {
		MapGenerator world = match(com.torteno.game.GameMode.SURVIVAL, 4);
		Player red = player(world, 0);
		Player blue = player(world, 1);
		Unit base = first(world, 'B', blue);
		Point spot = Worlds.freeLand(world, base.getChildren().get(0), base.getPosition(), 2.5f, 3.5f);
		// Places a red tank 2.5 to 3.5 tiles from blue's base, inside the base's reach.
		Unit intruder = world.spawnUnit(hex('T'), spot.getX(), spot.getY(), red);
		run(world, events, 30);
		// The base and the two tanks in it fire; each hit takes its damage off the intruder.
		assertTrue(events.fired.contains(base));
		assertTrue(events.hit.contains(intruder));
		assertTrue(events.destroyed.contains(intruder));
		assertFalse(world.getUnits().contains(intruder));
		Ratings blueRatings = blue.getRatings();
		Ratings redRatings = red.getRatings();
		assertEquals(1, blueRatings.getUnitsKilled());
		assertEquals(1, redRatings.getUnitsLost());
		// Blue's damage dealt must exactly match red's damage taken, because the intruder is the
		// only target.
		assertTrue(blueRatings.getDamageDealt() >= 1000);
		assertEquals(blueRatings.getDamageDealt(), redRatings.getDamageTaken());
	}

	@Test
	public void infantryCapturesAFreeCity() {
		MapGenerator world = match(com.torteno.game.GameMode.SUPREMACY, 2);
		Player red = player(world, 0);
		Unit base = first(world, 'B', red);
		// The infantry starts as a clone placed at red's base.
		Unit infantry = world.cloneUnit(hex('I'), base, red);
		Unit city = null;
		// Picks the reachable city nearest to red's base. A city the infantry cannot reach is
		// skipped.
		for (Unit unit : world.getUnits()) {
			if (unit.getHex() == hex('C') && world.getTileMap().canReach(infantry, unit)
					&& (city == null || unit.getPosition().distanceTo(base.getPosition()) < city.getPosition().distanceTo(base.getPosition()))) {
				city = unit;
			}
		}
		infantry.moveToUnit(city);
		// Stops on the first capture event, or after 40 s (1280 steps) if none arrives.
		Worlds.runUntil(world, events, 40, () -> !events.captured.isEmpty());
		// A captured city starts at a third of its strength.
		assertSame(red, city.getOwner());
		assertEquals(333, city.getStrength());
		// Runs one more second, then checks that no second capture was reported and that the
		// rating shows exactly one.
		run(world, events, 1);
		assertEquals(1, red.getRatings().getBasesCaptured());
		assertEquals(1, events.captured.size());
		// The infantry is used up in the capture.
		assertFalse(world.getUnits().contains(infantry));
	}

	@Test
	public void aBaseBuildsAUnitOverTime() {
		MapGenerator world = match(com.torteno.game.GameMode.SUPREMACY, 2);
		Player red = player(world, 0);
		Unit base = first(world, 'B', red);
		// Queues a tank in the base; it becomes the base's first child.
		world.spawnClone(hex('T'), base, red);
		Unit tank = base.getChildren().get(0);
		// A tank costs 200 and is built 4 a fifth of a second: ten seconds.
		run(world, events, 5);
		// After 5 s, 25 fifths at 4 each is 100 of the 200, so the build time reads 100.
		assertEquals(100, tank.getBuildTime());
		assertTrue(events.added.isEmpty());
		// 5.1 s is round(163.2) = 163 steps, giving 10.09 s in all, just past the ten seconds the
		// build needs.
		run(world, events, 5.1f);
		assertTrue(tank.isBuilt());
		assertEquals(1, events.added.size());
		assertSame(tank, events.added.get(0));
	}

	@Test
	public void everyEightySecondsEachCityPaysItsOwner() {
		MapGenerator world = match(com.torteno.game.GameMode.SURVIVAL, 4);
		Player red = player(world, 0);
		long budget = red.getBudget();
		// Counts red's city hexes up front, since each one pays once at the 80-second mark.
		int cities = 0;
		for (Unit unit : world.getUnits()) {
			if (unit.getHex().isCityHex() && unit.getOwner() == red) {
				cities++;
			}
		}
		// STEP is 1/32 and exact in binary, so a single step lands the clock exactly on 80.
		world.setTime(80 - STEP);
		WorldUpdater.update(world, events, STEP);
		// For example, 3 cities at an income of 100 raise the budget by 300.
		assertEquals(budget + cities * red.getIncome(), red.getBudget());
		assertEquals(1, events.incomes);
	}

	@Test
	public void aPlayerWithoutUnitsIsOutAndTheLastOneStandingWins() {
		MapGenerator world = match(com.torteno.game.GameMode.SUPREMACY, 2);
		Player blue = player(world, 1);
		// A first second of play shows the match is not over while both players still have units.
		run(world, events, 1);
		assertFalse(world.getMode().isOver());
		// Walks backwards so that removing at index i does not shift the next element to be
		// checked.
		for (int i = world.getUnits().size() - 1; i >= 0; i--) {
			if (world.getUnits().get(i).getOwner() == blue) {
				world.getUnits().remove(i);
			}
		}
		// One more second lets the updater notice that blue has no units left.
		run(world, events, 1);
		assertFalse(blue.isActive());
		assertEquals(0, blue.getBudget());
		assertEquals(1, events.eliminated.size());
		GameMode mode = world.getMode();
		assertTrue(mode.isOver());
		assertEquals(1, mode.getWinners().size());
		assertSame(player(world, 0), mode.getWinners().get(0));
	}

	@Test
	public void theSurvivorsWinWhenTheTimeIsUp() {
		MapGenerator world = match(com.torteno.game.GameMode.SURVIVAL, 4);
		GameMode mode = world.getMode();
		assertTrue(mode.hasTimeLimit());
		// Starts one second before the limit. Half a second (16 steps) is not enough to end the
		// match; the second half reaches the limit.
		world.setTime(mode.getTimeLimit() - 1);
		run(world, events, 0.5f);
		assertFalse(mode.isOver());
		run(world, events, 0.5f);
		assertTrue(mode.isOver());
		assertEquals(1, mode.getWinners().size());
		assertSame(player(world, 0), mode.getWinners().get(0));
	}

	@Test
	public void theFlagHoldersCaptorWinsAfterTheHoldTime() {
		MapGenerator world = match(com.torteno.game.GameMode.CAPTURE_FLAG, 2);
		// The cast gives access to the flag holder and the hold time.
		com.torteno.game.world.mode.CaptureFlagMode mode = (com.torteno.game.world.mode.CaptureFlagMode) world.getMode();
		Unit flag = mode.getFlagHolder();
		Player red = player(world, 0);
		// Infantry landed next to the flag city by a transport.
		Unit infantry = world.spawnUnit(hex('I'), flag.getPosition().getX() + 1, flag.getPosition().getY(), red);
		// spawnUnit can return null, so this asserts the infantry was actually placed.
		assertNotNull(infantry);
		infantry.moveToUnit(flag);
		run(world, events, 5);
		assertSame(red, flag.getOwner());
		assertEquals(1, events.flagTaken.size());
		assertFalse(mode.isOver());
		// Holding the flag for the full hold time after the capture ends the match in red's
		// favour.
		run(world, events, mode.getHoldTime());
		assertTrue(mode.isOver());
		assertSame(red, mode.getWinners().get(0));
	}
}
