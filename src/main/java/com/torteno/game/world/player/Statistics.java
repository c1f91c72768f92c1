package com.torteno.game.world.player;

import com.torteno.game.session.Ratings;

/**
 * Counts of a player's games: one game's, or the totals the settings keep over all games.
 */
public final class Statistics {
	private int unitsLost;
	private int unitsKilled;
	private int basesCaptured;
	private int basesLost;
	private int unitsBuilt;
	private int playTime;

	/**
	 * The counts of one game from the player's ratings; the ratings count neither the units built
	 * nor the time played.
	 */
	public static Statistics of(Ratings ratings) {
		Statistics statistics = new Statistics();
		statistics.setUnitsLost(ratings.getUnitsLost());
		statistics.setUnitsKilled(ratings.getUnitsKilled());
		statistics.setBasesCaptured(ratings.getBasesCaptured());
		statistics.setBasesLost(ratings.getBasesLost());
		return statistics;
	}

	public int getUnitsLost() {
		return unitsLost;
	}

	public void setUnitsLost(int unitsLost) {
		this.unitsLost = unitsLost;
	}

	public int getUnitsKilled() {
		return unitsKilled;
	}

	public void setUnitsKilled(int unitsKilled) {
		this.unitsKilled = unitsKilled;
	}

	public int getBasesCaptured() {
		return basesCaptured;
	}

	public void setBasesCaptured(int basesCaptured) {
		this.basesCaptured = basesCaptured;
	}

	public int getBasesLost() {
		return basesLost;
	}

	public void setBasesLost(int basesLost) {
		this.basesLost = basesLost;
	}

	public int getUnitsBuilt() {
		return unitsBuilt;
	}

	public void setUnitsBuilt(int unitsBuilt) {
		this.unitsBuilt = unitsBuilt;
	}

	/**
	 * Seconds.
	 */
	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
}
