package com.torteno.render;

import com.torteno.core.network.game.NetworkGameHost;
import com.torteno.game.session.modes.NetworkGame;

import java.io.IOException;

/**
 * The lobby of network games. It shows its message, like why the last game ended, and hosts a
 * game or joins one at the address from the settings, with a way back to the main menu.
 */
public class LobbyScreen extends MenuScreen {
	private static final int HOST = 0, JOIN = 1, BACK = 2;

	private final String message;

	public LobbyScreen() {
		this("NetworkGame[i18n]: Network Game");
	}

	/**
	 * The message may be an i18n text.
	 */
	public LobbyScreen(String message) {
		this.message = message;
	}

	@Override
	protected void build() {
		addText(message);
		addButton("HostGame[i18n]: Host Game", HOST);
		addButton("JoinGame[i18n]: Join Game", JOIN);
		addButton("Back[i18n]: Back", BACK);
	}

	/**
	 * Hosting or joining waits until the world is here, then opens the map screen on it; a failure
	 * comes back to the lobby with its message.
	 */
	@Override
	protected BaseScreen choose(int value) {
		if (value == BACK) {
			return new MainMenuScreen();
		}
		try {
			return new MapRenderer(value == HOST ? NetworkGameHost.host() : NetworkGame.join());
		} catch (IOException e) {
			return new LobbyScreen(e.getMessage());
		}
	}
}
