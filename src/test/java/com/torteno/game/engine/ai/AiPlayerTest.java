package com.torteno.game.engine.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.torteno.game.world.mode.GameMode;
import org.junit.Test;

public class AiPlayerTest {

	/**
	 * Two computer players on a generated board, stepped as the map screen steps them: a frame
	 * moves the world on, and at most one player thinks per frame, 30 times a second in turn.
	 */
	@Test
	public void computerPlayersBuildCaptureAndFightUntilTheMatchHasAWinner() {
		MapGenerator world = MapGenerator.create(Worlds.SCENARIO, "Match", com.torteno.game.GameMode.SURVIVAL, 32, 32, 2);
		world.setDifficulty(Difficulty.NORMAL);
		world.buildMap(null);
		GameMode mode = world.getMode();
		PlayerList players = world.getPlayers();
		AiPlayer[] computers = new AiPlayer[players.size()];
		for (int i = 0; i < computers.length; i++) {
			computers[i] = new AiPlayer(new LocalGameplay(world, (Player) players.get(i)));
		}
		Events events = new Events();
		float elapsed = 0;
		int thoughts = 0;
		while (!mode.isOver() && elapsed < 700) {
			elapsed += Worlds.STEP;
			if (thoughts < 30 * elapsed) {
				computers[thoughts % computers.length].think();
				thoughts++;
			}
			WorldUpdater.update(world, events, Worlds.STEP);
		}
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
		assertEquals(1, mode.getWinners().size());
	}
}
