package com.torteno.render;

import com.torteno.game.session.GameController;

/**
 * Shows that a match is being made, makes the session's world and opens the map screen on it,
 * which builds the world's path tables with their progress shown.
 */
public class LoadingScreen extends MenuScreen {
	private final GameController controller;
	private final boolean reload;
	private boolean shown;

	/**
	 * With reload a new world replaces the one the session holds, as for a restart; otherwise the
	 * session's world is played, and made only when it has none.
	 */
	public LoadingScreen(GameController controller, boolean reload) {
		this.controller = controller;
		this.reload = reload;
	}

	@Override
	protected void build() {
		addText("Loading[i18n]: Loading");
	}

	/**
	 * The message is drawn once before the world is made.
	 */
	@Override
	public BaseScreen createNextScreen() {
		if (!shown) {
			shown = true;
			return null;
		}
		if (reload || controller.getGameState() == null) {
			controller.createGame();
		}
		return new MapRenderer(controller);
	}

	@Override
	protected BaseScreen choose(int value) {
		return null;
	}
}
