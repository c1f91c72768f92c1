package com.torteno.game.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torteno.game.GameMode;
import com.torteno.game.MapGenerator;
import com.torteno.game.Worlds;
import com.torteno.game.WorldUpdater;
import com.torteno.game.engine.ai.AiPlayer;
import com.torteno.game.engine.play.LocalGameplay;
import com.torteno.game.session.type.ScenarioSession;
import com.torteno.game.world.mode.CaptureFlagMode;
import org.junit.Test;

public class GameControllerTest {
	/**
	 * The world is made as the loading screen makes it, then played as the map screen plays it
	 * once it has built the path tables: computer players think and the world moves on.
	 */
	@Test
	public void aSessionMakesAPlayableWorldFromItsSettings() {
		ScenarioSession session = new ScenarioSession();
		session.setMode(GameMode.CAPTURE_FLAG);
		session.setSize(32);
		session.setPlayerCount(3);
		session.setDifficulty(Difficulty.HARD);
		session.createGame();
		MapGenerator world = session.getGameState();
		assertTrue(world.getMode() instanceof CaptureFlagMode);
		assertEquals(32, world.getTileMap().getWidth());
		PlayerList players = world.getPlayers();
		assertEquals(3, players.size());
		assertEquals(PlayerType.HUMAN, ((Player) players.get(0)).getController());
		assertEquals(PlayerType.AI_HARD, ((Player) players.get(1)).getController());
		assertEquals(PlayerType.AI_HARD, ((Player) players.get(2)).getController());

		world.buildMap(null);
		AiPlayer computer = new AiPlayer(new LocalGameplay(world, (Player) players.get(1)));
		for (int frame = 0; frame < 90; frame++) {
			computer.think();
			WorldUpdater.update(world, new Worlds.Events(), 1 / 30f);
		}
		assertEquals(3, world.getDensity(), 0.01f);
	}
}
