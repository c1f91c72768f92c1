package com.torteno.game.world.mode;

import com.torteno.game.session.PlayerList;

/**
 * The survivors win if one of them still stands when the time limit is reached. Before that the
 * match ends only when one side is left.
 */
public final strictfp class SurvivalMode extends GameMode {
	private PlayerList players;

	/**
	 * The time limit starts at ten minutes.
	 */
	public static SurvivalMode create() {
		SurvivalMode mode = new SurvivalMode();
		mode.setFactor(10.0f);
		return mode;
	}

	/**
	 * The survivors.
	 */
	public PlayerList getPlayers() {
		return players;
	}

	public void setPlayers(PlayerList players) {
		this.players = players;
	}

	@Override
	public boolean hasTimeLimit() {
		return true;
	}

	@Override
	public float getTimeLimit() {
		return factor * 60.0f;
	}

	@Override
	public boolean isOver() {
		return world.getTime() >= getTimeLimit() || super.isOver();
	}

	@Override
	public PlayerList getWinners() {
		PlayerList survivors = getSides(players);
		return world.getTime() >= getTimeLimit() && survivors.size() > 0 ? survivors : super.getWinners();
	}
}
