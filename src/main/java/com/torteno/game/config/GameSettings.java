package com.torteno.game.config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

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
		Preferences preferences = preferences();
		return preferences == null || preferences.getBoolean("animated", true);
	}

	/**
	 * With the debug switches on, the unit bar offers its button that selects all units only while
	 * this is set.
	 */
	public static boolean isShowAllUnits() {
		Preferences preferences = preferences();
		return preferences == null || preferences.getBoolean("showAllUnits", true);
	}

	/**
	 * Game speed of a new world: every unit's move allowance is multiplied by it.
	 */
	public static float getDefaultThreshold() {
		Preferences preferences = preferences();
		return preferences == null ? 1.0f : preferences.getFloat("threshold", 1.0f);
	}

	/**
	 * The port a hosted network game listens on; 0 takes any free one.
	 */
	public static int getPort() {
		Preferences preferences = preferences();
		return preferences == null ? 4380 : preferences.getInteger("port", 4380);
	}

	/**
	 * The host a network game is joined at.
	 */
	public static String getHost() {
		Preferences preferences = preferences();
		return preferences == null ? "localhost" : preferences.getString("host", "localhost");
	}
}
