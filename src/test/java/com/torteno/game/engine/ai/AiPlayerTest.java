package com.torteno.game.engine.ai;

import static com.torteno.game.Worlds.hex;
import static com.torteno.game.Worlds.island;
import static com.torteno.game.Worlds.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torteno.combat.unit.Unit;
import com.torteno.game.MapGenerator;
import com.torteno.game.WorldUpdater;
import com.torteno.game.Worlds;
import com.torteno.game.Worlds.Events;
import com.torteno.game.engine.play.LocalGameplay;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerList;
import com.torteno.game.session.PlayerType;
import com.torteno.game.world.mode.GameMode;
import com.torteno.game.world.mode.SupremacyMode;
import com.torteno.pathing.EntityPoint;
import org.junit.Test;

import java.util.function.BooleanSupplier;

public class AiPlayerTest {

	/** Three computer players on a generated board, stepped as the map screen steps them. */
	@Test
	public void computerPlayersBuildCaptureAndFightUntilTheMatchHasAWinner() {
		MapGenerator world = MapGenerator.create(Worlds.SCENARIO, "Match", com.torteno.game.GameMode.SURVIVAL, 32, 32, 3);
		world.setDifficulty(Difficulty.NORMAL);
		world.buildMap(null);
		GameMode mode = world.getMode();
		PlayerList players = world.getPlayers();
		AiPlayer[] computers = new AiPlayer[players.size()];
		for (int i = 0; i < computers.length; i++) {
			computers[i] = new AiPlayer(new LocalGameplay(world, (Player) players.get(i)));
		}
		Events events = play(world, computers, 700, mode::isOver);
		for (int i = 0; i < computers.length; i++) {
			boolean built = false;
			for (Unit unit : events.added) {
				built |= unit.getOwner() == computers[i].getPlayer();
			}
			assertTrue("player " + i + " built", built);
		}
		assertFalse(events.captured.isEmpty());
		assertFalse(events.destroyed.isEmpty());
		assertTrue(mode.isOver());
		// The winners are one side: a survivor, or the attackers' team.
		PlayerList winners = mode.getWinners();
		assertFalse(winners.isEmpty());
		for (int i = 0; i < winners.size(); i++) {
			assertSame(((Player) winners.get(0)).getTeam(), ((Player) winners.get(i)).getTeam());
		}
	}

	/**
	 * Red's base and harbour on the west of two islands, a free city on the east one: the
	 * computer ferries infantry across and takes the city.
	 */
	@Test
	public void theComputerFerriesInfantryAcrossTheWaterToTakeACity() {
		MapGenerator world = island(20, 2, SupremacyMode.create());
		for (int y = 0; y <= 20; y++) {
			for (int x = 9; x <= 11; x++) {
				world.getTileMap().setLand(x, y, false);
			}
		}
		Player red = player(world, 0);
		red.setController(PlayerType.AI_HARD);
		world.spawnUnit(hex('B'), 4.5f, 9.5f, red);
		world.spawnUnit(hex('H'), 8.5f, 9.5f, red);
		Unit city = world.spawnUnit(hex('C'), 15.5f, 9.5f, null);
		world.spawnUnit(hex('B'), 15.5f, 15.5f, player(world, 1));
		world.buildMap(null);
		world.getRandom().setSeed(1);
		play(world, new AiPlayer[] { new AiPlayer(new LocalGameplay(world, red)) }, 120, () -> city.getOwner() != null);
		assertSame(red, city.getOwner());
	}

	/**
	 * Steps the world as the map screen does, until done or for the given game time: a frame moves
	 * it on, and at most one computer thinks per frame, 30 times a second in turn.
	 */
	private static Events play(MapGenerator world, AiPlayer[] computers, float seconds, BooleanSupplier done) {
		Events events = new Events();
		int thoughts = 0;
		for (float elapsed = Worlds.STEP; elapsed <= seconds && !done.getAsBoolean(); elapsed += Worlds.STEP) {
			if (thoughts < 30 * elapsed) {
				computers[thoughts % computers.length].think();
				thoughts++;
			}
			WorldUpdater.update(world, events, Worlds.STEP);
		}
		return events;
	}

	@Test
	public void aUnitFleesWhatOutgunsItAndAWeakUnitGoesBackForRepair() {
		MapGenerator world = island(16, 2, SupremacyMode.create());
		Player red = player(world, 0);
		red.setController(PlayerType.AI_NORMAL);
		Unit base = world.spawnUnit(hex('B'), 4.5f, 4.5f, red);
		Unit tank = world.spawnUnit(hex('T'), 8.5f, 8.5f, red);
		Unit bomber = world.spawnUnit(hex('W'), 9.5f, 8.5f, player(world, 1));
		Unit weak = world.spawnUnit(hex('T'), 6.5f, 11.5f, red);
		weak.setStrength(200);
		world.buildMap(null);
		new AiPlayer(new LocalGameplay(world, red)).think();
		// A bomber beats a tank, so the tank backs off along the line from it, at most four cells.
		EntityPoint flight = tank.getActiveMove();
		assertTrue(flight.distanceTo(tank.getPosition()) <= 4.5f);
		assertTrue(flight.distanceTo(bomber.getPosition()) > tank.getPosition().distanceTo(bomber.getPosition()));
		assertSame(base, weak.getActiveMove().getSource());
	}

	@Test
	public void eachPlannedTaskHasItsOwnTreeUntilItLeavesThePlans() {
		MapGenerator world = island(16, 2, SupremacyMode.create());
		Player red = player(world, 0);
		red.setController(PlayerType.AI_NORMAL);
		world.spawnUnit(hex('B'), 4.5f, 4.5f, red);
		world.spawnUnit(hex('B'), 11.5f, 11.5f, player(world, 1));
		world.buildMap(null);
		AiPlayer computer = new AiPlayer(new LocalGameplay(world, red));
		for (int i = 0; i < 8; i++) {
			computer.think();
		}
		int trees = computer.getContexts().size();
		assertTrue(trees > 1);
		assertEquals(trees, computer.getTicks().size());
		assertTrue(computer.getTicks().get(0).getTask() != computer.getTicks().get(1).getTask());
		assertTrue(computer.getContexts().get(0) != computer.getContexts().get(1));
		red.setActive(false);
		for (int i = 0; i < 4; i++) {
			computer.think();
		}
		assertEquals(0, computer.getContexts().size());
		assertEquals(0, computer.getTicks().size());
	}
}
