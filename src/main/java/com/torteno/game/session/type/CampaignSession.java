package com.torteno.game.session.type;

import com.torteno.game.GameMode;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.GameController;

/**
 * One mission of the campaign; the player comes back to the campaign screen when it is left.
 */
public class CampaignSession extends GameController {
	/** The missions in campaign order: title, then the settings of its match. */
	private static final String[] TITLES = {
		"Landfall[i18n]: Landfall",
		"HoldTheFlag[i18n]: Hold the Flag",
		"LastStand[i18n]: Last Stand",
		"Supremacy[i18n]: Supremacy" };
	private static final GameMode[] MODES = { GameMode.SUPREMACY, GameMode.CAPTURE_FLAG, GameMode.SURVIVAL, GameMode.SUPREMACY };
	private static final int[] SIZES = { 32, 48, 48, 64 };
	private static final int[] PLAYERS = { 2, 3, 5, 6 };
	private static final Difficulty[] DIFFICULTIES = { Difficulty.EASY, Difficulty.NORMAL, Difficulty.HARD, Difficulty.EXTREME };

	public CampaignSession(int mission) {
		super(MODES[mission], SIZES[mission], PLAYERS[mission], DIFFICULTIES[mission]);
	}

	public static int getMissionCount() {
		return TITLES.length;
	}

	/**
	 * The mission's title as an i18n text.
	 */
	public static String getTitle(int mission) {
		return TITLES[mission];
	}
}
