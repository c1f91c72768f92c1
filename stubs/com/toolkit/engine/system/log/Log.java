/*
 * Stand-in for the maker's own logging library, which no registry serves.
 * Writes to libGDX's application log once the application runs, else to standard error.
 */
package com.toolkit.engine.system.log;

import com.badlogic.gdx.Gdx;

public final class Log {
	private static final String TAG = "Game";

	private Log() {
	}

	public static void warn(String message) {
		if (Gdx.app != null) {
			Gdx.app.error(TAG, message);
		} else {
			System.err.println(TAG + ": " + message);
		}
	}

	public static void error(String message) {
		warn(message);
	}

	public static void log(String message) {
		info(message);
	}

	public static void info(String message) {
		if (Gdx.app != null) {
			Gdx.app.log(TAG, message);
		} else {
			System.err.println(TAG + ": " + message);
		}
	}

	public static void message(String message) {
		info(message);
	}

	public static void warning(String message) {
		warn(message);
	}

	public static void exception(Throwable error) {
		if (Gdx.app != null) {
			Gdx.app.error(TAG, error.toString(), error);
		} else {
			System.err.println(TAG + ": " + error);
			error.printStackTrace();
		}
	}
}
