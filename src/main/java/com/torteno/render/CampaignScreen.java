package com.torteno.render;

import com.torteno.game.session.type.CampaignSession;

/**
 * The campaign's missions, one button each, and a way back to the main menu.
 */
public class CampaignScreen extends MenuScreen {
	@Override
	protected void build() {
		addText("Campaign[i18n]: Campaign");
		for (int i = 0; i < CampaignSession.getMissionCount(); ++i) {
			addButton(CampaignSession.getTitle(i), i);
		}
		addButton("Back[i18n]: Back", CampaignSession.getMissionCount());
	}

	@Override
	protected BaseScreen choose(int mission) {
		return mission == CampaignSession.getMissionCount() ? new MainMenuScreen() : new LoadingScreen(new CampaignSession(mission), true);
	}
}
