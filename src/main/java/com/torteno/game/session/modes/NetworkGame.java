package com.torteno.game.session.modes;

import com.engine.core.base.net.NetworkInfo;
import com.engine.core.base.net.ServerAddress;
import com.torteno.game.MapGenerator;
import com.torteno.game.config.GameSettings;
import com.torteno.game.session.GameController;
import com.torteno.network.game.GameClient;
import com.torteno.network.game.GameLoop;

import java.io.IOException;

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

	/**
	 * Joins the game hosted at the host and port from the settings. The host tells no version.
	 */
	public static NetworkGame join() throws IOException {
		return new NetworkGame(connect(GameSettings.getHost(), GameSettings.getPort()), null);
	}

	/**
	 * A connection to the game hosted at host and port, made once the host has sent its world.
	 */
	protected static GameClient connect(String host, int port) throws IOException {
		GameClient connection = GameClient.create(new NetworkInfo(null), new ServerAddress(host, port, host, port, null));
		connection.connect();
		return connection;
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
