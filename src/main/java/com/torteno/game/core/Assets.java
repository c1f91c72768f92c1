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
	 * The map screen's playlist, under musicPath.
	 */
	public static String[] musicFiles() {
		return new String[] { "music_game_0.mp3" };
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

	/**
	 * The tutorial script, one row per step in the order a player takes them: { id, text, placement
	 * }. The key of a step's text names what finishes it, as the map screen reports it. The id is
	 * that name again, or for a step with a pointer its code: 'A', then 'D' to point at the first
	 * target even while a unit is selected ('S' points at the second one then), the first target
	 * at index 3 and the second at index 7. A target is 1 an own building, 2 an enemy building, 3 a
	 * transport, 4 a ground unit or 5 a building of nobody. The last step has the Next button that
	 * ends the tutorial.
	 */
	public static String[][] tutorialTexture() {
		return new String[][] {
			{ "InitComplete", "InitComplete[i18n]: Welcome! Read your mission, then press OK.", "C:0:B:-4" },
			{ "MoveMap", "MoveMap[i18n]: Drag the map with your finger to look around.", "L:4:T:60" },
			{ "AS.1...1", "SelectGround[i18n]: Tap your base to select it.", "L:4:T:60" },
			{ "ClosePanel", "ClosePanel[i18n]: Here your base builds units. Build an infantry, then tap an empty spot of the map to close this panel.", "R:-4:T:160" },
			{ "MoveGroundToMobileHost", "MoveGroundToMobileHost[i18n]: Capture the harbor of your island with infantry, build a transport there and send infantry onto it.", "R:-4:T:160" },
			{ "AD.3", "LoadGroundIntoMobileHost[i18n]: Wait while your infantry boards the transport.", "L:4:T:60" },
			{ "AS.3...5", "CapturedNeutral[i18n]: Sail to the other islands and capture every building that belongs to nobody.", "L:4:T:60" },
			{ "AS.3...2", "MoveGroundToEnemyFixed[i18n]: Now attack: send your troops to a building of the enemy.", "L:4:T:60" },
			{ "AD.2", "DestroyEnemyFixed[i18n]: Take every building the enemy has.", "L:4:T:60" },
			{ "TutorialComplete", "TutorialComplete[i18n]: Well done! You have finished the tutorial.", "C:0:C:0" } };
	}
}
