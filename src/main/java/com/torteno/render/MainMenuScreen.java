package com.torteno.render;

import com.lib.core.base.log.Logger;
import com.toolkit.base.content.text.Localizer;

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
		// HAND-ON: entry 0 leads to new ScenarioScreen(ScenarioSession), 1 to new
		// CampaignScreen() and 2 to new LoadingScreen(TutorialGame, false); they come in with the
		// map screen they open.
		return entry == 3 ? new LobbyScreen() : null;
	}
}
