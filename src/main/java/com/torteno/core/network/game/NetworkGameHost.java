package com.torteno.core.network.game;

import com.engine.core.base.net.ServerAddress;
import com.torteno.game.session.modes.NetworkGame;
import com.torteno.network.game.GameClient;
import com.torteno.network.game.GameLoop;

/**
 * A network game this device hosts: it runs the game loop, and plays on it through its own
 * connection like every other player.
 */
public class NetworkGameHost extends NetworkGame {
	private final GameLoop server;

	public NetworkGameHost(GameLoop server, GameClient connection, ServerAddress hostInfo) {
		super(connection, hostInfo);
		this.server = server;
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
