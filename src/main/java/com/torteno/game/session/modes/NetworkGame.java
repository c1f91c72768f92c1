package com.torteno.game.session.modes;

import com.engine.core.base.net.ServerAddress;
import com.torteno.game.MapGenerator;
import com.torteno.game.session.GameController;
import com.torteno.network.game.GameClient;
import com.torteno.network.game.GameLoop;

/**
 * A network game joined at a host: its world is the copy the host sent over the connection, and
 * the map screen plays it frame by frame as the host gives them.
 */
public class NetworkGame extends GameController {
	private final GameClient connection;
	private final ServerAddress hostInfo;

	/**
	 * The connection is made; hostInfo is the host's address with the version it runs, or null.
	 */
	public NetworkGame(GameClient connection, ServerAddress hostInfo) {
		super(null, 0, 0, null);
		this.connection = connection;
		this.hostInfo = hostInfo;
	}

	public GameClient getConnection() {
		return connection;
	}

	public ServerAddress getHostInfo() {
		return hostInfo;
	}

	/**
	 * The host's game loop when this device hosts, else null.
	 */
	public GameLoop getServer() {
		return null;
	}

	@Override
	public MapGenerator getGameState() {
		return connection.getSession();
	}
}
