package com.torteno.game.config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.torteno.game.world.player.Statistics;

/**
 * The player's settings. Once the application runs they are kept in libGDX preferences; before
 * that every setting reads as its default.
 */
public final class GameSettings {
	private static final String PREFERENCES = "settings";

	private GameSettings() {
	}

	private static Preferences preferences() {
		return Gdx.app != null ? Gdx.app.getPreferences(PREFERENCES) : null;
	}

	/**
	 * Bird flocks and trailing shot agents are animated. Only drawing reads them, so peers with
	 * different settings stay in step.
	 */
	public static boolean isAnimated() {
		return flag("animated", true);
	}

	/**
	 * With the debug switches on, the unit bar offers its button that selects all units only while
	 * this is set.
	 */
	public static boolean isShowAllUnits() {
		return flag("showAllUnits", true);
	}

	/**
	 * Game speed of a new world: every unit's move allowance is multiplied by it.
	 */
	public static float getDefaultSpeed() {
		Preferences preferences = preferences();
		return preferences == null ? 1.0f : preferences.getFloat("threshold", 1.0f);
	}

	/**
	 * The port a hosted network game listens on; 0 takes any free one.
	 */
	public static int getPort() {
		return number("port", 4380);
	}

	/**
	 * The host a network game is joined at.
	 */
	public static String getHost() {
		Preferences preferences = preferences();
		return preferences == null ? "localhost" : preferences.getString("host", "localhost");
	}

	private static boolean flag(String key, boolean fallback) {
		Preferences preferences = preferences();
		return preferences == null ? fallback : preferences.getBoolean(key, fallback);
	}

	private static int number(String key, int fallback) {
		Preferences preferences = preferences();
		return preferences == null ? fallback : preferences.getInteger(key, fallback);
	}

	/**
	 * The map screen shows the minimap and the funds, and plays the sounds of attacks, losses,
	 * eliminations and income.
	 */
	public static boolean isAdvancedMode() {
		return flag("advanced", true);
	}

	/**
	 * Blips on empty land and bird flocks are drawn, and the fog is redrawn whole.
	 */
	public static boolean isHighDetail() {
		return flag("highDetail", true);
	}

	/**
	 * The map screen shows its debug label and the computer players' plans.
	 */
	public static boolean isDebug() {
		return flag("debug", false);
	}

	/**
	 * Sprites are drawn with their idle frames too, and tracking shots with their trails.
	 */
	public static boolean showsDebugOverlay() {
		return flag("debugOverlay", false);
	}

	public static boolean isFpsShown() {
		return flag("fps", false);
	}

	/**
	 * With a mouse: the left button selects and the right one gives orders.
	 */
	public static boolean isRightClickCommand() {
		return flag("rightClick", false);
	}

	/**
	 * With a mouse: dragging moves the map rather than drawing a selection box.
	 */
	public static boolean isDragEnabled() {
		return flag("drag", true);
	}

	/**
	 * Map pixels per second that the scroll keys and the screen edges move the map.
	 */
	public static int getScrollSpeed() {
		return number("scrollSpeed", 600);
	}

	public static int getKeyLeft() {
		return number("keyLeft", Keys.LEFT);
	}

	public static int getKeyRight() {
		return number("keyRight", Keys.RIGHT);
	}

	public static int getKeyUp() {
		return number("keyUp", Keys.UP);
	}

	public static int getKeyDown() {
		return number("keyDown", Keys.DOWN);
	}

	/**
	 * The keys of the eight control groups: 1 to 8.
	 */
	public static int[] getGroupKeys() {
		int[] keys = new int[8];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = number("keyGroup" + i, Keys.NUM_1 + i);
		}
		return keys;
	}

	public static int getStopKey() {
		return number("keyStop", Keys.S);
	}

	public static int getPatrolKey() {
		return number("keyPatrol", Keys.P);
	}

	public static int getHoldKey() {
		return number("keyHold", Keys.H);
	}

	public static int getDeselectKey() {
		return number("keyDeselect", Keys.ESCAPE);
	}

	public static int getDisbandKey() {
		return number("keyDisband", Keys.D);
	}

	public static int getCancelKey() {
		return number("keyCancel", Keys.C);
	}

	/**
	 * The volume of the end songs, 0 to 1.
	 */
	public static float getMusicVolume() {
		Preferences preferences = preferences();
		return preferences == null ? 1.0f : preferences.getFloat("musicVolume", 1.0f);
	}

	/**
	 * Seconds played in all.
	 */
	public static long getPlayTime() {
		Preferences preferences = preferences();
		return preferences == null ? 0L : preferences.getLong("playTime", 0L);
	}

	public static void setPlayTime(long seconds) {
		Preferences preferences = preferences();
		if (preferences != null) {
			preferences.putLong("playTime", seconds);
			preferences.flush();
		}
	}

	/**
	 * The totals of all games played; their play time is getPlayTime.
	 */
	public static Statistics getStatistics() {
		Statistics totals = new Statistics();
		totals.setUnitsLost(number("unitsLost", 0));
		totals.setUnitsKilled(number("unitsKilled", 0));
		totals.setBasesCaptured(number("basesCaptured", 0));
		totals.setBasesLost(number("basesLost", 0));
		totals.setUnitsBuilt(number("unitsBuilt", 0));
		totals.setPlayTime((int) getPlayTime());
		return totals;
	}

	public static void saveStatistics(Statistics totals) {
		Preferences preferences = preferences();
		if (preferences != null) {
			preferences.putInteger("unitsLost", totals.getUnitsLost());
			preferences.putInteger("unitsKilled", totals.getUnitsKilled());
			preferences.putInteger("basesCaptured", totals.getBasesCaptured());
			preferences.putInteger("basesLost", totals.getBasesLost());
			preferences.putInteger("unitsBuilt", totals.getUnitsBuilt());
			preferences.putLong("playTime", totals.getPlayTime());
			preferences.flush();
		}
	}
}
