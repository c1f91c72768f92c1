package com.torteno.game.session.type;

import com.torteno.game.GameMode;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.GameController;

/**
 * A match on settings the player picks; the scenario screen changes them, and the player comes
 * back to it when the match is left.
 */
public class ScenarioSession extends GameController {
	public ScenarioSession() {
		super(GameMode.SUPREMACY, 48, 4, Difficulty.NORMAL);
	}
}
