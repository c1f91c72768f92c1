package com.torteno.game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.toolkit.base.content.text.Localizer;

/**
 * Build-wide switches and the places of the game's files. Every file lies in one folder, the app's
 * assets, so each path prefix is empty.
 */
public final class Assets {
	private static final Assets files = new Assets();
	private static boolean profiling;

	private Assets() {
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

	/**
	 * True when the current language is not English, so texts are shown translated in the default
	 * font rather than in the Latin label font.
	 */
	public static boolean isLocalized() {
		return Localizer.getInstance() != null && !Localizer.getInstance().getLanguage().equals("en");
	}

	/**
	 * Slow frames are logged while this is on.
	 */
	public static boolean isProfiling() {
		return profiling;
	}
}
