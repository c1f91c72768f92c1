package com.torteno.game.session;

import com.toolkit.base.content.text.Localizer;
import com.torteno.game.GameMode;
import com.torteno.game.MapGenerator;
import com.torteno.game.world.player.Statistics;
import com.torteno.game.world.scenario.Scenario;

/**
 * A session: the settings a match is made from and the world it is played in. The map screen
 * plays the world and hands it back when it closes; its type tells where the player goes after.
 */
public abstract class GameController {
	private GameMode mode;
	private int size;
	private int playerCount;
	private Difficulty difficulty;
	private MapGenerator game;

	/**
	 * A square map of size x size tiles, a multiple of 8 from 32 on, with one player per template
	 * of the scenario at most.
	 */
	protected GameController(GameMode mode, int size, int playerCount, Difficulty difficulty) {
		this.mode = mode;
		this.size = size;
		this.playerCount = playerCount;
		this.difficulty = difficulty;
	}

	/**
	 * Makes a new world from the settings in the order the world needs: the map, the human in
	 * the first slot, then the computer players' difficulty, which gives each player its
	 * controller. The map screen builds the path tables as it loads.
	 */
	public void createGame() {
		Scenario scenario = Scenario.load();
		MapGenerator world = MapGenerator.create(scenario, scenario.getName(), mode, size, size, playerCount);
		world.assignHuman();
		world.setDifficulty(difficulty);
		setGame(world);
	}

	/**
	 * Null until a world is made.
	 */
	public MapGenerator getGameState() {
		return game;
	}

	public void setGame(MapGenerator game) {
		this.game = game;
	}

	/**
	 * The end message of a won match, with the totals of all the player's games.
	 */
	public String getVictoryText(Statistics totals) {
		return Localizer.format("VictoryText[i18n]: The enemy is beaten. In all your games you have destroyed {0} units and captured {1} bases.",
				String.valueOf(totals.getUnitsKilled()), String.valueOf(totals.getBasesCaptured()));
	}

	/**
	 * The end message of a lost match, with the totals of all the player's games.
	 */
	public String getDefeatText(Statistics totals) {
		return Localizer.format("DefeatText[i18n]: Your forces are beaten. In all your games you have lost {0} units and {1} bases.",
				String.valueOf(totals.getUnitsLost()), String.valueOf(totals.getBasesLost()));
	}

	public GameMode getMode() {
		return mode;
	}

	public void setMode(GameMode mode) {
		this.mode = mode;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getPlayerCount() {
		return playerCount;
	}

	public void setPlayerCount(int playerCount) {
		this.playerCount = playerCount;
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
	}
}
