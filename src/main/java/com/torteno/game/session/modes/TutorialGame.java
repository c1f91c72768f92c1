package com.torteno.game.session.modes;

import com.torteno.game.GameMode;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.GameController;

/**
 * The tutorial: a small match against one easy computer player, in which the map screen walks
 * the player through the tutorial script.
 */
public class TutorialGame extends GameController {
	public TutorialGame() {
		super(GameMode.SUPREMACY, 32, 2, Difficulty.EASY);
	}
}
