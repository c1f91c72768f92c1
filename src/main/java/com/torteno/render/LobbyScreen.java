package com.torteno.render;

/**
 * The lobby of network games. It shows its message, like why the last game ended, with a way
 * back to the main menu.
 */
public class LobbyScreen extends MenuScreen {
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
		// HOST-JOIN: the buttons that host a game (NetworkGameHost) or join one (NetworkGame) go
		// here, above Back.
		addButton("Back[i18n]: Back", 0);
	}

	@Override
	protected BaseScreen choose(int value) {
		return new MainMenuScreen();
	}
}
