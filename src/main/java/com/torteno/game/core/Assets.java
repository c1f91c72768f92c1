package com.torteno.game.core;

import com.app.util.Version;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.lib.core.base.util.Timestamp;
import com.toolkit.base.content.text.Localizer;

/**
 * Build-wide switches and the places of the game's files. Every file lies in one folder, the app's
 * assets, so each path prefix is empty.
 */
public final class Assets {
	private static final Assets files = new Assets();
	private static boolean profiling;
	private static boolean debug;

	/**
	 * Set for the build sold through China Mobile, whose licence is bought through the operator.
	 */
	public static boolean chinaMobile;

	/**
	 * With the high-resolution art the level portraits are pasted into the HUD page and the flags
	 * file has no suffix.
	 */
	public static boolean highRes;

	private Assets() {
	}

	/**
	 * Called by the platform's start before libGDX runs, so it touches nothing of Gdx. debug is set
	 * when the package is signed with the platform's debug certificate; nothing reads the game id,
	 * version, build time or edition yet.
	 */
	public static void init(String gameId, Version version, Timestamp buildTime, boolean debug, boolean lite) {
		Assets.debug = debug;
	}

	/**
	 * The key a store's licence service would check. No key ships with the code, so there is none,
	 * and the licence stand-ins refuse whatever they are given.
	 */
	public static String getMarketKey() {
		return null;
	}

	/**
	 * The key of the stores that take their own, as getMarketKey.
	 */
	public static String getStoreKey() {
		return null;
	}

	/**
	 * The reviewer's key, as getMarketKey.
	 */
	public static String getReviewKey() {
		return null;
	}

	/**
	 * True when the build is signed with the debug certificate.
	 */
	public static boolean isDebug() {
		return debug;
	}

	public static Assets files() {
		return files;
	}

	public FileHandle get(String path) {
		return Gdx.files.internal(path);
	}

	public static String getBasePath() {
		return "";
	}

	public static String getTexturePath() {
		return "";
	}

	public static String getFolder() {
		return "";
	}

	public static String soundPath() {
		return "";
	}

	public static String musicPath() {
		return "";
	}

	public static String getAudioPath() {
		return "";
	}

	/**
	 * True when the current language is not English, so texts are shown translated in the default
	 * font rather than in the Latin label font.
	 */
	public static boolean isLocalized() {
		return Localizer.getInstance() != null && !Localizer.getInstance().getLanguage().equals("en");
	}

	/**
	 * Panels set their titles in the default font, lower down, when texts are translated.
	 */
	public static boolean isCompactLayout() {
		return isLocalized();
	}

	/**
	 * Command rows take the shadowed default font when texts are translated.
	 */
	public static boolean useShadowText() {
		return isLocalized();
	}

	/**
	 * Slow frames are logged while this is on.
	 */
	public static boolean isProfiling() {
		return profiling;
	}
}
