package com.torteno.render;

import com.toolkit.base.content.text.Localizer;
import com.torteno.game.GameMode;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.type.ScenarioSession;
import com.torteno.ui.Spinner;

/**
 * Picks the mode, map size, player count and difficulty of a match and starts it. The spinners
 * show the session's settings, so a player who comes back finds the last ones.
 */
public class ScenarioScreen extends MenuScreen {
	/** The names of the modes, in the order of GameMode. */
	private static final String[] MODES = {
		"Survival[i18n]: Survival",
		"Supremacy[i18n]: Supremacy",
		"CaptureTheFlag[i18n]: Capture the Flag" };
	private static final int[] SIZES = { 32, 48, 64 };
	/** One player per template of the scenario at most. */
	private static final int MIN_PLAYERS = 2, MAX_PLAYERS = 8;
	private static final int START = 0, BACK = 1;

	private final ScenarioSession session;
	private Spinner mode;
	private Spinner size;
	private Spinner players;
	private Spinner difficulty;

	public ScenarioScreen(ScenarioSession session) {
		this.session = session;
	}

	@Override
	protected void build() {
		mode = addSpinner(MODES, session.getMode().ordinal());
		String[] sizes = new String[SIZES.length];
		int selected = 0;
		for (int i = 0; i < SIZES.length; ++i) {
			sizes[i] = Localizer.format("MapSize[i18n]: Map {0} x {0}", String.valueOf(SIZES[i]));
			if (SIZES[i] == session.getSize()) {
				selected = i;
			}
		}
		size = addSpinner(sizes, selected);
		String[] counts = new String[MAX_PLAYERS - MIN_PLAYERS + 1];
		for (int i = 0; i < counts.length; ++i) {
			counts[i] = Localizer.format("PlayerCount[i18n]: {0} Players", String.valueOf(MIN_PLAYERS + i));
		}
		players = addSpinner(counts, session.getPlayerCount() - MIN_PLAYERS);
		String[] levels = new String[Difficulty.values().length];
		for (int i = 0; i < levels.length; ++i) {
			levels[i] = Difficulty.values()[i].getLabel();
		}
		difficulty = addSpinner(levels, session.getDifficulty().ordinal());
		addButton("Start[i18n]: Start", START);
		addButton("Back[i18n]: Back", BACK);
	}

	@Override
	protected BaseScreen choose(int value) {
		if (value == BACK) {
			return new MainMenuScreen();
		}
		session.setMode(GameMode.values()[mode.getSelectedIndex()]);
		session.setSize(SIZES[size.getSelectedIndex()]);
		session.setPlayerCount(MIN_PLAYERS + players.getSelectedIndex());
		session.setDifficulty(Difficulty.values()[difficulty.getSelectedIndex()]);
		return new LoadingScreen(session, true);
	}
}
