package com.torteno.core.network.game;

import com.engine.core.base.net.ServerAddress;
import com.torteno.game.GameMode;
import com.torteno.game.MapGenerator;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.modes.NetworkGame;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.network.game.GameClient;
import com.torteno.network.game.GameLoop;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A network game this device hosts: it runs the game loop, and plays on it through its own
 * connection like every other player.
 */
public class NetworkGameHost extends NetworkGame {
	/** A hosted match is played by two devices, one player each. */
	private static final int PLAYERS = 2;

	private final GameLoop server;

	public NetworkGameHost(GameLoop server, GameClient connection, ServerAddress hostInfo) {
		super(connection, hostInfo);
		this.server = server;
	}

	/**
	 * Makes a world whose players are all human, hosts it on the port from the settings and joins
	 * it on this machine. The map screen sends the world again once it has built it.
	 */
	public static NetworkGameHost host() throws IOException {
		Scenario scenario = Scenario.load();
		MapGenerator world = MapGenerator.create(scenario, scenario.getName(), GameMode.SUPREMACY, 32, 32, PLAYERS);
		for (int i = 0; i < PLAYERS; i++) {
			world.assignHuman();
		}
		world.setDifficulty(Difficulty.NORMAL);
		GameLoop server = new GameLoop();
		server.start();
		server.sendWorld(world);
		try {
			return new NetworkGameHost(server, connect(InetAddress.getLoopbackAddress().getHostName(), server.getPort()), null);
		} catch (IOException e) {
			server.close();
			throw e;
		}
	}

	@Override
	public GameLoop getServer() {
		return server;
	}

	/**
	 * Closes the game loop and with it every player's connection.
	 */
	public void dispose() {
		server.close();
	}
}
