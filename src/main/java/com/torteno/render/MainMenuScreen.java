package com.torteno.render;

import com.lib.core.base.log.Logger;
import com.toolkit.base.content.text.Localizer;
import com.torteno.game.session.modes.TutorialGame;
import com.torteno.game.session.type.ScenarioSession;

/**
 * The first screen: a column of buttons in the middle, one for each way to play.
 */
public class MainMenuScreen extends MenuScreen {

	/** The entries from top to bottom; a button's value is its index here. */
	private static final String[] ENTRIES = {
		"Scenario[i18n]: Scenario",
		"Campaign[i18n]: Campaign",
		"Tutorial[i18n]: Tutorial",
		"NetworkGame[i18n]: Network Game" };

	@Override
	protected void build() {
		for (int i = 0; i < ENTRIES.length; ++i) {
			addButton(ENTRIES[i], i);
		}
	}

	@Override
	protected BaseScreen choose(int entry) {
		Logger.log("Menu " + Localizer.translate(ENTRIES[entry]));
		switch (entry) {
		case 0:
			return new ScenarioScreen(new ScenarioSession());
		case 1:
			return new CampaignScreen();
		case 2:
			return new LoadingScreen(new TutorialGame(), false);
		default:
			return new LobbyScreen();
		}
	}
}
