/*
 * Checks how two game modes decide that a match is over and who wins, on a 12-size island with
 * three players. teams() builds the world on the given mode and splits the players into two teams.
 * Each test then sets players inactive, or moves the clock, and reads isOver and getWinners from
 * the mode.
 */
package com.torteno.game.world.mode;

import static com.torteno.game.Worlds.island;
import static com.torteno.game.Worlds.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torteno.game.MapGenerator;
import com.torteno.game.session.PlayerList;
import com.torteno.game.session.TeamId;
import org.junit.Test;

public class GameModeTest {
	/**
	 * Puts players 0 and 2 on TEAM_A and player 1 alone on TEAM_B, so TEAM_A still stands after
	 * losing either one of its two players.
	 */
	private static MapGenerator teams(GameMode mode) {
		MapGenerator world = island(12, 3, mode);
		player(world, 0).setTeam(TeamId.TEAM_A);
		player(world, 1).setTeam(TeamId.TEAM_B);
		player(world, 2).setTeam(TeamId.TEAM_A);
		return world;
	}

	@Test
	public void aTeamPlaysOnWhileOneOfItsPlayersStandsAndWinsWithItsFallen() {
		MapGenerator world = teams(SupremacyMode.create());
		GameMode mode = world.getMode();
		// With player 2 out, player 0 still stands for TEAM_A and player 1 for TEAM_B, so the
		// match goes on.
		player(world, 2).setActive(false);
		assertFalse(mode.isOver());
		player(world, 1).setActive(false);
		assertTrue(mode.isOver());
		PlayerList winners = mode.getWinners();
		// Both TEAM_A members count as winners, including player 2, who had already fallen.
		assertEquals(2, winners.size());
		assertTrue(winners.contains(player(world, 2)));
		assertFalse(mode.hasTimeLimit());
	}

	@Test
	public void withTheSurvivorsGoneTheAttackersWinEvenAfterTheTimeLimit() {
		SurvivalMode mode = SurvivalMode.create();
		MapGenerator world = teams(mode);
		// Moving player 2 to TEAM_B leaves player 0 alone on TEAM_A, and he is the only survivor
		// handed to the mode.
		player(world, 2).setTeam(TeamId.TEAM_B);
		PlayerList survivors = new PlayerList();
		survivors.add(player(world, 0));
		mode.setPlayers(survivors);
		mode.setFactor(1);
		assertEquals(60f, mode.getTimeLimit(), 0f);
		player(world, 0).setActive(false);
		// Time 70 is past the 60 limit, yet with the only survivor inactive the two TEAM_B players
		// win, player 1 first.
		world.setTime(70);
		assertTrue(mode.isOver());
		assertEquals(2, mode.getWinners().size());
		assertSame(player(world, 1), mode.getWinners().get(0));
	}
}
