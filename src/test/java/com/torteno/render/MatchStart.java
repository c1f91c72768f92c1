package com.torteno.render;

import com.torteno.game.session.GameController;

/**
 * Opens the loading screen on a session whose world is made, which opens the map screen on it.
 */
public class MatchStart extends BaseScreen {
	static GameController session;

	@Override
	public BaseScreen createNextScreen() {
		return new LoadingScreen(session, false);
	}

	@Override
	protected void layout() {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void render() {
		update();
	}

	@Override
	public void dispose() {
	}
}
