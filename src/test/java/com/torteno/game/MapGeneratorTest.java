package com.torteno.game;

import static com.torteno.game.Worlds.SCENARIO;
import static com.torteno.game.Worlds.first;
import static com.torteno.game.Worlds.hex;
import static com.torteno.game.Worlds.island;
import static com.torteno.game.Worlds.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torteno.combat.unit.Unit;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.LevelKind;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerType;
import com.torteno.game.session.TeamId;
import com.torteno.game.world.mode.CaptureFlagMode;
import com.torteno.game.world.mode.SupremacyMode;
import com.torteno.game.world.mode.SurvivalMode;
import org.junit.Test;

public class MapGeneratorTest {
	private static boolean inArena(Unit unit) {
		// On a 32 x 32 board the arena is the centre 2 x 2 blocks: tiles 8 to 23.
		return unit.getPosition().getX() >= 8 && unit.getPosition().getX() < 24
				&& unit.getPosition().getY() >= 8 && unit.getPosition().getY() < 24;
	}

	private static int count(MapGenerator world, char symbol, Player owner) {
		int count = 0;
		for (Unit unit : world.getUnits()) {
			if (unit.getHex() == hex(symbol) && unit.getOwner() == owner) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void survivalPutsTheSurvivorsInTheArenaAndTheOthersOnIslandsAround() {
		MapGenerator world = MapGenerator.create(SCENARIO, "Arena", GameMode.SURVIVAL, 32, 32, 5);
		SurvivalMode mode = (SurvivalMode) world.getMode();
		// Players 0 and 4 survive on team A; the rest attack on team B.
		assertEquals(2, mode.getPlayers().size());
		assertSame(player(world, 4), mode.getPlayers().get(1));
		assertEquals(TeamId.TEAM_B, player(world, 3).getTeam());
		assertEquals(3 * 67, player(world, 3).getLevel());
		for (Unit unit : world.getUnits()) {
			Player owner = unit.getOwner();
			if (unit.getHex() == hex('B') && owner != null) {
				assertEquals(owner.getTeam() == TeamId.TEAM_A, inArena(unit));
				assertEquals(1000, unit.getStrength());
			}
			// Every arena unit has a survivor for its owner.
			if (inArena(unit)) {
				assertEquals(TeamId.TEAM_A, owner.getTeam());
			}
		}
		// An attacker's island is all its own, its base garrisoned with two tanks.
		assertEquals(2, first(world, 'B', player(world, 1)).getChildren().size());
		assertSame(player(world, 1), first(world, 'B', player(world, 1)).getChildren().get(1).getOwner());
	}

	@Test
	public void supremacyGivesEachPlayerOneFreeBaseOfACornerSite() {
		MapGenerator world = MapGenerator.create(SCENARIO, "Corners", GameMode.SUPREMACY, 32, 32, 4);
		assertTrue(world.getMode() instanceof SupremacyMode);
		for (int i = 0; i < 4; i++) {
			assertEquals(1, count(world, 'B', player(world, i)));
			assertTrue(player(world, i).isVisible());
		}
		// Each corner site holds three bases; the ones no player took stay free to capture.
		assertEquals(8, count(world, 'B', null));
		assertEquals(1.0f, world.getSpeed(), 0f);
	}

	@Test
	public void captureTheFlagPutsAFreeFlagHolderNearTheCentre() {
		MapGenerator world = MapGenerator.create(SCENARIO, "Flag", GameMode.CAPTURE_FLAG, 32, 32, 2);
		Unit flag = ((CaptureFlagMode) world.getMode()).getFlagHolder();
		assertSame(hex('C'), flag.getHex());
		assertNull(flag.getOwner());
		assertTrue(inArena(flag));
		assertTrue(world.getUnits().contains(flag));
		assertSame(flag, world.getTileMap().unitAt(flag.getPosition()));
	}

	@Test
	public void theHumanTakesItsSlotAndTheComputersPlayAtTheDifficulty() {
		MapGenerator world = MapGenerator.create(SCENARIO, "Lobby", GameMode.SUPREMACY, 32, 32, 3);
		LevelKind blue = player(world, 1).getTemplate();
		world.setHuman(blue);
		world.setDifficulty(Difficulty.HARD);
		assertSame(PlayerType.HUMAN, player(world, 1).getController());
		assertSame(PlayerType.AI_HARD, player(world, 0).getController());
		// Hard computers get half as much again; the human keeps the start budget.
		assertEquals(7500, player(world, 0).getBudget());
		assertEquals(150, player(world, 2).getIncome());
		assertEquals(5000, player(world, 1).getBudget());
		// Fog: each player has explored the land around its own base, and no more.
		Unit base = first(world, 'B', player(world, 1));
		Unit enemy = first(world, 'B', player(world, 0));
		assertTrue(player(world, 1).getGrid().isVisibleTo(base));
		assertFalse(player(world, 1).getGrid().isVisibleTo(enemy));
	}

	@Test
	public void optionsTrimThePlayersDealTeamsAndGiveEachHomeBaseACapital() {
		MapGenerator world = MapGenerator.create(SCENARIO, "Options", GameMode.SUPREMACY, 32, 32, 4);
		world.assignHuman();
		world.applyOptions(false, 3, false, 2, false, true, false, 1000L, false, 50L, true, false, true, false,
				true, null, false, 20f, Difficulty.EASY);
		assertEquals(3, world.getPlayers().size());
		assertSame(PlayerType.HUMAN, player(world, 0).getController());
		assertEquals(TeamId.TEAM_A, player(world, 2).getTeam());
		assertEquals(TeamId.TEAM_B, player(world, 1).getTeam());
		// The human's ally gets the opposite of EASY; the others play EASY at half budget.
		assertSame(PlayerType.AI_HARD, player(world, 2).getController());
		assertSame(PlayerType.AI_EASY, player(world, 1).getController());
		assertEquals(2000, player(world, 0).getBudget());
		assertEquals(1500, player(world, 2).getBudget());
		assertEquals(500, player(world, 1).getBudget());
		for (int i = 0; i < 3; i++) {
			Unit capital = first(world, 'Q', player(world, i));
			assertSame(first(world, 'B', player(world, i)), capital.getPosition().getSource());
		}
		// The removed player's base is free again.
		assertEquals(9, count(world, 'B', null));
	}

	@Test
	public void buildMapMakesThePathTablesWithProgress() {
		MapGenerator world = MapGenerator.create(SCENARIO, "Paths", GameMode.SUPREMACY, 32, 32, 2);
		float[] progress = { 0 };
		world.buildMap(p -> progress[0] = p);
		assertEquals(1f, progress[0], 0f);
		// A tank in a base reaches the land around it, but not the other player's island.
		Unit base = first(world, 'B', player(world, 0));
		Unit tank = world.cloneUnit(hex('T'), base, player(world, 0));
		assertNotNull(Worlds.freeLand(world, tank, base.getPosition(), 2, 4));
		assertFalse(world.getTileMap().canReach(tank, first(world, 'B', player(world, 1))));
	}

	@Test
	public void aRemovedUnitLeavesItsTile() {
		MapGenerator world = island(12, 1, SupremacyMode.create());
		Unit base = world.spawnUnit(hex('B'), 4.5f, 4.5f, player(world, 0));
		Unit tank = world.spawnUnit(hex('T'), 6.5f, 4.5f, player(world, 0));
		world.removeUnit(base);
		world.removeUnit(tank);
		assertFalse(world.getTileMap().isOccupied(4, 4));
		assertTrue(world.getTileMap().getOverlay(6, 4).isEmpty());
		assertTrue(world.getUnits().isEmpty());
	}
}
